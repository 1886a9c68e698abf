/*
 * Renders a parking capacity bar. bind picks a free or full look from value, fills the ProgressBar
 * with value out of max, and then attaches a ParkingProgressBarLayoutListener to the bar's view
 * tree so it runs after layout. value and max must be set before the widget is bound.
 */
package cz.jalmevel.cityguide.widget

import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ParkingProgressBarWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_parking_progress_bar

    var value = 0

    var max = 100

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView

        // Example: value 12 and max 50 show "12 z 50 volno" in black with the free drawable. Zero
        // or any negative value shows white "plno" with the full drawable.
        if(value > 0){
            //volnych mist
            view.findViewById<TextView>(R.id.textView).text = "$value z $max volno"
            view.findViewById<ProgressBar>(R.id.progressBar).progressDrawable = appContext.getETDrawable(R.drawable.parking_progress_bar_free)
            view.findViewById<TextView>(R.id.textView).setTextColor(appContext.getETColor(R.color.black))
        } else {
            //plno
            view.findViewById<TextView>(R.id.textView).text = "plno"
            view.findViewById<TextView>(R.id.textView).setTextColor(appContext.getETColor(R.color.white))
            view.findViewById<ProgressBar>(R.id.progressBar).progressDrawable = appContext.getETDrawable(R.drawable.parking_progress_bar_full)
        }

        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.max = max
        progressBar.progress = value

        val listener = ParkingProgressBarLayoutListener(view, this)

        val observer: ViewTreeObserver = progressBar.viewTreeObserver
        // Adding a listener to a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so the listener is added only while the observer is alive.
        if (observer.isAlive)
            observer.addOnGlobalLayoutListener(listener)
    }
}
