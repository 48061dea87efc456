/*
 * Drives the completed-deliveries screen of a logged-in driver's MainActivity through its
 * navigation drawer and checks the client names the list shows. The first test loads the list and
 * selects the same drawer item again. It then posts a Registrar form straight to the stub server
 * and presses refresh, after which a fourth client should appear. The second test switches screens
 * while holding the StubServer class monitor, so the answer for completed deliveries is stored
 * only after its list has been replaced by the assigned list.
 */
package com.gardevo.www.hmcheckpoint

import android.os.Looper
import android.support.design.widget.NavigationView
import android.widget.ImageButton
import com.gardevo.www.hmcheckpoint.Entities.DespachosRealizados
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Completed deliveries, from MainActivity's drawer. */
@RunWith(RobolectricTestRunner::class)
class DespachoRealizadosTest {

    /**
     * The row counts asserted below (three, then four, then six) depend on the state freshServer
     * sets up before each test.
     */
    @Before
    fun server() = TestSupport.freshServer()

    @Test
    fun completedDeliveriesLoadFromServerAndRefreshShowsANewOne() {
        val main = driverMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_despachos_realizados, 0)
        // The load runs off the main thread, so the test polls until rows appear instead of idling
        // the looper once.
        TestSupport.waitUntil { clientesEnLista(main).isNotEmpty() }
        assertEquals(setOf("BODEGA SANTA ROSA", "MINIMARKET LOS OLIVOS", "BODEGA DON LUCHO"), clientesEnLista(main).toSet())
        // choosing the screen already shown keeps it
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_despachos_realizados, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // If selecting the item again had reloaded and appended rows, this count would be above
        // three.
        assertEquals(3, clientesEnLista(main).size)

        // the delivery of "MINIMARKET EL SOL" reaches the server (as Registrar does), then the driver refreshes
        val registrar = FormBody.Builder().add("usuario", "chofer1").add("clave", "chofer123").add("idDespacho", "9002").add("Motivo", "1").build()
        // Uses its own OkHttpClient and closes the response at once, because only the change on
        // the server matters here.
        OkHttpClient().newCall(Request.Builder().url("http://app.example:8080/service/v1/Registrar").post(registrar).build()).execute().close()
        main.findViewById<ImageButton>(R.id.refresh_global).performClick()
        // Four is the three earlier rows plus the newly registered one.
        TestSupport.waitUntil { clientesEnLista(main).size == 4 }
        assertTrue("MINIMARKET EL SOL" in clientesEnLista(main))
    }

    @Test
    fun leavingBeforeTheAnswerArrives() {
        val main = driverMain()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Holding this monitor across both drawer taps delays the reply until the second screen is
        // shown, as long as the stub server takes the same lock to answer.
        synchronized(StubServer::class.java) {
            menu.performIdentifierAction(R.id.nav_despachos_realizados, 0)
            shadowOf(Looper.getMainLooper()).idle()
            menu.performIdentifierAction(R.id.nav_despacho_asignados, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // the answer is stored, and the list it was for is gone
        TestSupport.waitUntil { TestSupport.count(DespachosRealizados::class.java) > 0 }
        // Six rows is the assigned list, so the late answer must not have been drawn over it.
        assertEquals(6, clientesEnLista(main).size)
    }
}
