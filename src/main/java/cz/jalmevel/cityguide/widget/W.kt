/*
 * Builds preconfigured widget instances for the app's screens. Each function creates a widget,
 * fills in padding, colors, text and click handlers inside `apply`, and returns it. Several
 * factories build on others: `detailButtonWidget` wraps `basicButtonWidget`,
 * `detailHeaderSeparatorWidget` wraps `separatorWidget`, and both list-item builders start from
 * `listItemWidget`. A repeated color rule turns a non-blank section hex string into a color by
 * prefixing `#` and calling `Color.parseColor`; a blank or missing one falls back to a color
 * resource.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import com.squareup.moshi.Moshi
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.BusinessCard
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.TextMaker
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

/**
 * Holds no fields, and every function constructs a new widget on each call, so callers never share
 * a widget instance through this object.
 */
object W {

    /**
     * Wraps the given icon in a `DashboardWidget` with the padding on all four sides set to zero.
     */
    fun dashboardWidget(icon: Icon): DashboardWidget {
        return DashboardWidget().apply {
            this.icon = icon
            this.paddingBottomPx = 0.dp
            this.paddingLeftPx = 0.dp
            this.paddingRightPx = 0.dp
            this.paddingTopPx = 0.dp
        }
    }

    fun departsFooterRopid(): DepartsFooterWidget {
        return DepartsFooterWidget()
    }

    fun baseTextWidget(text: String): TextWidget {
        return TextWidget().apply {
            this.text = text
            textColorRes = R.color.black
        }
    }

    /**
     * Sets weight 2 with zero padding, and the listener becomes the widget's `onClick`.
     */
    fun dasboardTopWidget(imageRes: Int, onClickListener: View.OnClickListener): DashboardTopWidget {
        return DashboardTopWidget().apply {
            this.imageRes = imageRes
            this.weight = 2
            this.paddingBottomPx = 0
            this.paddingLeftPx = 0
            this.paddingRightPx = 0
            this.paddingTopPx = 0
            onClick = onClickListener
        }
    }

    /**
     * Passes the slider list through as given, with the padding on all four sides set to zero.
     */
    fun slideWidget(list: ArrayList<SlideWidget.SliderItem>) = SlideWidget().apply {
        this.list = list
        paddingBottomPx = 0
        paddingLeftPx = 0
        paddingRightPx = 0
        paddingTopPx = 0
    }

    /**
     * Only the top (16 dp) and left (8 dp) get padding; the right and bottom are zero.
     */
    fun chipsWidget(list: ArrayList<String>) = ChipsWidget().apply {
        paddingTopPx = 16.dp
        paddingBottomPx = 0.dp
        paddingLeftPx = 8.dp
        paddingRightPx = 0.dp
        this.list = list
    }

    /**
     * Height is fixed at 200 dp. With the default `CENTER_CROP`, the image fills that box and
     * anything beyond it is cropped.
     */
    fun detailImageWidget(url: String, scaling: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP): ImageWidget {
        return ImageWidget().apply {
            this.heightPx = 200.dp
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingRightPx = 0
            scaleType = scaling
            this.url = url
        }
    }

    /**
     * Resolves the resource string through `appContext`, then delegates to the `String` overload
     * so both overloads give identical styling.
     */
    fun detailHeaderWidget(headerTextRes: Int): TextWidget {
        val headerText = appContext.getString(headerTextRes)
        return detailHeaderWidget(headerText)
    }

    fun detailHeaderWidget(headerText: String): TextWidget {
        return TextWidget().apply {
            textSizePx = 18.0F.dp
            textColorRes = R.color.black
            text = headerText
        }
    }

    /**
     * A null title is shown as "?". `showAll` defaults to an empty string and `showAllClick` to
     * null, and `first` goes to the constructor.
     */
    fun listHeaderWidget(title: String?, first: Boolean = false, showAll: String = "", showAllClick: (() -> Unit)? = null) =
            ListItemWidgetHeader(first).apply {
                text = title ?: "?"
                paddingLeftPx = 0.dp
                paddingRightPx = 0.dp
                paddingTopPx = 0.dp
                paddingBottomPx = 0.dp
                rightText = showAll
                rightClick = showAllClick
            }

    fun detailHeaderSeparatorWidget(): SpaceWidget {
        return separatorWidget()
    }

    /**
     * Starts from `basicButtonWidget`, so its zeroed top and bottom padding carry over. The Kotlin
     * lambda is wrapped in a `View.OnClickListener`.
     */
    fun detailButtonWidget(title: String, iconUrl: String, tintColor: Int, onClick: () -> Unit): BasicButtonWidget {
        return basicButtonWidget().apply {
            textColor = EtColorRes(R.color.gray_darker)
            this.title = title
            this.tintColor = tintColor
            this.iconUrl = iconUrl
            setOnClickListener(View.OnClickListener { onClick() })
        }
    }

