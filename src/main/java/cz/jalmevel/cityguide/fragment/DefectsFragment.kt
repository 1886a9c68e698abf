/*
 * Handles defect reports on two screens. The list screen reads drafts from DefectsPrefs and sent
 * defects from SentDefects, and opening an entry pushes a new DefectsFragment carrying that
 * defect. On the form screen, every edit goes through defectChanged, which saves the draft and
 * updates the send button. After a successful send, the defect moves from the drafts to
 * SentDefects and the fragment pops back.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Toast
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EternalPickerHelper
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectConvertors
import cz.jalmevel.et_kutils.defects.DefectWidgetFactory
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Without arguments the list of the incomplete (drafts) and the sent defects; with a defect
 * ([newInstance]) its form. A draft is kept among the incomplete defects until it is sent.
 */
class DefectsFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        private const val ARG_DEFECT = "ARG_DEFECT"

        fun newInstance(defect: Defect) = DefectsFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_DEFECT, defect) }
        }
    }

    private val factory = DefectWidgetFactory()
    /**
     * Read lazily from the arguments; null selects the list screen.
     */
    private val defect: Defect? by lazy { arguments?.getSerializable(ARG_DEFECT) as? Defect }
    private var sendButton: RoundedButtonWidget? = null
    private var pickerHelper: EternalPickerHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A defect without a title gets a placeholder title; with no defect, the list title is
        // used.
        sectionTitle = defect?.let { it.title ?: "Nová závada" } ?: "Závady"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (defect == null) createMenuItem("Přidat", null) { openDefect(newDefect()) }
    }

    override fun showData() {
        defect?.let { showDefect(it) } ?: showList()
    }

    /**
     * The report time is fixed when the draft is created, formatted with
     * FormatterUtils.FMT_D_M_YYYY_HH_MM.
     */
    private fun newDefect() = Defect(time = SimpleDateFormat(FormatterUtils.FMT_D_M_YYYY_HH_MM).format(Date()))

    private fun openDefect(d: Defect) {
        // Replacing into this fragment's own container id and adding to the back stack lets back
        // return to the current screen.
        parentFragmentManager.beginTransaction()
            .replace(id, newInstance(d))
            .addToBackStack(null)
            .commit()
    }

    private fun showList() {
        val model = MyDynamicWidgetListModel()
        val drafts = DefectsPrefs.getInCompleteDefects().orEmpty()
        val sent = SentDefects.all()
        if (drafts.isEmpty() && sent.isEmpty()) {
            model.add(factory.getNoDefectsWidget(function = { openDefect(newDefect()) }))
        }
        if (drafts.isNotEmpty()) model.add(factory.getBigTitleWidget("Rozpracované"))
        drafts.forEach { d -> model.add(factory.getDefectListWidget(d, { openDefect(d) })) }
        if (sent.isNotEmpty()) model.add(factory.getBigTitleWidget("Odeslané"))
        sent.forEach { d ->
            d.id.toLongOrNull()?.let { DefectsPrefs.getThumbnailForDefect(it) }?.let { d.thumbnailPath = it }
            model.add(factory.getDefectListWidget(d, { openDefect(d) }))
        }
        model.add(W.roundedButton("Nahlásit závadu", View.OnClickListener { openDefect(newDefect()) }))
        w.adapter?.updateData(model)
    }

    private fun showDefect(d: Defect) {
        val model = MyDynamicWidgetListModel()
        // One callback is shared by the editing widgets, so every edit saves the draft and
        // revalidates.
        val changed = { defectChanged(d) }
        model.add(factory.getDefectTitleWidget(d, changed))
        model.add((factory.getPickerWidget(d, { pickPhoto() }, changed) as ImagePickWidget).also { picker ->
            picker.delegate = object : IImagePickerDelegate {
                override fun photoChanged(path: String?, thumbnailPath: String?) {
                    d.imagePath = path
                    d.thumbnailPath = thumbnailPath?.takeIf { it.isNotBlank() }
                    defectChanged(d)
                }
            }
            // Only editable defects get a helper, so pickPhoto does nothing on a sent defect.
            if (d.editable) pickerHelper = EternalPickerHelper(this, picker)
        })
        model.add(factory.getDefectDescriptionWidget(d, changed))
        if (d.editable) {
            @Suppress("UNCHECKED_CAST")
            val picker = factory.getCategoryWidget(d, C.defectCategories) as TextPickerWidget<String>
            // The factory's own handler still runs first; defectChanged then saves the draft and
            // rechecks sending.
            val select = picker.onSelected
            picker.onSelected = { select?.invoke(it); defectChanged(d) }
            model.add(picker)
        } else {
            model.add(factory.getCategoryTextWidget(d))
        }
        model.add(factory.getSpaceWidget())
        model.add(factory.getWhenWidget(d))
        model.add(factory.getWhereWidget(d, { pickPlace(d) }))
        model.add(factory.getDefectEmailWidget(d, changed))
        // A sent defect gets no button; with sendButton null, checkSendEnabled only updates the
        // flag.
        sendButton = if (d.editable) factory.getSendButton({ send(d) }) as RoundedButtonWidget else null
        sendButton?.let { model.add(it) }
        model.addAll(factory.getCommentsWidget(d))
        w.adapter?.updateData(model)
        checkSendEnabled(d)
    }

    /** Keeps the draft and enables sending once the defect is complete. */
    private fun defectChanged(d: Defect) {
        // A sent defect is never written back among the drafts.
        if (!d.editable) return
        DefectsPrefs.addUnCompleteDefect(d)
        checkSendEnabled(d)
    }

    private fun checkSendEnabled(d: Defect) {
        d.sendEnabled = d.validator?.isValid() ?: true
        val button = sendButton ?: return
        // The widget is redrawn only when the state flips, not on every edit.
        if (button.isEnable != d.sendEnabled) {
            button.isEnable = d.sendEnabled
            w.adapter?.updateWidget(button)
        }
    }

    private fun pickPhoto() {
        pickerHelper?.apply {
            setupGalleryPicker()
            pickGallery()
        }
    }

    private fun pickPlace(d: Defect) {
        if (!d.editable) return
        // The first callback takes the device's last known location, and the second takes a picked
        // place. Both save the draft and rebuild the whole form to show the new place.
        showPlacePicker(requireContext(), {
            lastKnownLocation(requireContext())?.let {
                d.lat = it.latitude
                d.lng = it.longitude
                d.address = it.coordinatesText()
            } ?: Toast.makeText(requireContext(), "Poloha není známa", Toast.LENGTH_SHORT).show()
            defectChanged(d)
            showData()
        }) { place ->
            d.lat = place.latitude?.toDouble()
            d.lng = place.longitude?.toDouble()
            // The place's address is preferred, with its title as the fallback.
            d.address = place.place ?: place.title
            defectChanged(d)
            showData()
        }
    }

    private fun send(d: Defect) {
        // Stops an invalid defect from being sent even if the button was tapped.
        if (d.validator?.isValid() == false) return
        w.showLoading()
        val request = CityguideClient.getInstance()
            .sendDefect(d.title ?: "", d.desc, d.category, d.address, d.email, d.imagePath)
        observeOnce(request) { response ->
            w.hideLoading()
            if (response is ApiSuccessResponse) {
                DefectsPrefs.deleteInCompleteDefects(d)
                // The server's id replaces the local one when it is returned, so the thumbnail and
                // the stored copy are keyed by it.
                val serverId = response.body.id ?: d.id
                serverId.toLongOrNull()?.let { id -> d.thumbnailPath?.let { DefectsPrefs.saveThumbnailForDefect(id, it) } }
                // The stored copy is read-only, so reopening it shows the form without editing or
                // sending.
                SentDefects.add(d.copy(id = serverId, editable = false, sendEnabled = false))
                Toast.makeText(requireContext(), "Děkujeme, závada byla odeslána.", Toast.LENGTH_LONG).show()
                parentFragmentManager.popBackStack()
            } else {
                val reason = (response as? ApiErrorResponse)?.errorMessage ?: ""
                Toast.makeText(requireContext(), "Odeslání se nezdařilo. $reason", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // super.onActivityCreated runs showData, which creates pickerHelper for an editable
        // defect, so the helper exists before its saved state is restored here.
        pickerHelper?.loadInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pickerHelper?.saveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the picker helper receives the result of the gallery pick.
        pickerHelper?.handleOnActivityResult(requestCode, resultCode, data)
    }
}

/** The sent defects, newest first, kept as JSON beside the drafts of DefectsPrefs. */
private object SentDefects {
    private const val KEY = "SENT_DEFECTS"

    fun all(): List<Defect> = DefectConvertors().defectsFromJson(DefectsPrefs.prefs.getString(KEY, null)).orEmpty()

    fun add(defect: Defect) {
        // The new defect is put before those already stored, which keeps the list newest first;
        // the whole list is rewritten on each add.
        DefectsPrefs.prefs.edit().putString(KEY, DefectConvertors().defectsToJson(listOf(defect) + all())).apply()
    }
}
