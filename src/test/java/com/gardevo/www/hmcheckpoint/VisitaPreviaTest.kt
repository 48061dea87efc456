/*
 * Tests the field agent's client screen, VisitaPrevia, against the reset stub server after logging
 * in as the agent. The list first shows the feed cached at login, then the server's list. It can
 * be filtered by name and reloaded from the menu or by a pull. A client's places receive the last
 * location fix, and FormActivity adds or edits a client through its category dialog. serverAdds
 * posts a client straight to the stub over HTTP, so a reload shows up as one extra row.
 */
package com.gardevo.www.hmcheckpoint

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.FormActivity
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.MiPunto
import com.gardevo.www.hmcheckpoint.Fragments.CategoriasDialogFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The field agent's clients: the list, search, refresh, and the new/edit client form. */
@RunWith(RobolectricTestRunner::class)
class VisitaPreviaTest {

    @Before
    fun setUp() {
        TestSupport.freshServer()
        // Fine location is granted before any screen starts, so VisitaPrevia can request location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Logs in as the agent and opens the screen the login routes to as VisitaPrevia.
     */
    private fun agente(): VisitaPrevia = TestSupport.open(TestSupport.login("agente1", "agente123"), VisitaPrevia::class.java)

    /** "name | category - places" of each row on screen. */
    private fun rows(screen: VisitaPrevia): List<String> {
        val rv = screen.findViewById<RecyclerView>(R.id.rvClientes)
        // measure(0, 0) passes UNSPECIFIED specs; the 1080 by 5000 layout is tall enough to bind
        // every row.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            // Each row reads "name | category - places", using the text of its category and places
            // views.
            it.findViewById<TextView>(R.id.nombre_cliente_tv).text.toString() + " | " + it.findViewById<TextView>(R.id.lugares_tv).text
        }
    }

    /** A client added on the server by someone else, after this device cached its feed. */
    private fun serverAdds(nombre: String) {
        val body = FormBody.Builder().add("usuario", "agente1").add("clave", "agente123").add("nombre", nombre).build()
        // A separate OkHttp client posts the new client; the answer is closed unread.
        OkHttpClient().newCall(Request.Builder().url("http://app.ruta-ec.example:8080/api/v1/nuevoCliente").post(body).build()).execute().close()
    }

    @Test
    fun clientsShowCachedThenServerListAndFilterByName() {
        val intent = TestSupport.login("agente1", "agente123")
        // The add comes after login, so the cached feed has three clients while the server now has
        // four.
        serverAdds("MARKET NUEVO")
        // The server answers only once the screen is up, showing the feed cached at login.
        val screen = synchronized(StubServer::class.java) {
            // While the lock is held, only the cached feed can be on screen.
            TestSupport.open(intent, VisitaPrevia::class.java).also { assertEquals(3, rows(it).size) }
        }
        // Once the lock is released, the server's answer replaces the list with four rows.
        TestSupport.waitUntil { rows(screen).size == 4 }
        val prefs = screen.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        // The same answers also store the categories and location types in the app's preferences.
        TestSupport.waitUntil { prefs.getString("categorias", "")!!.contains("Ferreteria") && prefs.getString("tipo_ubicacion", "")!!.contains("Oficina") }

        // The first menu click opens the search box; "poll" leaves only one row.
        shadowOf(screen).clickMenuItem(R.id.search)
        screen.findViewById<EditText>(R.id.buscatext).setText("poll")
        assertEquals(listOf("POLLERIA EL DORADO | 2 - 1 Lugares"), rows(screen))
        // A second click closes the search and shows all four rows again.
        shadowOf(screen).clickMenuItem(R.id.search)
        assertEquals(4, rows(screen).size)
    }

    @Test
    fun refreshFromMenuAndByPull() {
        val screen = agente()
        // Waiting for the first load to end keeps it from racing the menu refresh below.
        TestSupport.waitUntil { screen.pbclientes!!.visibility == View.GONE }  // the list of the first answer
        serverAdds("MARKET NUEVO")
        shadowOf(screen).clickMenuItem(R.id.action_refresh)
        TestSupport.waitUntil { rows(screen).size == 4 }

        serverAdds("MARKET OTRO")
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val t = SystemClock.uptimeMillis()
        // Down at y 10, then moves to 60 and 900, drag far past the refresh trigger before the
        // release.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        assertTrue(swipe.isRefreshing)
        // Robolectric draws no frames, so the spinner's animation never ends; hand on its end as
        // the layout does, to the listener the screen registered.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Five rows are the three seeded clients plus the two added here.
        TestSupport.waitUntil { rows(screen).size == 5 && !swipe.isRefreshing }
    }