    /**
     * Date and comment are joined by a newline into one text, so the date sits on the line above
     * the comment.
     */
    fun detailCommentWidget(dateText: String, comment: String): TextWidget {
        return TextWidget().apply {
            text = "$dateText\n$comment"
        }
    }

    /**
     * A 1 dp line in the gray color resource, inset horizontally by the default left and right
     * paddings from `Defaults`.
     */
    fun separatorWidget(): SpaceWidget {
        return SpaceWidget().apply {
            color = R.color.gray
            heightPx = 1.dp
            marginLeftPx = Defaults.paddingLeft
            marginRightPx = Defaults.paddingRight
        }
    }

    /**
     * A new Moshi instance and adapter are built on every call. Any exception while parsing makes
     * the whole function return null, with no widget. A JSON `null` literal parses to a null card,
     * but a widget is still returned.
     */
    fun businessCardWidget(jsonStr: String, item: ItemFull? = null, parentSection: Section? = null): BusinessCardWidget? {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(BusinessCard::class.java)
        val businessCard: BusinessCard? = try {
            val bc: BusinessCard? = adapter.fromJson(jsonStr)
            bc
        } catch (e: Exception) {
            return null
        }

        // An icon is built only when the item exists and has a non-blank `iconUrl`;
        // `isNullOrBlank` is true for a null item, so `item!!` runs only with an item present.
        // Example: a section color "FF0000" becomes "#FF0000" for the tint. A blank or missing
        // section color uses `listItemIconTintColor`.
        val icon = if (item?.iconUrl.isNullOrBlank()) null
        else Icon(item!!.iconUrl, if (parentSection?.color.isNullOrBlank()) getETColor(appContext, R.color.listItemIconTintColor) else Color.parseColor("#${parentSection?.color}"))

        // A local thumbnail path takes precedence over the remote URL; when both are null, the
        // thumbnail stays null.
        val thumbnail = item?.thumbnailPath?.value?: item?.thumbnailUrl

        return BusinessCardWidget().apply {
            this.businessCard = businessCard
            paddingLeftPx = 0
            paddingRightPx = 0
            paddingTopPx = 0
            paddingBottomPx = 0
            // Initials background, initials text, name and tint colors all come from fixed
            // resources, not from the section color.
            inicialsBgColor = etColor(R.color.businessCardInitialsBackgroundColor)
            inicialsTextColor = etColor(R.color.businessCardInitialsColor)
            nameTextColor = etColor(R.color.listItemTitleColor)
            tintColor = etColor(R.color.defaultSectionColor)
            thumbnailUrl = thumbnail
            this.icon = icon
        }
    }

    /**
     * The tint is always `colorPrimary`; `itemGuid` may be null and is stored as given.
     */
    fun surveyQuestionWidget(q: QuestionWithAnswers, itemGuid: Long?, isEnabled: Boolean): SurveyQuestionWidget {
        return SurveyQuestionWidget().apply {
            questionWitAnswers = q
            paddingBottomPx = 0
            this.itemGuid = itemGuid
            paddingTopPx = 0
            enable = isEnabled
            tintColor = getETColor(appContext, R.color.colorPrimary)
        }
    }

    fun basicButtonWidget(): BasicButtonWidget {
        return BasicButtonWidget().apply {
            paddingTopPx = 0
            paddingBottomPx = 0
        }
    }

    /**
     * An explicit subtitle overrides `TextMaker.subtitle(item)`. The icon state is looked up by
     * the item's guid only when `IconStateType.openable2` accepts the icon URL; otherwise it is
     * `DEFAULT`.
     */
    fun listItemWidgetFromPojo(item: ItemFull, parentSection: SectionFull?, subtitle: String? = null, onClick: () -> Unit): ListItemWidgetV2 {
        val v = listItemWidget(item.title, subtitle ?: TextMaker.subtitle(item), parentSection, item.guid)
        v.icon = Icon(item.iconUrl, if (parentSection?.color.isNullOrBlank()) getETColor(appContext, R.color.listItemIconTintColor) else Color.parseColor("#${parentSection?.color}"), state = if (IconStateType.openable2(item.iconUrl)) IconStateType.getStateForItem(item.guid) else IconStateType.DEFAULT)
        v.thumbnailUrl = item.thumbnailPath?.value ?: item.thumbnailUrl

        // For the bubble check below, a null parent section or null controls makes `any` yield
        // null, and `== true` turns that into false. A non-null section then allows
        // `parentSection.guid` to be read. Example: if the section was last read before the item's
        // release time, `before` is true and the bubble shows; if it was read later, no bubble
        // shows.
        v.setOnClickListener(View.OnClickListener { onClick() })
        // Bubble marks items released after the section was last read, if the section has a bubble-count control
        v.showBubble = parentSection?.controls?.any { it.type == ControlType.BUBBLE_COUNT.value } == true
                && item.releaseDate != null
                && item.releaseDate?.let { CityguidePrefsCache.sectionReadAt(parentSection.guid).before(it) } == true

        return v
    }

