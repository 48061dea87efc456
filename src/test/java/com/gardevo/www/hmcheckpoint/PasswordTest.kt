/*
 * Tests three password flows, each ending with a login that uses the new password. requestReset
 * drives the recovery dialog on LoginActivity, checks that an empty name is refused by a toast
 * while the dialog stays open, and returns the link that StubServer recorded.
 * resetThroughTheLinkChangesThePassword resolves that link to OlvideClaveActivity and sets a new
 * password. changeFromTheDrawer walks CambiarClaveFragment through its local checks and the
 * server's answers. Server answers arrive off the main thread, so after each request the test
 * polls with waitUntil until a new AlertDialog appears.
 */
package com.gardevo.www.hmcheckpoint

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.OlvideClaveActivity
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Fragments.CambiarClaveFragment
import com.gardevo.www.hmcheckpoint.TestSupport.login
import com.gardevo.www.hmcheckpoint.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Password jobs: reset request from login, reset through the mailed link, change from the drawer. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @Before
    fun server() = TestSupport.freshServer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The text of the latest dialog's message view, or null when there is no dialog or no such
     * view.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun positive(): Button = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    /** The mailed link for chofer1, asked for from the login screen. */
    private fun requestReset(): String {
        val login = TestSupport.openLogin()
        login.findViewById<TextView>(R.id.txt_recuperar).performClick()
        idle()
        // The asking dialog is kept so that its replacement by the server's answer can be told
        // apart by identity.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        positive().performClick()
        idle()
        assertEquals(login.getString(R.string.lbl_completar_campos), ShadowToast.getTextOfLatestToast())
        assertTrue(ask.isShowing)
        ask.findViewById<EditText>(R.id.editText)!!.setText("chofer1")
        positive().performClick()
        // Waits for an AlertDialog other than the asking one; any other kind of dialog shown in
        // between does not end the wait.
        waitUntil { ShadowDialog.getLatestDialog() !== ask && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Se envio un correo a chofer1@correo.example para restablecer su clave", message())
        // StubServer keeps the link written into the reset mail.
        return StubServer.lastResetLink()
    }

    @Test
    fun resetRequestWritesTheMail() {
        // Only the link's prefix is checked here; the next test opens the whole link.
        assertTrue(requestReset().startsWith("http://app.service.example:8080/CheckPoint/ConfirmarRestauracion.php?o="))
    }

    @Test
    fun resetThroughTheLinkChangesThePassword() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(requestReset()))
        // resolveActivity checks that the manifest routes the link to OlvideClaveActivity, not
        // only that the test can open it.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)
        assertEquals(OlvideClaveActivity::class.java.name, target!!.activityInfo.name)
        val reset = TestSupport.open(link, OlvideClaveActivity::class.java)
        // OlvideClaveActivity shows its dialog as soon as it opens.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.findViewById<EditText>(R.id.edit_nueva)!!.setText("nueva1")
        // "nueva1" and "nueva2" differ, so a toast must refuse them and the same dialog stays open
        // for a second try.
        ask.findViewById<EditText>(R.id.edit_confirmar)!!.setText("nueva2")
        positive().performClick()
        idle()
        assertEquals(reset.getString(R.string.lbl_no_coinciden), ShadowToast.getTextOfLatestToast())
        ask.findViewById<EditText>(R.id.edit_confirmar)!!.setText("nueva1")
        positive().performClick()
        waitUntil { ShadowDialog.getLatestDialog() !== ask && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Su clave fue restablecida", message())
        positive().performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)
        // login returns the intent for the user's home; MainActivity with "nueva1" proves the
        // server stored the new password.
        assertEquals(MainActivity::class.java.name, login("chofer1", "nueva1").component!!.className)
    }

    @Test
    fun changeFromTheDrawer() {
        val main = TestSupport.open(login("chofer1", "chofer123"), MainActivity::class.java)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_cambiar_clave, 0)
        idle()
        // single asserts that exactly one CambiarClaveFragment is attached.
        val view = main.supportFragmentManager.fragments.filterIsInstance<CambiarClaveFragment>().single().view!!
        // Fills all three fields, taps send and idles, so every check below runs on the settled
        // screen.
        fun send(actual: String, nueva: String, confirmar: String) {
            view.findViewById<EditText>(R.id.edt_pass_actual).setText(actual)
            view.findViewById<EditText>(R.id.edt_new_pass).setText(nueva)
            view.findViewById<EditText>(R.id.edt_confirmar_pass).setText(confirmar)
            view.findViewById<Button>(R.id.btn_enviar_clave).performClick()
            idle()
        }
        // Empty new fields are refused locally with a snackbar, before any request is sent.
        send("chofer123", "", "")
        assertTrue(TestSupport.snackbarTexts(main).contains(main.getString(R.string.lbl_completar_campos)))
        send("chofer123", "otra1", "otra2")
        assertTrue(TestSupport.snackbarTexts(main).contains(main.getString(R.string.lbl_no_coinciden)))
        // A wrong current password gets past the local checks, and the server's refusal comes back
        // as a dialog.
        send("mala", "otra1", "otra1")
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("La clave actual es incorrecta", message())
        positive().performClick()
        send("chofer123", "otra1", "otra1")
        // Both conditions are needed because the earlier error dialog can still be the latest
        // dialog until the new answer arrives.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && message() == "Su clave fue cambiada" }
        positive().performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A successful change also logs out: the Usuario table is empty and LoginActivity was
        // started.
        assertEquals(0L, TestSupport.count(Usuario::class.java))
        assertEquals(MainActivity::class.java.name, login("chofer1", "otra1").component!!.className)
    }
}
