/*
 * Rebuilds the profile screen's widget list each time the observed section list changes, though
 * the sections themselves are never read; only the Firebase sign-in state seen through the
 * fragment passed in decides the content. A signed-in user gets an avatar plus fields and buttons
 * chosen by c.profileShowTypes, while a signed-out user gets a fixed prompt with a login button.
 * Each branch builds a fresh model and hands it whole to the fragment's adapter, replacing what
 * was shown before.
 */
package cz.jalmevel.cityguide.fragment

import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer

import com.google.firebase.auth.UserProfileChangeRequest

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.CircleImageWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

internal class ProfileDataObserver<T>(
    val verified: ProfileFragmentEmailNotVerified,
) : Observer<List<SectionBrief>> {
    override fun onChanged(sections: List<SectionBrief>) {
        // Sign-in state is read at call time, so the screen reflects whoever is signed in when the
        // section list last changed.
        if (verified.auth.currentUser != null) {
            verified.auth.currentUser?.photoUrl

            val model = MyDynamicWidgetListModel()

            val profileImage = CircleImageWidget().apply {
                // Uses the account photo when Firebase has one, otherwise the bundled profil
                // drawable.
                if (verified.auth.currentUser?.photoUrl != null) {
                    url = verified.auth.currentUser?.photoUrl?.toString() ?: ""
                } else {
                    drawableRes = R.drawable.profil
                }

                scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                heightPx = 100.getDp
                paddingTopPx = 40.getDp
            }

            model.add(
                profileImage
            )

            // Built even when the name field is hidden, because the save button below reads its
            // textValue at click time; it starts with the current display name or empty text.
            val nameEtw = W.getEditTextWidget(
                "Vaše jméno",
                verified.auth.currentUser?.displayName ?: ""
            )

            // A null profileShowTypes makes ?.any yield null, which is not true, so a missing list
            // hides the field exactly like a list without "name".
            if (c.profileShowTypes?.any {
                it == "name"
            } == true) {
                model.add(
                    nameEtw
                )

            }

            if (c.profileShowTypes?.any {
                it == "email"
            } == true) {
                // Shown read-only: the email is displayed, but this screen offers no way to change
                // it.
                val editTextWidget =
                W.getEditTextWidget(
                    "Email",
                    verified.auth.currentUser?.email?: ""
                )
                    .apply {
                    editable = false
                }
                model.add(
                    editTextWidget
                )
            }

            // Save shares the "name" check with the field, so it appears only when there is a
            // visible name to submit. Example: with profileShowTypes = ["email"] the screen shows
            // the avatar, the read-only email and logout, but no name field and no save button.
            if (c.profileShowTypes?.any {
                    it == "name"
                } == true) {
                val saveButton = RoundedButtonWidget().apply {
                    fillColor = verified.context?.getETColor(R.color.white)
                    strokeColorRes = R.color.colorPrimary
                    strokeWidthPx = 1.getDp
                    textColorRes = R.color.colorPrimary

                    heightPx = 50.getDp
                    widthPx = -1
                    roundRadiusPx = 30f.getDp

                    paddingBottomPx = 24.getDp

                    setOnClickListener(View.OnClickListener {
                        // Only the display name is changed, taken from whatever the field holds at
                        // the moment of the tap; completion is reported to
                        // UpdateProfileCompleteListener.
                        val profileUpdates = UserProfileChangeRequest.Builder()
                            .setDisplayName(nameEtw.textValue)
                            .build()

                        // If the user signed out after the list was built, currentUser is null and
                        // the ?. chain skips the update without any message.
                        verified.auth.currentUser?.updateProfile(profileUpdates)
                            ?.addOnCompleteListener(
                                UpdateProfileCompleteListener
                            )
                    })

                    text = "Uložit"
                }

                model.add(
                    saveButton
                )

            }


            // Logout appears whenever any show type is listed, even one that is neither "name" nor
            // "email"; a null or empty list hides it.
            if (c.profileShowTypes?.isNotEmpty() == true) {
                val button = RoundedButtonWidget().apply {
                    fillColor = verified.context?.getETColor(R.color.colorPrimary)
                    textColorRes = R.color.white

                    heightPx = 50.getDp
                    widthPx = -1
                    roundRadiusPx = 30f.getDp

                    paddingBottomPx = 24.getDp

                    setOnClickListener(
                        LogoutClickListener(
                            this@ProfileDataObserver
                        )
                    )

                    text = "Odhlásit se"
                }

                model.add(
                    button
                )

            }

            // When the adapter is null the rebuilt model is discarded; the next change rebuilds it
            // again.
            verified.w.adapter?.updateData(model)
        } else {
            // The signed-out layout is fixed and ignores profileShowTypes entirely.
            val model = MyDynamicWidgetListModel()

            model.add(
                ImageWidget().apply {
                    drawableRes = R.drawable.profile_add
                    scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                    heightPx = 100.getDp
                    paddingTopPx = 40.getDp
                }
            )

            model.add(
                TextWidget().apply {
                    text = "Váš profil"
                    gravity = Gravity.CENTER
                    textSizePx = 32f.getDp
                }
            )

            model.add(
                TextWidget().apply {
                    gravity = Gravity.CENTER
                    textColorRes = R.color.subtitleText
                    text = this@ProfileDataObserver.verified.getString(R.string.profile_subtitle_text)
                }
            )

            model.add(
                SpaceWidget().apply {
                    heightPx = 60.getDp
                }
            )

            model.add(
                RoundedButtonWidget().apply {
                    fillColor = verified.context?.getETColor(R.color.white)
                    textColorRes = R.color.colorPrimary

                    strokeColorRes = R.color.colorPrimary

                    heightPx = 50.getDp
                    widthPx = -1
                    strokeWidthPx = 1.getDp
                    roundRadiusPx = 30f.getDp

                    paddingBottomPx = 24.getDp

                    setOnClickListener(
                        LoginClickListener(
                            this@ProfileDataObserver
                        )
                    )

                    text = "Přihlásit se"
                }
            )

            verified.w.adapter?.updateData(model)
        }
    }
}
