/*
 * Lets the user pick a date-time range, from and to, inside a dynamic widget. Two Calendar fields
 * hold the state, and bind() writes them to two text inputs. Each input has a button that opens a
 * date dialog, then a time dialog. Picking a date sets the year, month and day and writes the text
 * at once; the time dialog then sets hour and minute and writes it again. Watchers on both inputs
 * compare the two calendars, not the typed text, and put an error on both layouts unless from is
 * strictly before to.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import java.util.Calendar
import java.util.Date

class DateFromToWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_date_from_to

    /**
     * Starts at the moment the widget is created and is changed in place by the pickers; the
     * dialogs set fields only down to the minute, so seconds and milliseconds stay from creation.
     */
    var calFrom: Calendar = Calendar.getInstance()
    var calTo: Calendar = Calendar.getInstance().apply {
        // 1000 * 60 * 60 = 3,600,000 ms, so the default end is one hour after the default start,
        // e.g. 10:15 gives 11:15.
        this.timeInMillis = calFrom.timeInMillis + (1000 * 60 * 60)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val rootView = holder.itemView

        // The check reads only the two calendars and treats equal instants as invalid, so from
        // 10:00 and to 10:00 puts errors on both layouts; both errors are set or cleared together.
        rootView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (calFrom.timeInMillis >= calTo.timeInMillis) {
                    rootView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error =
                        "Čas od musí být před časem do"
                    rootView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = "Čas do musí být po času od"
                } else {
                    rootView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                    rootView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Same check as on the from field, so whichever text changes last, the errors on both
        // layouts match the current pair.
        rootView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (calFrom.timeInMillis >= calTo.timeInMillis) {
                    rootView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error =
                        "Čas od musí být před časem do"
                    rootView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = "Čas do musí být po času od"
                } else {
                    rootView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                    rootView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Both fields show the stored calendars in FMT_D_M_YYYY_HH_MM, so binding again shows the
        // last picked values.
        rootView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
        rootView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))

        rootView.findViewById<FrameLayout>(R.id.fromButton).setOnClickListener {
            val context = it.context

            // The dialog opens on calFrom's current date; the picker's month and Calendar.MONTH
            // both count from zero, so monthOfYear is stored as given.
            val pickerDialog = DatePickerDialog(
                context,
                { _, year, monthOfYear, dayOfMonth ->
                    calFrom.set(Calendar.YEAR, year)
                    calFrom.set(Calendar.MONTH, monthOfYear)
                    calFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    // Built inside the date callback, so it opens only after a date is chosen and
                    // starts from calFrom's hour and minute; true selects the 24-hour view.
                    val timePicker = TimePickerDialog(
                        context,
                        { _, hour, minute ->
                            calFrom.set(Calendar.HOUR_OF_DAY, hour)
                            calFrom.set(Calendar.MINUTE, minute)

                            rootView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                        },
                        calFrom.get(Calendar.HOUR_OF_DAY),
                        calFrom.get(Calendar.MINUTE),
                        true
                    )

                    // Writes the new date before the time is chosen, so the check runs on the new
                    // day with the old time, and that state stays if the time dialog is dismissed.
                    rootView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                    timePicker.show()
                },
                calFrom.get(Calendar.YEAR),
                calFrom.get(Calendar.MONTH),
                calFrom.get(Calendar.DAY_OF_MONTH)
            )

            // Days before today can't be chosen in the dialog; this limits only the date picker,
            // not the hour picked afterwards.
            pickerDialog.datePicker.minDate = Date().time
            pickerDialog.show()
        }

        // Works like the from button but changes calTo and the to field.
        rootView.findViewById<FrameLayout>(R.id.toButton).setOnClickListener {
            val context = it.context

            val pickerDialog = DatePickerDialog(
                context,
                { _, year, monthOfYear, dayOfMonth ->
                    calTo.set(Calendar.YEAR, year)
                    calTo.set(Calendar.MONTH, monthOfYear)
                    calTo.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val timePicker = TimePickerDialog(
                        context,
                        { _, hour, minute ->
                            calTo.set(Calendar.HOUR_OF_DAY, hour)
                            calTo.set(Calendar.MINUTE, minute)

                            rootView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                        },
                        calTo.get(Calendar.HOUR_OF_DAY),
                        calTo.get(Calendar.MINUTE),
                        true
                    )

                    rootView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                    timePicker.show()
                },
                calTo.get(Calendar.YEAR),
                calTo.get(Calendar.MONTH),
                calTo.get(Calendar.DAY_OF_MONTH)
            )

            pickerDialog.datePicker.minDate = Date().time
            pickerDialog.show()
        }
    }
}