    @Test
    fun aClientsPlacesGetTheLastFixAndLeavingStopsTheUpdates() {
        val controller = Robolectric.buildActivity(VisitaPrevia::class.java, TestSupport.login("agente1", "agente123")).setup()
        val screen = controller.get()
        val locations = shadowOf(screen.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The simulated network fix reaches the screen's listener when the looper idles.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = -12.05; longitude = -77.04; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
        rows(screen)
        // Tapping the first client starts an activity whose MiPunto extra carries the fix's
        // coordinates.
        screen.findViewById<RecyclerView>(R.id.rvClientes).getChildAt(0).performClick()
        val punto = shadowOf(screen).nextStartedActivity.getSerializableExtra("punto") as MiPunto
        assertEquals(-12.05 to -77.04, punto.lat to punto.long)

        controller.pause().stop().destroy()
        // Destroying the screen must remove every location listener it registered.
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }

    private fun openDialog(form: FormActivity): CategoriasDialogFragment {
        // The button shows the dialog through the platform fragment manager, not the support one,
        // so it is looked up there by tag.
        form.findViewById<Button>(R.id.ingresarBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return form.fragmentManager.findFragmentByTag("CategoriasDialogFragment") as CategoriasDialogFragment
    }

    @Test
    fun newClientIsSentWithItsCategoryAndListed() {
        val screen = agente()
        screen.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        // A new client opens the form with tipo 0; an edit uses 1.
        assertEquals(0, intent.getIntExtra("tipo", -1))
        val form = TestSupport.open(intent, FormActivity::class.java)
        form.findViewById<EditText>(R.id.nombreClienteet).setText("FARMACIA LUZ")
        form.findViewById<EditText>(R.id.identificacionet).setText("47111222")
        val dialog = openDialog(form)
        // Spinner position 1 is the category that the list later shows as "2".
        dialog.spCategoria!!.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getDialog().findViewById<Button>(R.id.ingresarBtn).performClick()
        var next: Intent? = null
        TestSupport.waitUntil { next = shadowOf(form).nextStartedActivity; next != null }
        // Sending finishes the form and starts the client list, which then shows the new client
        // with no places.
        assertTrue(form.isFinishing)
        val list = TestSupport.open(next!!, VisitaPrevia::class.java)
        TestSupport.waitUntil { rows(list).contains("FARMACIA LUZ | 2 - 0 Lugares") }
    }

    @Test
    fun cancellingTheCategoryDialogClosesTheForm() {
        val screen = agente()
        screen.findViewById<View>(R.id.fab).performClick()
        val form = TestSupport.open(shadowOf(screen).nextStartedActivity, FormActivity::class.java)
        form.findViewById<EditText>(R.id.nombreClienteet).setText("FARMACIA LUZ")
        // Backing out of the category dialog closes the form without starting any other screen.
        openDialog(form).getDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(form.isFinishing)
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun editClientSendsItsId() {
        val screen = agente()
        rows(screen)
        // The edit icon in the second row opens the form for that client.
        screen.findViewById<RecyclerView>(R.id.rvClientes).getChildAt(1).findViewById<View>(R.id.editariv).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(1, intent.getIntExtra("tipo", -1))
        val form = TestSupport.open(intent, FormActivity::class.java)
        val nombre = form.findViewById<EditText>(R.id.nombreClienteet)
        assertEquals("POLLERIA EL DORADO", nombre.text.toString())
        nombre.setText("POLLERIA EL DORADO II")
        openDialog(form).getDialog().findViewById<Button>(R.id.ingresarBtn).performClick()
        var next: Intent? = null
        TestSupport.waitUntil { next = shadowOf(form).nextStartedActivity; next != null }
        val list = TestSupport.open(next!!, VisitaPrevia::class.java)
        TestSupport.waitUntil { rows(list).any { it.startsWith("POLLERIA EL DORADO II |") } }
        // The edit renamed a client instead of adding one: there are still three rows.
        assertEquals(3, rows(list).size)
    }
}
