/*
 * Shows a non-cancellable dialog holding a single rating editor, with send and cancel buttons.
 * newInstance stores the item GUID in the arguments and the refresh delegate in a plain field.
 * loadData fills the list through showData, and showProgressBar and showData swap the list between
 * a spinner with both buttons disabled and the rating editor with them enabled.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.ProgressWidget
import cz.jalmevel.cityguide.widget.RatingEditWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class RatingDialogFragment: MyBaseDynamicWidgetDialogFragment() {
    override var title: String = "Vaše hodnocení"

    var sendButton: Button? = null
    var cancelButton: Button? = null

    var iRefreshDelegate: IRefreshDelegate? = null

        companion object {
        const val ET_GUID = "ET_GUID"

        fun newInstance(etGuid: String, iRefreshDelegate: IRefreshDelegate): RatingDialogFragment {
            return RatingDialogFragment().apply {
                this.iRefreshDelegate = iRefreshDelegate

                arguments = Bundle().apply {
                    putString(ET_GUID, etGuid)
                }
            }
        }
    }

    /**
     * Created once per fragment and re-added by showData, so a rating entered before
     * showProgressBar is still there when the editor returns.
     */
    var ratingWidget: RatingEditWidget = W.ratingEditWidget()

    override fun initDialog(layout: View): Dialog {
        val dialog = AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton("Odeslat", null)
            .setNegativeButton(getString(R.string.cancel), CancelDialogListener).create()

        // Send gets no click listener above; buttons of an AlertDialog can only be fetched once it
        // is shown, which is when this listener runs with the fragment and the dialog.
        dialog.setOnShowListener(InitDialogShowListener(this, dialog))
        return dialog
    }

    override fun loadData() {
        super.loadData()

            showData()
        }

    fun showProgressBar() {
        val model = MyDynamicWidgetListModel()

        // sendButton and cancelButton stay null until assigned, so these calls do nothing before
        // then.
        sendButton?.setEnabled(false)
        cancelButton?.setEnabled(false)

        model.add(ProgressWidget())

        adapter?.updateData(model)
    }

    fun showData() {
        val model = MyDynamicWidgetListModel()

        sendButton?.setEnabled(true)
        cancelButton?.setEnabled(true)

             model.add(
                 ratingWidget
             )

         adapter?.updateData(model)
    }
}
