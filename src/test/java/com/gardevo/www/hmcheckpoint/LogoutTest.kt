/*
 * Robolectric tests that log out from three home screens and check both answers of the
 * confirmation dialog: the driver's MainActivity, the field agent's VisitaPrevia and the
 * supervisor's SupervisorMainNewVersion. Each test logs in through TestSupport.login and opens the
 * screen that login leads to. It then hands logsOut a lambda that fires that screen's own logout
 * action. logsOut makes that action twice, first answering "No" and then "Si", and judges the
 * result through TestSupport.count, the CheckPointApplication flags and the started activities.
 */
package com.gardevo.www.hmcheckpoint

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMainNewVersion
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.Clientes
import com.gardevo.www.hmcheckpoint.Entities.Country
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.TestSupport.count
import com.gardevo.www.hmcheckpoint.TestSupport.login
import com.gardevo.www.hmcheckpoint.TestSupport.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logout from the driver's drawer, the field agent's menu and the supervisor's menu: "No" keeps the screen, confirming clears all. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    /**
     * Runs before every test, so each test logs in against a server prepared by
     * TestSupport.freshServer.
     */
    @Before
    fun server() = TestSupport.freshServer()


    /** Asks [ask] twice: "No" keeps the screen and its data, then "Si" clears tables, flags and prefs and opens login. */
    private fun logsOut(screen: Activity, ask: () -> Unit) {
        // Drops the activities started while logging in and opening the screen, so the null check
        // after "No" sees only what the dialog itself started.
        shadowOf(screen).clearNextStartedActivities()
        ask()
        // The dialog is shown through work queued on the main looper; idling runs that work so
        // getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        // One Usuario row, the logged-in user, must still be stored after "No".
        assertEquals(1L, count(Usuario::class.java))

        // Both flags are set true first, so the assertFalse checks at the end prove the logout
        // cleared them rather than passing on values that were already false.
        CheckPointApplication.first = true
        CheckPointApplication.ok = true
        ask()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity returns the first activity started since the clear, and for "Si" it
        // must be the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(true, screen.isFinishing)
        // Each of the five tables must be empty; the table's simple name is the assertion message,
        // so a failure names the table.
        for (table in listOf(Usuario::class.java, Country::class.java, Motivos::class.java, Despachos::class.java, Clientes::class.java)) {
            assertEquals(table.simpleName, 0L, count(table))
        }
        assertFalse(CheckPointApplication.first)
        assertFalse(CheckPointApplication.ok)
    }

    /**
     * The prefs file that the app's screens and services read and write, opened here to check the
     * "usuario" key.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)

    @Test
    fun fromTheDriverDrawer() {
        val main = open(login("chofer1", "chofer123"), MainActivity::class.java)
        // performIdentifierAction runs the drawer item's handler as if it had been tapped.
        logsOut(main) { main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_cerrar_sesion, 0) }
    }

    @Test
    fun fromTheFieldAgentMenu() {
        val visita = open(login("agente1", "agente123"), VisitaPrevia::class.java)
        logsOut(visita) { shadowOf(visita).clickMenuItem(R.id.action_off) }
        assertNull(prefs().getString("usuario", null))
    }

    @Test
    fun fromTheSupervisorMenu() {
        val supervisor = open(login("super1", "super123"), SupervisorMainNewVersion::class.java)
        // "usuario" is stored before logging out, so the null check afterwards shows that the
        // supervisor's logout removes it.
        prefs().edit().putString("usuario", "super1").commit()
        logsOut(supervisor) { shadowOf(supervisor).clickMenuItem(R.id.action_off) }
        assertNull(prefs().getString("usuario", null))
    }
}