    /**
     * Mirrors `listItemWidgetFromPojo` but takes its subtitle directly from the section and never
     * sets a bubble.
     */
    fun listItemWidgetFromSection(section: SectionBrief, parentSection: SectionBrief?, onClick: () -> Unit): ListItemWidgetV2 {
        val v = listItemWidget(section.title, section.subtitle, parentSection, section.guid)
        v.icon = Icon(section.iconUrl, if (parentSection?.color.isNullOrBlank()) getETColor(appContext, R.color.listItemIconTintColor) else Color.parseColor("#${parentSection?.color}"), state = if (IconStateType.openable2(section.iconUrl)) IconStateType.getStateForItem(section.guid) else IconStateType.DEFAULT)
        v.thumbnailUrl = section.thumbnailPath?.value ?: section.thumbnailUrl
        v.setOnClickListener(View.OnClickListener { onClick() })
        return v
    }

    /**
     * `id` defaults to -1 when no guid is given. A null title shows as "???" and a null subtitle
     * as empty. The title color follows the parent section's hex color, else `listItemTitleColor`.
     */
    fun listItemWidget(title: String?, subtitle: String?, parentSection: Section?, id: Long = -1): ListItemWidgetV2 {
        return ListItemWidgetV2(id = id).apply {
            titleText = title ?: "???"
            subtitleText = subtitle ?: ""
            titleTextColor = if (parentSection?.color.isNullOrBlank()) getETColor(appContext, R.color.listItemTitleColor) else Color.parseColor("#${parentSection?.color}")
            paddingLeftPx = 0
            paddingRightPx = 0
            paddingTopPx = 0
            paddingBottomPx = 0
        }
    }

