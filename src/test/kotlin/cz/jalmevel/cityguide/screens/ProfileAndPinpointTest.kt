/*
 * Robolectric tests of the profile flow and the pinpoint screen. The button helpers wait for a
 * RoundedButtonWidget with a given text and call its click listener with a fresh view. editTexts
 * collects every EditText under a view, depth first. The profile test signs in through the dialog,
 * verifies the e-mail, renames the user through the name field's delegate, and signs out on the
 * account screen. The pinpoint test checks the listed titles and that a later change to the
 * sections does not reopen the coming events' section.
 */
package cz.jalmevel.cityguide.screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.ProfileFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileAndPinpointTest : ScreenTest() {

    private fun BaseDynamicWidgetFragmentV2.button(text: String) =
        waitFor { rows().filterIsInstance<RoundedButtonWidget>().firstOrNull { it.text == text } }

    private fun BaseDynamicWidgetFragmentV2.click(text: String) {
        // A new View is passed, so a listener that reads its view argument receives a non-null
        // one.
        button(text).onClickListener!!.onClick(View(requireContext()))
    }

    /**
     * Children are visited in index order and depth first, so the fields come out in layout order,
     * e-mail before password.
     */
    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }

    @Test
    fun signInVerifyRenameAndSignOut() {
        val auth = FirebaseAuth.getInstance()
        // Signing out before start makes the profile open in its signed-out state.
        auth.signOut()
        val activity = start()
        activity.navigator.navigate("cityguide://profile")
        val profile = waitFor { activity.screen as? ProfileFragment }

        profile.click("Přihlásit se")
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        // The destructuring takes the first two EditTexts; with fewer fields it would throw.
        val (email, password) = dialog.window!!.decorView.editTexts()
        email.setText("eva@example.cz")
        password.setText("tajne")
        confirmDialog()
        // Signed in, the e-mail waits for its verification.
        profile.click("Poslat aktivační email")
        profile.click("Ověřit")
        val name = waitFor { profile.rows().filterIsInstance<EditTextWidget>().firstOrNull { it.hint == "Vaše jméno" } }
        // The delegate is called directly with the new text, and the account's display name must
        // change at once.
        name.textChangedDelegate!!.afterTextChanged("Eva Malá", true)
        assertEquals("Eva Malá", auth.currentUser!!.displayName)

        activity.navigator.navigateToProfileNotVerified()
        val account = waitFor { activity.screen as? ProfileFragmentEmailNotVerified }
        // button() waits for the row, so this line checks that the save button is shown.
        account.button("Uložit")
        account.click("Odhlásit se")
        assertNull(auth.currentUser)
        // After sign-out the screen must offer signing in again.
        account.button("Přihlásit se")
    }

    @Test
    fun pinpointListsLatestNewsAndComingEvents() {
        val activity = start()
        activity.navigator.navigate("cityguide://pinpoint")
        val pinpoint = waitFor { activity.screen as? PinpointFragment }
        pinpoint.awaitTitles(
            "Oprava chodníku v Husově ulici", "Nové kontejnery na tříděný odpad", "Uzavírka náměstí",
            "Koncert na náměstí", "Městský běh"
        )

        // "Zobrazit vše" of the coming events opens their section once, not again when the sections change later.
        pinpoint.rows().filterIsInstance<ListItemWidgetHeader>().single { it.text == "Blížící se akce" }.rightClick!!()
        waitFor { activity.screen as? ListFragmentSimple }
        activity.onBackPressed()
        waitFor { activity.screen as? PinpointFragment }
        // Invalidating the section table notifies that table's observers, as a data change would.
        DB.invalidationTracker.notifyObserversByTableNames("section")
        // The looper is idled 100 times, 10 ms apart, to give any navigation caused by the change
        // time to run before the screen is checked.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(activity.screen is PinpointFragment)
    }
}
