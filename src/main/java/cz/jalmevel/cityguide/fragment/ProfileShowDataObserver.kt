/*
 * Picks one of three profile layouts from the signed-in state of the fragment's auth object and
 * pushes it to the fragment's adapter. The emitted list itself does not shape the layout. A
 * signed-in, verified user gets editable name and street fields. A signed-in but unverified user
 * gets a toast, a one-time verification email tracked by a preferences flag, and two buttons.
 * Anyone else gets an explanation and a login button. The click listeners and the name delegate
 * all receive this observer, so they reach the fragment and preferences through it.
 */
package cz.jalmevel.cityguide.fragment

import android.content.SharedPreferences
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

internal class ProfileShowDataObserver(private val fragment: ProfileFragment,
                                       private val sharedPrefs: SharedPreferences?) : Observer<List<SectionBrief>> {

    /**
     * Each emission rebuilds the whole model, so edits in progress are replaced by freshly built
     * fields.
     */
    override fun onChanged(t: List<SectionBrief>) {
        // Has current account an logged user?
        if (fragment.auth.currentUser != null) {
            // logged user has an e-mail verified?
            if (fragment.auth.currentUser?.isEmailVerified == true) {
                // The verified layout is an image followed by two text fields, and it replaces the
                // adapter's previous data completely.
                fragment.w.adapter?.updateData(
                        MyDynamicWidgetListModel().apply {
                            add(
                                    W.imageWidget().apply {
                                        // The verified layout uses a different drawable from the
                                        // unverified and signed-out layouts, which both use the
                                        // same one.
                                        drawableRes = R.drawable.profil
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        heightPx = getDp(100)
                                        paddingTopPx = getDp(40)
                                    }
                            )
                            // The field starts with the account's display name, or empty if there
                            // is none; changes are handled by ProfileNameDelegate, not stored
                            // here.
                            add(
                                    W.getEditTextWidget(
                                            "Vaše jméno",
                                            fragment.auth.currentUser?.displayName,
                                            delegate = ProfileNameDelegate(this@ProfileShowDataObserver)
                                    )
                            )
                            // The street is read from preferences with an empty default, so a
                            // first run shows an empty field.
                            add(
                                    W.getEditTextWidget(
                                            "Ulice",
                                            sharedPrefs?.getString("cz.jalmevel.STREET", ""),
                                            delegate = object : IEditTextDelegate {
                                                // Every keystroke writes the current text, whatever
                                                // the valid flag says. The apply call saves in the
                                                // background, so the field and the stored value stay
                                                // equal after each change.
                                                override fun afterTextChanged(street: String, valid: Boolean) {
                                                    // With no preferences object the text is neither
                                                    // saved nor restored.
                                                    sharedPrefs?.let {
                                                        with(it.edit()) {
                                                            putString("cz.jalmevel.STREET", street)
                                                            apply()
                                                        }
                                                    }
                                                }
                                            }
                                    )
                            )
                        }
                )
            } else {
                // USER IS LOGGED WITHOUT VERIFIED EMAIL
                fragment.context?.let { Toast.makeText(it, "E-mail není ověřen", Toast.LENGTH_SHORT).show() }
                // The flag limits the automatic email to one send for as long as the flag stays
                // stored. If preferences are null, no email is sent here, but the toast still
                // appears.
                sharedPrefs?.let {
                    if (!it.getBoolean("cz.jalmevel.EMAIL_SENDED", false)) {
                        // The outer branch already found a current user, which is why this line
                        // asserts non-null.
                        fragment.auth.currentUser!!.sendEmailVerification()
                        // The flag is set right after the request is made, without waiting for it
                        // to finish, so a failed send is not retried automatically.
                        sharedPrefs.edit { putBoolean("cz.jalmevel.EMAIL_SENDED", true) }
                    }
                }
                // The unverified layout stacks an image, a title, an explanation, a 60 dp gap and
                // two full-width buttons.
                fragment.w.adapter?.updateData(
                        MyDynamicWidgetListModel().apply {
                            add(
                                    ImageWidget().apply {
                                        drawableRes = R.drawable.profile_add
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        heightPx = getDp(100)
                                        paddingTopPx = getDp(40)
                                    }
                            )
                            add(
                                    TextWidget().apply {
                                        text = "E-mail není ověřen"
                                        gravity = Gravity.CENTER
                                        // The title size is set in pixels, converted from 32 dp,
                                        // so it scales with screen density like the other sizes.
                                        textSizePx = getDp(32.0f)
                                    }
                            )
                            add(
                                    TextWidget().apply {
                                        text = "Prosím zkontrolujte e-mailovou schránku a aktivujte svůj účet."
                                        gravity = Gravity.CENTER
                                        textColorRes = R.color.subtitleText
                                    }
                            )
                            add(
                                    SpaceWidget().apply {
                                        heightPx = getDp(60)
                                    }
                            )
                            add(
                                    RoundedButtonWidget().apply {
                                        text = "Ověřit"
                                        textColorRes = R.color.white
                                        // Without an attached context, the fill color stays null.
                                        fillColor = fragment.context?.let{it.getETColor(R.color.colorPrimary)}
                                        heightPx = getDp(50)
                                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                        roundRadiusPx = getDp(30.0f)
                                        // The first button has no bottom padding, so it sits right
                                        // above the second; only the last button gets the 24 dp
                                        // bottom margin.
                                        paddingBottomPx = 0
                                        // Verifying is delegated to a listener that holds this
                                        // observer; the layout changes only when the observer runs
                                        // again.
                                        setOnClickListener(ProfileVerifyClickListener(this@ProfileShowDataObserver))
                                    }
                            )
                            add(
                                    RoundedButtonWidget().apply {
                                        text = "Poslat aktivační email"
                                        textColorRes = R.color.colorPrimary
                                        // A 1 dp primary-colored outline on a white fill marks
                                        // this as the secondary action, next to the filled verify
                                        // button.
                                        strokeColorRes = R.color.colorPrimary
                                        strokeWidthPx = getDp(1)
                                        fillColor = fragment.context?.let{it.getETColor(R.color.white)}
                                        heightPx = getDp(50)
                                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                        roundRadiusPx = getDp(30.0f)
                                        paddingBottomPx = getDp(24)
                                        // Resending goes through its own listener, separate from
                                        // the one-time automatic send above, so it does not check
                                        // the preferences flag here.
                                        setOnClickListener(ProfileSendEmailClickListener(this@ProfileShowDataObserver))
                                    }
                            )
                        })
            }
        } else {
            // USER IS NOT LOGGED :: SHOW TEXT AND LOGIN BUTTON

            fragment.w.adapter?.updateData(
                    MyDynamicWidgetListModel().apply {
                        add(
                                ImageWidget().apply {
                                    drawableRes = R.drawable.profile_add
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    heightPx = getDp(100)
                                    paddingTopPx = getDp(40)
                                }
                        )
                        add(
                                TextWidget().apply {
                                    text = "Váš profil"
                                    gravity = Gravity.CENTER
                                    textSizePx = getDp(32.0f)
                                }
                        )
                        add(TextWidget().apply {
                            gravity = Gravity.CENTER
                            textColorRes = R.color.subtitleText
                            text = "Po přihlášení pomocí je možné odesílat odpovědi na ankety přímo, bez zadávání e-mailové adresy. Dále je možné zadat do aplikace část obce a odebírat tak pouze místně příslušné notifikace. Další funkce spojené s přihlášením připravujeme. "
                        }
                        )
                        add(
                                SpaceWidget().apply {
                                    heightPx = getDp(60)
                                }
                        )
                        // This layout has one button, so it carries the 24 dp bottom padding
                        // directly.
                        add(
                                RoundedButtonWidget().apply {
                                    text = "Přihlásit se"
                                    textColorRes = R.color.white
                                    fillColor = fragment.context?.let{it.getETColor(R.color.colorPrimary)}
                                    heightPx = getDp(50)
                                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                    roundRadiusPx = getDp(30.0f)
                                    paddingBottomPx = getDp(24)
                                    // Login is handled by a listener that holds this observer;
                                    // this observer redraws only when it next receives a value.
                                    setOnClickListener(ProfileLoginClickListener(this@ProfileShowDataObserver))
                                }
                        )
                    }
            )
        }
    }
}
