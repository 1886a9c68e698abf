/*
 * Shows the full detail page for one city-guide item as a vertical list of dynamic widgets. The
 * item comes either serialized in the arguments, or by guid through the view model's LiveData.
 * showData picks the source, and logic turns the item plus any loaded POIs into widgets in a fixed
 * order. The order is hero image, title, parking, dates, map, CTAs, text, opening hours, gallery,
 * web link, POIs, attachments, contacts, business cards, comments and rating. logic then hands the
 * widgets to the adapter and hides the loading state that onViewCreated started. The section color
 * is read from the arguments in onActivityCreated and tints nearly every widget, so it must be set
 * before showData runs.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.cityguide.widget.ListItemWidgetPoi
import cz.jalmevel.cityguide.widget.ParkingProgressBarWidget
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.SlideWidget.SliderItem
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_gallery.PhotoPagerFragment.Photo
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

import timber.log.Timber

/**
 * Screens built with newInstance always carry SECTION_COLOR, and they carry ITEM_FULL and/or
 * ITEM_GUID when an item or guid was given; showData relies on these argument keys to decide how
 * to load content.
 */
class DetailFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Argument keys written by newInstance and read back in showData, onCreateOptionsMenu and
     * onActivityCreated.
     */
    companion object {
        const val ITEM_FULL    = "ITEM_FULL"
        const val ITEM_GUID    = "ITEM_GUID"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val SHARABLE     = "SHARABLE"

        /**
         * An item is serialized together with its guid, and an explicit itemGuid written
         * afterwards overrides that guid; with neither, only an error is logged, and showData
         * later shows a toast and goes back.
         */
        fun newInstance(
            item: ItemFull? = null,
            itemGuid: Long? = null,
            sectionColor: Int = etColor(R.color.defaultSectionColor),
            sharable: Boolean? = null
        ): DetailFragment {
            val fragment = DetailFragment()
            if (item == null && itemGuid == null) Timber.e("Inicializujes Detail bez vstupnich dat")
            val args = Bundle()
            item?.let {
                args.putSerializable(ITEM_FULL, it)
                args.putLong(ITEM_GUID, it.guid)
            }
            itemGuid?.let { args.putLong(ITEM_GUID, it) }
            sharable?.let { args.putBoolean(SHARABLE, it) }
            // Always written, so the getInt in onActivityCreated never falls back to 0 for
            // fragments created here.
            args.putInt(SECTION_COLOR, sectionColor)
            fragment.arguments = args
            return fragment
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    override fun prepareNavigation(activity: FragmentActivity) {
        // Shows the toolbar in the section color titled "Detail" and hides the bottom navigation
        // while the detail is on screen.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = "Detail"
        activity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // A missing SHARABLE argument, or missing arguments, falls back to c.shareEnabled, so
        // newInstance callers that pass sharable = null get the default.
        val shouldShare = arguments?.getBoolean(SHARABLE, c.shareEnabled) ?: c.shareEnabled
        if (shouldShare) {
            val shareIcon = Icon("assets://share", appContext.getETColor(R.color.toolbarMenuItemTint)).drawable
            createMenuItem("Sdílet", shareIcon) { share() }
        }
    }

    fun share() {
        // Sharing is only attempted while online; ShareObserver receives the eagerly loaded item
        // from the view model, otherwise the user just gets the no-internet toast.
        if (NetworkUtils.isOnline()) viewModel.itemEager.observe(this, ShareObserver(this))
        else Toast.makeText(appContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before super.onActivityCreated, so anything the base class does there already
        // sees the section color; the darker status bar variant is computed by darkening by 12
        // only when c.computeStatusBarColorDetail is set.
        arguments?.getInt(SECTION_COLOR)?.also { color ->
            sectionColor = color
            if (c.computeStatusBarColorDetail) sectionColorDark = ColorsUtils.darken(color, 12)
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        // SRC_IN recolors the indeterminate spinner to the section color while keeping its shape.
        pb.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
        w.showLoading()
    }

    // ── Detail page logic ─────────────────────────────────────────────────────

    protected fun logic(detailItem: ItemFull, poiItems: List<ItemFull>? = null) {
        // Widgets are appended in reading order and pushed to the adapter only at the end, so each
        // call replaces the whole page; with POIs it runs again every time itemPois emits.
        val widgets = MyDynamicWidgetListModel()

        // ── Hero image + gallery ──────────────────────────────────────────────
        val sliderImageAttrs = extractAttrs(detailItem, AttributeType.SLIDER_IMAGE)
        // Filled inside the fold as a side effect, so it holds every slider attribute that has a
        // URL or path; later click listeners share this one list.
        val photos = arrayListOf<Photo>()

        // Build gallery Photo list; first valid photo becomes hero image
        val heroPhoto: Triple<Long, String, String?>? = sliderImageAttrs.fold<Attribute, Triple<Long, String, String?>?>(null) { found, attr ->
            val hasPath = attr.path?.value?.isNotBlank() == true
            // Attributes with neither a non-blank URL nor a non-blank path are skipped entirely
            // and appear neither as hero nor in the gallery.
            val hasUrl  = attr.url?.isNotBlank() == true
            if (!hasUrl && !hasPath) return@fold found

            // A non-blank path is resolved to a local file URI; if that lookup yields null, the
            // photo falls back to the attribute's URL below.
            val localPath: String? = if (hasPath)
                PreparatorUtils.getLocalFilePath(attr.path!!.value)?.toUri()?.toString()
            else null

            // Only the first usable attribute becomes the hero. For example, with slider attrs
            // [empty, B(path), C(url)] the empty one is skipped, B is the hero with its local URI,
            // and photos holds B and C. The Triple carries guid, image location and attr.value,
            // which is read as the scale type.
            val hero = if (found == null && (localPath != null || attr.url != null))
                Triple(attr.guid, localPath ?: attr.url ?: "", attr.value)
            else found

            val photo = Photo()
            photo.id = attr.guid
            if (localPath != null) photo.path = localPath else photo.url = attr.url
            photos.add(photo)
            hero
        }
        // Only the value "centerInside" selects CENTER_INSIDE, and anything else crops; tapping
        // the hero opens the gallery at the hero's guid.
        heroPhoto?.let { (id, imagePath, scaleType) ->
            val scale = if (scaleType == "centerInside") ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.CENTER_CROP
            widgets.add(W.detailImageWidget(imagePath, scale).also {
                it.setOnClickListener(getOpenGalleryClickListener(photos, id))
            })
        }

        // ── Title ─────────────────────────────────────────────────────────────
        widgets.add(TextWidget().also {
            // A null title is shown as "Detail"; the title text is 24dp.
            it.text = detailItem.title ?: "Detail"
            it.textSizePx = 24f.dp
        })

        // ── Parking progress ──────────────────────────────────────────────────
        detailItem.attributes
            .firstOrNull { it.type == AttributeType.PARKING_FREE_SPOTS.value }
            ?.value?.split("/")
            ?.takeIf { it.size == 2 }
            ?.let { parts ->
                widgets.add(ParkingProgressBarWidget().also { w ->
                    w.max = parts[1].toInt()
                    // The attribute value is split on "/", e.g. "12/40" gives value 12 and max 40;
                    // values without exactly two parts add no bar, and non-numeric parts make
                    // toInt throw.
                    w.value = parts[0].toInt()
                    w.paddingLeftPx = 32.dp
                    w.paddingRightPx = 32.dp
                })
            }

        // ── Dates / calendar ──────────────────────────────────────────────────
        detailItem.dates.forEach { date ->
            widgets.add(W.basicButtonWidget().also { btn ->
                btn.iconUrl = "assets://time"
                btn.tintColor = sectionColor
                btn.title = CityguideDateUtils.getFormattedDate(date)
                btn.textColor = EtColorRes(R.color.gray_darker)
                btn.setOnClickListener {
                    // One button per date; the calendar intent may be null, in which case the tap
                    // does nothing.
                    val intent = CityguideDateUtils.addToCalIntent(detailItem, date)
                    if (intent != null) {
                        startActivity(intent)
                    }
                }
            })
        }

        // ── GPX / map ────────────────────────────────────────────────────────
        val isManagedTour = extractAttrs(detailItem, AttributeType.GPX).firstOrNull()?.path?.value?.isNotBlank() == true

        // The block runs only when both coordinates are present. Its early return still completes
        // the lets call, so the place-only fallback after ?: covers only items without
        // coordinates.
        lets(detailItem.longitude, detailItem.latitude) { _, _ ->
            if (isManagedTour && detailItem.place?.isEmpty() == true) return@lets
            // A GPX tour whose place is an empty string gets no point-map button (a null place
            // does not skip it). The label uses the trimmed place only when it is non-blank and
            // differs from the title.
            val mapLabel = detailItem.place?.takeIf { it.isNotBlank() && it != detailItem.title }?.trim() ?: "Zobrazit na mapě"
            val mapTitle = detailItem.title ?: "Cíl"
            widgets.add(W.basicButtonWidget().also { btn ->
                btn.iconUrl = "assets://poi"
                btn.tintColor = sectionColor
                btn.textColor = EtColorRes(R.color.gray_darker)
                btn.title = mapLabel
                btn.setOnClickListener { showMap(mapTitle, detailItem) }
            })
        } ?: detailItem.place?.takeIf { it.isNotBlank() }?.let { place ->
            widgets.add(W.basicButtonWidget().also { btn ->
                btn.iconUrl = "assets://poi"
                btn.tintColor = sectionColor
                btn.textColor = EtColorRes(R.color.gray_darker)
                btn.title = place.trim()
                btn.hideArrow = true
            })
        }

        // ── Action button CTA ────────────────────────────────────────────────
        extractAttrs(detailItem, AttributeType.ACTION_BUTTON).firstOrNull()
            ?.let { attr ->
                val url = attr.url ?: return@let
                // Needs both an attribute URL and an attached activity at build time; the button
                // text falls back to the URL itself.
                val host = activity ?: return@let
                widgets.add(getRoundedCTA(attr.text ?: url, View.OnClickListener {
                    ChromeTabUtils.launch(url, sectionColor, host)
                }))
            }

        // ── GPX route CTA ────────────────────────────────────────────────────
        extractAttrs(detailItem, AttributeType.GPX).firstOrNull()
            ?.let { gpxAttr ->
                val gpxUrl = gpxAttr.path ?: return@let
                // Opens the map with the GPX path and the POIs as markers. If poiItems is a List
                // that is not an ArrayList, the cast yields null and showMap uses an empty list.
                widgets.add(getRoundedCTA("Zobrazit na mapě", View.OnClickListener {
                    showMap(detailItem.title ?: "Trasa", gpxUrl.value, poiItems as? ArrayList<ItemFull>)
                }))
            }

        // ── Rich text / HTML / plain text ────────────────────────────────────
        widgets.addAll(when {
            // Only one text source is rendered, by priority: JSON text blocks, then HTML converted
            // to block JSON, then plain text with links opened in a Chrome tab.
            !detailItem.textBlocks.isNullOrBlank() -> BlockRenderer.getWidgetsFromJson(detailItem.textBlocks!!)
            !detailItem.textHtml.isNullOrBlank()   -> BlockRenderer.getWidgetsFromJson(HTMLParser().parseToString(detailItem.textHtml!!))
            !detailItem.text.isNullOrBlank()       -> listOf(TextWidgetWithChromeTab().also { tw ->
                tw.text = detailItem.text ?: "Text"
                tw.linkColor = sectionColor
                tw.toolbarColor = sectionColor
                tw.linespacingMultiplier = 1.5f
                tw.onLinkClick = { url, color -> ChromeTabUtils.launch(url, color, activity); true }
            })
            else -> emptyList()
        })

        // ── Opening times ────────────────────────────────────────────────────
        detailItem.time?.takeIf { it.isNotEmpty() }?.let {
            // Shown only for a non-empty time string, under its own header and separator.
            widgets.add(W.detailHeaderSeparatorWidget())
            widgets.add(W.detailHeaderWidget("Úřední hodiny"))
            widgets.add(TextWidgetWithChromeTab().also { w ->
                w.text = it
                w.linkColor = sectionColor
                w.linespacingMultiplier = 1.5f
            })
        }

        // ── Gallery slide widget (photos 2+) ─────────────────────────────────
        val gallerySliderItems = sliderImageAttrs.mapIndexedNotNull { index, attr ->
            if (index == 0) return@mapIndexedNotNull null
            // Skips index 0 of the raw slider attributes, not the hero. If the first attribute was
            // unusable, the hero also appears here, and entries without URL or path are still
            // listed.
            SliderItem("", "", null, attr.url, attr.path?.value, getOpenGalleryClickListener(photos, attr.guid))
        }
        if (gallerySliderItems.isNotEmpty()) {
            widgets.add(W.slideWidget(ArrayList(gallerySliderItems)).also { sw ->
                sw.paddingTopPx = Defaults.paddingTop
                sw.paddingBottomPx = Defaults.paddingBottom
                sw.heightPx = 100.dp
                sw.cornerRadiusPx = 10f.dp
                sw.spaceBetwenImagesPx = Defaults.paddingRight
            })
        }

        // ── Web URL button ──────────────────────────────────────────────────
        // piseckem:// odkazy se jako online detail nezobrazují.
        detailItem.url?.takeIf { it.isNotBlank() && !it.startsWith("piseckem://") }?.let { url ->
            widgets.add(W.basicButtonWidget().also { btn ->
                btn.textColor = sectionColor
                btn.typeFace = Typeface.BOLD
                btn.tintColor = sectionColor
                btn.iconUrl = "assets://globe"
                btn.iconSize = 32.dp
                btn.iconRightMargin = 8.dp
                btn.title = "Zobrazit online detail"
                // The click listener is attached only if an activity was present while building;
                // otherwise the button stays inert.
                activity?.let { host ->
                    btn.setOnClickListener { ChromeTabUtils.launch(url, sectionColor, host) }
                }
            })
        }

        // ── POIs section ─────────────────────────────────────────────────────
        val receivedPoiItems = poiItems

        // POIs come only from the observer path in showData; calls without them render no POI
        // section.
        if (!receivedPoiItems.isNullOrEmpty()) {
            widgets.add(W.detailHeaderSeparatorWidget())
            widgets.add(W.detailHeaderWidget(R.string.detail_header_pois))
            receivedPoiItems.forEach { poi ->
                widgets.add(ListItemWidgetPoi().also { lw ->
                    lw.paddingRightPx = 8.dp
                    lw.paddingLeftPx = 8.dp
                    lw.paddingTopPx = 8.dp
                    lw.paddingBottomPx = 8.dp
                    lw.titleText = poi.title ?: "Bod zájmu"
                    // A thumbnail path takes precedence over the tinted icon built from the POI's
                    // iconUrl.
                    poi.thumbnailPath?.let { thumb -> lw.iconUrl = thumb.value }
                        ?: run { lw.icon = Icon(poi.iconUrl, sectionColor) }
                    lw.iconTintColor = sectionColor
                    lw.setOnClickListener {
                        // Navigation is skipped once the fragment is detached, so a late click
                        // cannot reach a missing activity.
                        if (this.activity != null) {
                            navigator?.navigateToDetail(poi, sectionColor = sectionColor)
                        }
                    }
                })
            }
        }

        // ── Attachments section ──────────────────────────────────────────────
        val attachmentAttrs = extractAttrs(detailItem, AttributeType.ATTACHMENT_PDF, AttributeType.ONLINE_IMAGE, AttributeType.FILE_ONLINE).takeIf { it.isNotEmpty() }
        // Collects PDF, online image and online file attributes in their original order; the
        // section is omitted when there are none.
        if (attachmentAttrs != null) {
            widgets.add(W.detailHeaderSeparatorWidget())
            widgets.add(W.detailHeaderWidget(R.string.detail_header_attachments))
            attachmentAttrs.forEachIndexed { index, attr ->
                val title = attr.text.notBlank() ?: "Příloha č. ${index + 1}"
                if (attr.type == AttributeType.ATTACHMENT_PDF.value) {
                    widgets.add(W.detailButtonWidget(title, "assets://web", sectionColor, AttachmentWebAction(attr)))
                } else {
                    widgets.add(W.detailButtonWidget(title, "assets://spoon", sectionColor, {
                        // Non-PDF attachments open their URL, absolutized when configured, in a
                        // Chrome tab; without a URL, dev or debug builds show a dialog and release
                        // builds do nothing.
                        val url = attr.url.notBlank()?.absolutizeUrlIfConfigured()
                        DevPrefs.isDevOrDebug()
                        if (url != null) {
                            ChromeTabUtils.launch(url, etColor(R.color.primaryEtColor), activity)
                        } else if (DevPrefs.isDevOrDebug()) {
                            AlertDialog.Builder(this@DetailFragment.activity!!, R.style.FilterDialogTheme)
                                .setMessage("Atribut nema URL")
                                .create()
                                .show()
                        }
                    }))
                }
            }
        }

        // ── Contact section ──────────────────────────────────────────────────
        val contactAttrsList = detailItem.contacts.filterNot { it.value.isNullOrEmpty() }
        // The header counts any non-empty value, while the loop below skips blank values, so a
        // whitespace-only contact can produce a header with no button under it.
        if (contactAttrsList.isNotEmpty()) {
            widgets.add(W.separatorWidget())
            widgets.add(TextWidget().also {
                it.textSizePx = 18f.dp
                it.textColorRes = R.color.black
                it.text = "Kontaktní informace"
            })
        }
        // Buttons are only built while attached; each action gets the widget list, hero photo and
        // POIs so it can work with the page's current content.
        detailItem.contacts.forEach { contact ->
            if (activity == null) return@forEach
            if (contact.value.isNullOrBlank()) return@forEach
            // Type 1 is phone, 2 e-mail and 3 spoon; any other type throws
            // UnsupportedOperationException and aborts building the page.
            val (icon, onClickListener) = when (contact.type) {
                1 -> "assets://phone" to ContactPhoneAction(contact, widgets, this, detailItem, heroPhoto, poiItems)
                2 -> "assets://email" to ContactEmailAction(contact, widgets, this, detailItem, heroPhoto, poiItems)
                3 -> "assets://spoon" to ContactSpoonAction(contact, widgets, this, detailItem, heroPhoto, poiItems)
                else -> throw UnsupportedOperationException()
            }
            widgets.add(W.basicButtonWidget().also { btn ->
                btn.textColor = EtColorRes(R.color.gray_darker)
                // The contact title is used when it is not blank, otherwise the raw value, which
                // the earlier blank check guarantees is non-null.
                btn.title = (contact.title.notBlank() ?: contact.value!!)
                btn.tintColor = sectionColor
                btn.iconUrl = icon
                btn.setOnClickListener { onClickListener.invoke() }
            })
        }

        // ── Business cards ───────────────────────────────────────────────────
        val businessCards = extractAttrs(detailItem, AttributeType.BUSINESS_CARD).takeIf { it.isNotEmpty() }
        if (businessCards != null) {
            widgets.add(W.detailHeaderSeparatorWidget())
            widgets.add(W.detailHeaderWidget(R.string.detail_header_contacts))
            // Cards are ordered by SortedByComparator, and cards with a null value are dropped.
            businessCards
                .sortedWith(SortedByComparator())
                .forEach { attr ->
                    attr.value?.let { W.businessCardWidget(it) }?.let { widgets.add(it) }
                }
        }

        // ── Defect comments section ──────────────────────────────────────────
        extractAttrs(detailItem, AttributeType.DEFECT_COMMENT).takeIf { it.isNotEmpty() }
            ?.let { items ->
                widgets.add(W.detailHeaderSeparatorWidget())
                widgets.add(W.detailHeaderWidget("Komentáře"))
                items.forEach { comment ->
                    if (comment.value != null && comment.text != null)
                        // A comment is shown only when both value and text are present.
                        widgets.add(W.detailCommentWidget(comment.value!!, comment.text!!))
                }
            }

        // ── Rating section ───────────────────────────────────────────────────
        extractAttrs(detailItem, AttributeType.RATING).takeIf { it.isNotEmpty() }
            ?.let {
                // The rating block needs at least one RATING attribute and is then built once per
                // ET_GUID_STRING attribute with a value, each block having its own rating widget,
                // button and comment widget.
                extractAttrs(detailItem, AttributeType.ET_GUID_STRING).takeIf { items -> items.isNotEmpty() }
                    ?.let { guidAttrs ->
                        widgets.add(W.detailHeaderSeparatorWidget())
                        guidAttrs.forEach { attr ->
                            if (attr.value == null) return@forEach
                            widgets.add(W.detailHeaderWidget("Hodnocení").also { it.paddingBottomPx = 0.dp })
                            val ratingWidget = W.ratingWidget(attr.value!!)
                            widgets.add(ratingWidget)
                            val commentWidget = RatingCommentaryWidget().also { it.guid = attr.value!! }
                            widgets.add(RoundedButtonWidget().also { btn ->
                                btn.fillColor = context?.getETColor(R.color.colorPrimary)
                                btn.setTextColorRes(R.color.white)
                                btn.heightPx = 50.dp
                                btn.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                btn.roundRadiusPx = 30f.dp
                                btn.paddingBottomPx = 24.dp
                                btn.text = "ohodnotit"
                                btn.setOnClickListener {
                                    when {
                                        // Users who are not signed in get a yes/no dialog offering
                                        // the profile screen, and only signed-in users reach the
                                        // rating dialog.
                                        !FirebaseAuthUtils.isAuthorized() -> {
                                            context?.let { ctx ->
                                                ctx.showYesNoDialog(getString(R.string.no_authorized_title), "Pro přidávání hodnocení je nutné být přihlášen. Chcete přejít na Profil?", { _, _ ->
                                                    navigator?.navigateToProfileNotVerified()
                                                })
                                            }
                                        }

                                        // After a rating is saved, the delegate reloads this
                                        // block's rating and comment widgets, so the page does not
                                        // need to be rebuilt.
                                        attr.value != null -> navigator?.navigateToRatingDialogFragment(attr.value!!, object : IRefreshDelegate {
                                            override fun refresh() {
                                                ratingWidget.reload()
                                                commentWidget.reaload()
                                            }
                                        })
                                    }
                                }
                            })
                            widgets.add(W.detailHeaderWidget("Komentáře").also { it.paddingBottomPx = 0.dp })
                            widgets.add(commentWidget)
                        }
                    }
            }

        // Replaces the adapter's content with the freshly built list and ends the loading state
        // from onViewCreated.
        w.adapter?.updateData(widgets)
        w.hideLoading()

        // Records the item as opened only for icons that IconStateType.openable2 accepts.
        if (IconStateType.openable2(detailItem.iconUrl)) CityguidePrefs.itemOpened(detailItem.guid)
    }

    /**
     * Chooses the data source: a serialized item is used directly or refreshed by guid, a guid
     * alone is loaded through the view model, and with neither the screen closes.
     */
    override fun showData() {
        val item = arguments?.getSerializable(ITEM_FULL) as? ItemFull
        when {
            // A guid of -1 marks an item that is rendered as given, without posting anything to
            // the view model.
            item != null && item.guid == -1L -> logic(item)
            item != null && item.guid != -1L -> {
                viewModel.itemGuid.postValue(item.guid)
                // The POIS value is split on commas and trimmed, e.g. "a, b" gives ["a", "b"];
                // since split never returns an empty list, any POIS attribute with a value leads
                // to the observer path.
                val poiUrls = extractAttrs(item, AttributeType.POIS).firstOrNull()
                    ?.value?.split(',')?.map { it.trim() }?.takeIf { it.isNotEmpty() }
                if (poiUrls != null) {
                    viewModel.itemPoisUrls.postValue(poiUrls)
                    // Rendering waits for the POI list, and each new emission rebuilds the page
                    // with it.
                    viewModel.itemPois.observe(this, Observer { logic(item, it) })
                } else {
                    logic(item)
                }
            }

            else -> arguments?.takeIf { it.containsKey(ITEM_GUID) }?.getLong(ITEM_GUID)?.let {
                // ItemGuidObserver receives the loaded item for this guid.
                viewModel.itemGuid.postValue(it)
                viewModel.itemEager.observe(this, ItemGuidObserver(this))
            } ?: run {
                // Reached only when neither an item nor ITEM_GUID was passed; the user sees a
                // toast and the screen is popped.
                Toast.makeText(appContext, "Požadovaný obsah bohužel není k dispozici.", Toast.LENGTH_SHORT).show()
                activity?.onBackPressed()
            }
        }
    }

    // ── Navigation helpers ────────────────────────────────────────────────────

    fun showMap(title: String, item: ItemFull) {
        // Opens the section map with just this item as its single marker, titled as given.
        val items = arrayListOf(item)
        navigator?.navigateToSectionMapFragment(items, sectionColor = sectionColor, sectionTitle = title)
    }

    /**
     * Route variant: passes the GPX path to the map, with an empty marker list when there are no
     * POIs.
     */
    fun showMap(title: String, path: String?, pois: ArrayList<ItemFull>?) {
        navigator?.navigateToSectionMapFragment(pois ?: ArrayList(), sectionColor = sectionColor, sectionTitle = title, path = path)
    }

    // selectedPhotoId: fotka, která se v galerii zobrazí jako první
    fun getOpenGalleryClickListener(photos: ArrayList<Photo>, selectedPhotoId: Long) =
        View.OnClickListener {
            (activity as? MainActivity)?.hideToolbar()
            // Replaces the main container with the photo pager and puts it on the back stack under
            // "PhotoPagerFragment", so Back returns to the detail. commitAllowingStateLoss avoids
            // an exception when tapped after state was saved.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(R.id.container, PhotoPagerFragment.newInstance(photos, selectedPhotoId), "PhotoPagerFragment")
                ?.commitAllowingStateLoss()
        }

    // ── Attribute helpers ─────────────────────────────────────────────────────

    fun extractAttrs(item: ItemFull?, type: AttributeType): List<Attribute> =
        item?.attributes?.filter { it.type == type.value } ?: emptyList()

    /**
     * Keeps attributes whose type matches any of the given types, in the item's own order; a null
     * item gives an empty list.
     */
    fun extractAttrs(item: ItemFull?, vararg types: AttributeType): List<Attribute> =
        item?.attributes?.filter { attr -> types.any { it.value == attr.type } } ?: emptyList()


    /**
     * A corner radius of 23dp on a 46dp-high button is half its height, giving a full-width pill
     * filled with the section color and white text.
     */
    private fun getRoundedCTA(textCTA: String, onCLick: View.OnClickListener) = RoundedButtonWidget().also {
        it.setOnClickListener(onCLick)
        it.text = textCTA
        it.heightPx = 46.dp
        it.roundRadiusPx = 23f.dp
        it.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        it.strokeWidthPx = 1.dp
        it.fillColor = sectionColor
        it.setTextColorRes(R.color.white)
        it.setStrokeColorRes(R.color.gray)
        it.typeface = Typeface.NORMAL
    }
}