    /**
     * Concatenates the app version name, the version code in parentheses, and the database version
     * that `Platform` derives from `updateContentUrl`; the text is placed bottom-centered.
     */
    fun versionWidget(updateContentUrl: String): TextWidget {
        return TextWidget().apply {
            text = "Verze: " + Platform.getAppVersionName() + " (" + Platform.getAppVersionCode() + "), Databáze: " + Platform.getDatabaseVersionName(updateContentUrl)
            textColorRes = R.color.gray_darker
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    fun searchWidget(onTextChanged: (text: String) -> Unit, cursorColor: Int) = SearchWidget().apply {
        this.cursorColor = cursorColor
        this.onTextChanged = onTextChanged
    }

    /**
     * The section color becomes the header's background, and the initial checked state is set
     * after the listener is attached.
     */
    fun fiterHeaderWidget(text: String, sectionColor: Int, checked: Boolean, onSwitch: CompoundButton.OnCheckedChangeListener? = null) = FilterHeaderWidget().apply {
        headerText = text
        onCheckedChanges = onSwitch
        backgroundColor = sectionColor
        this.checked = checked
    }

    /**
     * A true `alert` shows the fixed label "NOVÉ"; otherwise the alert text is empty. The option's
     * icon is tinted with the section color.
     */
    fun fiterRowWidget(sectionGuid: Long, option: Option, text: String, alert: Boolean = false, sectionColor: Int, checked: Boolean, onSwitch: CompoundButton.OnCheckedChangeListener? = null) = FilterRowWidget(sectionGuid, option).apply {
        this.text = text
        this.alertText = if (alert) "NOVÉ" else ""
        this.onCheckedChanges = onSwitch
        tintColor = sectionColor
        this.checked = checked
        icon = Icon(option.iconUrl, sectionColor)
    }

    /**
     * The alert text is always empty here, and the icon is built from the option URL without a
     * tint color. Left padding is 8 dp.
     */
    fun mapBoxMapFilterRowWidget(sectionGuid: Long, option: Option, text: String, alert: Boolean = false, sectionColor: Int, checked: Boolean, onSwitch: CompoundButton.OnCheckedChangeListener? = null) = MapBoxMapFilterRowWidget(sectionGuid, option).apply {
        this.text = text
        this.alertText = ""
        this.onCheckedChanges = onSwitch
        tintColor = sectionColor
        this.checked = checked
        icon = Icon(option.iconUrl)
        paddingLeftPx = 8.dp
    }

    /**
     * Unlike the checkbox variants, no icon is set; the row gets 8 dp left padding and the section
     * color as tint.
     */
    fun mapBoxMapRadioFilterRowWidget(sectionGuid: Long, option: Option, text: String, alert: Boolean = false, sectionColor: Int, checked: Boolean, onSwitch: CompoundButton.OnCheckedChangeListener? = null) = MapboxRadioButtonFilterWidget(sectionGuid, option).apply {
        this.text = text
        this.alertText = ""
        this.onCheckedChanges = onSwitch
        tintColor = sectionColor
        this.checked = checked
        paddingLeftPx = 8.dp
    }

    /**
     * `heightPx = 2` has no `.dp`, so the divider is 2 raw pixels, while `separatorWidget` uses 1
     * dp.
     */
    fun fiterDividerWidget() = SpaceWidget().apply {
        color = R.color.separatorColor
        heightPx = 2
    }

    /**
     * Title and subtitle may be null, and a null listener is passed on as is. The top and bottom
     * padding are 8 dp each.
     */
    fun mapInfoWidget(title: String?, subtitle: String?, onClickListener: View.OnClickListener? = null) = MapInfoWidget().apply {
        this.title = title
        this.subtitle = subtitle
        paddingTopPx = 8.dp
        paddingBottomPx = 8.dp
        setOnClickListener(onClickListener)
    }

    /**
     * Stores the string guid only; no padding or colors are changed.
     */
    fun ratingWidget(guid: String) = RatingWidget().apply {
        this.guid = guid
    }

    /**
     * Hint and text default to empty strings; null input type and IME options are forwarded
     * unchanged to the widget.
     */
    fun getEditTextWidget(hint: String? = "", text: String? = "", inputType: Int? = null, imeOptions: Int? = null, delegate: IEditTextDelegate? = null, validator: ((String) -> Boolean)? = null) = EditTextWidget().apply {
        this.hint = hint
        textValue = text
        paddingBottomPx = 0.dp
        textChangedDelegate = delegate
        this.validator = validator
        inputTypeEditText = inputType
        imeOptionsEditText = imeOptions
    }

    /**
     * The button starts disabled (`enable = false`), so something else must enable it before it
     * can send. A 30 dp radius on a 50 dp height exceeds half the height (25 dp), so both ends are
     * fully rounded. Bottom padding is 24 dp.
     */
    fun getBookingSendButton(onClick: View.OnClickListener): RoundedButtonWidget = RoundedButtonWidget().apply {
        fillColor = getETColor(appContext, R.color.colorPrimary)
        textColorRes = R.color.white
        heightPx = 50.dp
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        roundRadiusPx = 30.0F.dp
        paddingBottomPx = 24.dp
        enable = false
        setOnClickListener(onClick)
        text = "Potvrdit rezervaci"
    }

    /**
     * Sets line spacing to 1.5 times the normal spacing before assigning the text.
     */
    fun textWidgetWithChromeTab(text: String) = TextWidgetWithChromeTab().apply {
        linespacingMultiplier = 1.5f
        this.text = text
    }

    /**
     * Returns a plain `ImageWidget` with library defaults, unlike `detailImageWidget`'s fixed
     * height and zero padding.
     */
    fun imageWidget() = ImageWidget()

    /**
     * A null `itemGuid` becomes -1 for the constructor, while the `itemGuid` property keeps the
     * nullable value. `iconUrl` is replaced only when `pathUrl` is non-null.
     */
    @Deprecated("Vsechno pujde pres resolver")
    fun listButtonWidget(title: String, subtitle: String, itemGuid: Long? = null, icon: Icon?, pathUrl: String?, onClickListener: View.OnClickListener?) = ListItemWidget(itemGuid
            ?: -1).apply {
        paddingRightPx = 0
        paddingLeftPx = 0
        paddingTopPx = 0
        paddingBottomPx = 0
        this.itemGuid = itemGuid
        titleText = title
        subtitleText = subtitle
        this.icon = icon
        pathUrl?.let { iconUrl = it }
        setOnClickListener(onClickListener)
    }

    /**
     * Only the horizontal padding is zeroed; the vertical padding stays at the widget's defaults.
     */
    fun ratingEditWidget() = RatingEditWidget().apply {
        paddingLeftPx = 0
        paddingRightPx = 0
    }

    /**
     * A 23 dp radius is exactly half of the 46 dp height, giving semicircular ends. The button has
     * a white fill, a 1 dp gray outline and gray text in a normal typeface.
     */
    fun roundedButton(text: String, onClick: View.OnClickListener) = RoundedButtonWidget().apply {
        setOnClickListener(onClick)
        this.text = text
        heightPx = 46.dp
        roundRadiusPx = 23.0F.dp
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        strokeWidthPx = 1.dp
        fillColor = EtColorRes(R.color.white)
        textColorRes = R.color.gray_darker
        strokeColorRes = R.color.gray
        typeface = Typeface.NORMAL
    }
}
