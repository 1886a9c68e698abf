package cz.jalmevel.cityguide.widget

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import java.util.Date

class DepartsFooterWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_departs_footer

    var logo: Int = R.drawable.icon_ropid
    var date: Date = Date()
    var url: String = "www.pid.cz"

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        // The time is formatted through the toString extension with the pattern HH:mm:ss, so the
        // day is not shown.
        view.findViewById<TextView>(R.id.txtUpdateDate).text =
                "Poslední aktualizace: " + date.toString("HH:mm:ss")

        val htmlLink = "<a href=\"$url\">$url</a>"
        // From N on, fromHtml takes a mode flag; the one-argument form is deprecated there.
        view.findViewById<TextView>(R.id.txtUrl).text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(htmlLink, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(htmlLink)
                }

        view.findViewById<ImageView>(R.id.imgLogo)
                .setImageResource(logo)

        view.findViewById<LinearLayout>(R.id.logoContainer)
                .setOnClickListener {
            // When the context is null, the click does nothing.
            view.context?.let {
                val browserIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://$url"))
                it.startActivity(browserIntent)
            }
        }
    }
}
