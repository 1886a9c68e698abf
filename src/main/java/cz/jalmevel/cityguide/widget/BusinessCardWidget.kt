/*
 * Binds a collapsible business-card row from a BusinessCard: a round thumbnail or an initial
 * letter, the name, a short HTML description, and a list of contact rows. The caller sets the
 * public properties, then bind fills the holder's view. Bind may run many times, so it clears and
 * rebuilds the contact rows on every call. Each row comes from getTextView or getButtonView, and
 * tapping a button row fires an Android intent. The expanded field is shared by bind and the
 * header click listener, so a card that was opened stays open after a rebind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import cz.jalmevel.cityguide.DefaultBitmapListener
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.BusinessCard
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_basic_button.view.*
import kotlinx.android.synthetic.main.widget_bussiness_card.view.*

import org.sufficientlysecure.htmltextview.HtmlTextView

class BusinessCardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_bussiness_card

    var businessCard: BusinessCard? = null
    /**
     * Read by bind to choose the starting state and flipped by the header click listener, so the
     * open or closed state outlives one binding.
     */
    var expanded: Boolean = false
    /**
     * Tints the up arrow and every contact-row icon; the down arrow is always drawn untinted.
     */
    var tintColor: Int? = null
    var icon: Icon? = null

    var inicialsBgColor: Int? = null
    var nameTextColor: Int? = null
    var inicialsTextColor: Int? = null

    /**
     * If this is null, the first bind copies businessCard.image into it, and later binds reuse
     * that value.
     */
    var thumbnailUrl: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {

        val view = holder.itemView

        // Shows the initials placeholder instead of the thumbnail image
        fun handleImageWithoutUrl() {
            view.progressBar.visibility = View.GONE
            view.imageThumb.visible(false)
            view.inicialsTextView.visible(true)
            // Shows only the first character of the name, and no text when the name is null or
            // empty.
            view.inicialsTextView.text = businessCard?.name?.firstOrNull()?.toString()
            inicialsTextColor?.let { view.inicialsTextView.setTextColor(it) }
            view.imageThumbBg.visible(true)
            inicialsBgColor?.let { view.imageThumbBg.setColorFilter(it) }
        }

        if (thumbnailUrl == null) {
            thumbnailUrl = businessCard?.image
        }
        val thumbUrl = thumbnailUrl

        if (thumbUrl.isNullOrBlank()) {
            handleImageWithoutUrl()
        } else if (!thumbUrl.startsWith("placeholder://")) {
            view.progressBar.visibility = View.VISIBLE

            // If the preparator returns a URL, Glide loads that one; otherwise the else branch
            // loads thumbUrl unchanged.
            val imageUrl = PreparatorUtils.getImageToLoadByGlide(thumbUrl)


            if (imageUrl != null) {
                val requestBuilder = GlideApp.with(getAppContext())
                        .asBitmap()
                        .load(imageUrl)
                        .apply(RequestOptions.circleCropTransform())
                // The listener gets the progress bar and the initials fallback, so a failed load
                // can switch back to the initial letter.
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .listener(
                                DefaultBitmapListener.instance(
                                        view.progressBar,
                                        { handleImageWithoutUrl() }
                                )
                        )
                        .into(view.imageThumb)
                // The image view is shown before the load finishes; the fallback may hide it again
                // later.
                view.imageThumb.visible(true)
                view.inicialsTextView.visible(false)
                view.imageThumbBg.visible(false)
            } else {

                val requestBuilder = GlideApp.with(getAppContext())
                        .asBitmap()
                        .load(thumbUrl)
                        .apply(RequestOptions.circleCropTransform())
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .listener(
                                DefaultBitmapListener.instance(
                                        view.progressBar,
                                        { handleImageWithoutUrl() }
                                )
                        )
                        .into(view.imageThumb)
                view.imageThumb.visible(true)
                view.inicialsTextView.visible(false)
                view.imageThumbBg.visible(false)

            }
        }


        view.nameTextView.text = businessCard?.name
        nameTextColor?.let {color ->
            view.nameTextView.setTextColor(color)
        }

        val description: String? = businessCard?.text
        // True only for non-null text that has a non-whitespace character. For example, "  " gives
        // false, so the description view stays hidden.
        val descriptionVisible = description?.isNotBlank() == true
        view.descriptionTextView.text = if (description?.isNotBlank() == true) {
            // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            else
                Html.fromHtml(description)
        } else ""

        // Bind can run again on the same view, so old rows must be removed or they would be
        // duplicated.
        view.itemsLinearLayout.removeAllViews()

        if (descriptionVisible)
            // In the expanded state this rendered copy stands in for descriptionTextView, which is
            // hidden there.
            view.itemsLinearLayout.addView(getTextView(view.context, description!!))

        val address = businessCard?.address?.takeIf { it.isNotBlank() }

        val latitude = businessCard?.latitude?.toDoubleOrNull()
        val longitude = businessCard?.longitude?.toDoubleOrNull()
        // Uses the address when it is not blank; otherwise it uses a fixed label, but only when
        // both coordinates parse. For example, address "" with coordinates "50.08" and "14.42"
        // gives the label. A blank address with a non-numeric latitude adds no row.
        val addr =
            address ?: (if (latitude != null && longitude != null) "Zobrazit na map" + "ě" else null)

        if (addr != null) {
            // An address row with unparsable coordinates is still shown but gets no arrow and no
            // tap action.
            val addrClickable = (latitude != null && longitude != null)
            view.itemsLinearLayout.addView(
                    getButtonView(
                            view.context,
                            "assets://poi",
                            addr,
                            addrClickable,
                            {
                                // Builds a geo: URI from the parsed coordinates.
                                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started
                                // from the application context.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude"))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                getAppContext().startActivity(intent)
                            }
                    )
            )
        }
        // Adds one row per phone number; a tap opens the dialer with the number filled in and does
        // not place the call.
        businessCard?.phones?.forEach {
            view.itemsLinearLayout.addView(
                getButtonView(
                    view.context,
                    "assets://phone",
                    it,
                    function = {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        getAppContext().startActivity(intent)
                    }
                )
            )
        }
        // Adds one row per address; a tap opens a mailto: compose intent.
        businessCard?.email?.forEach {
            view.itemsLinearLayout.addView(
                getButtonView(
                    view.context,
                    "assets://email",
                    it,
                    function = {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it"))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        getAppContext().startActivity(intent)
                    }
                )
            )
        }
        // Unlike the other rows, this one starts the activity from the view's context, so no
        // new-task flag is set.
        businessCard?.www?.forEach {
            view.itemsLinearLayout.addView(
                getButtonView(
                    view.context,
                    "assets://spoon",
                    it,
                    function = {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    }
                )
            )
        }

        view.itemsLinearLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Applies the saved state. This matches what the click listener below does after each
        // toggle.
        if (expanded) {
            view.arrowImageView.setImageDrawable(view.etDrawable(R.drawable.ic_arrow_up, tintColor))
            view.descriptionTextView.visible(false)

            view.itemsLinearLayout.visibility = View.VISIBLE
        } else {

            view.arrowImageView.setImageDrawable(view.etDrawable(R.drawable.ic_arrow_down))
            view.descriptionTextView.visible(descriptionVisible)

            view.itemsLinearLayout.visibility = View.GONE
        }


        // Toggles between the collapsed and the expanded card
        view.titleLinearLayout.setOnClickListener {
            // The field itself is flipped, so the next bind opens the card in the same state.
            expanded = !expanded
            if (expanded) {
                view.arrowImageView.setImageDrawable(view.etDrawable(R.drawable.ic_arrow_up, tintColor))
                view.descriptionTextView.visible(false)
                view.itemsLinearLayout.visibility = View.VISIBLE
            } else {
                view.arrowImageView.setImageDrawable(view.etDrawable(R.drawable.ic_arrow_down))
                view.descriptionTextView.visible(descriptionVisible)
                view.itemsLinearLayout.visibility = View.GONE
            }
        }

    }

    /**
     * Inflates with a null parent and renders the text as HTML through HtmlTextView, with the same
     * dp padding as the button rows.
     */
    fun getTextView(context: Context, text: String): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.widget_text, null)

        v.findViewById<HtmlTextView>(R.id.textView).setHtml(text, null)

        v.setPadding(24.dp, 8.dp, 16.dp, 8.dp)

        return v
    }

    /**
     * Builds one contact row. When clickable is false, the arrow is hidden and no click listener
     * is set, so function never runs.
     */
    fun getButtonView(context: Context, iconUrl: String, text: String, clickable: Boolean = true, function: () -> Unit):View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.widget_basic_button, null)

        v.iconAppCompactImageView.setImageDrawable(Icon(iconUrl, tintColor).getDrawable())
        v.titleTextView.text = text
        v.setPadding(24.dp, 8.dp, 16.dp, 8.dp)

        v.arrowAppCompactImageView.visible(clickable)

        if (clickable) {
            v.setOnClickListener(View.OnClickListener { function() })
        }

        // Sets the theme's selectable-item ripple as the row foreground. View.setForeground is
        // only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val outValue = TypedValue()
            v.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            v.foreground = ContextCompat.getDrawable(v.context, outValue.resourceId)
        }

        return v
    }

}
