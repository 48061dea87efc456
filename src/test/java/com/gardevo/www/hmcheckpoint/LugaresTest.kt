/*
 * Tests a field agent's places screens against the server that TestSupport.freshServer prepares:
 * the list, the map and the new/edit form. Every flow logs in as agente1, waits until the
 * "tipo_ubicacion" pref is filled, then taps a client in VisitaPrevia. From there it follows each
 * started intent with TestSupport.open into LugaresVisitaPrevia, MapsActivity or FormActivity.
 * When the form binds ServiceCoordenadas, it receives the binder of the one service controller
 * this test instance holds. Fixes are injected through the shadow LocationManager. A save is
 * checked by opening the VisitaPrevia that the form starts and polling its adapter until the
 * server's list carries the new name.
 */
package com.gardevo.www.hmcheckpoint

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.FormActivity
import com.gardevo.www.hmcheckpoint.Activities.LugaresVisitaPrevia
import com.gardevo.www.hmcheckpoint.Activities.MapsActivity
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Service.ServiceCoordenadas
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** A client's places: the list, the map, and the new/edit place form with its coordinates. */
@RunWith(RobolectricTestRunner::class)
class LugaresTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The controller is built but not created here; only coordinateTickRunsOnTheUiThread calls
     * create and destroy on it, while setUp uses only its binder.
     */
    private val servicio = Robolectric.buildService(ServiceCoordenadas::class.java)

    @Before
    fun setUp() {
        TestSupport.freshServer()
        // Fine location is granted before any screen opens, so no test runs into a permission
        // refusal before the fixes from fix are taken.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The form binds ServiceCoordenadas; Android hands it the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ServiceCoordenadas::class.java), servicio.get().onBind(null))
    }

    /**
     * Runs everything queued on Robolectric's main looper, such as posted UI updates and map
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A RecyclerView creates its rows only after measure and layout; the 1080 by 5000 box is tall
     * enough that every row these tests tap exists as a child.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 5000)
        return rv
    }

    /** Logs in as the agent and taps the client at [pos]; returns its places screen. */
    private fun lugaresDe(pos: Int): LugaresVisitaPrevia {
        val screen = TestSupport.open(TestSupport.login("agente1", "agente123"), VisitaPrevia::class.java)
        val prefs = app.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        // Polls until the location types are cached as a non-empty string in prefs, so the screens
        // opened next can read them.
        TestSupport.waitUntil { prefs.getString("tipo_ubicacion", "") != "" }
        laidOut(screen.findViewById(R.id.rvClientes)).getChildAt(pos).performClick()
        // The row click started LugaresVisitaPrevia; that intent is now brought up as a real
        // activity.
        return TestSupport.open(shadowOf(screen).nextStartedActivity, LugaresVisitaPrevia::class.java)
    }

    private fun nextOf(form: FormActivity): Intent {
        var next: Intent? = null
        // The form starts its next screen only after the server answers on another thread, so the
        // test polls instead of reading once.
        TestSupport.waitUntil { next = shadowOf(form).nextStartedActivity; next != null }
        return next!!
    }

    /** The place [posLugar] of client [posCliente] in the list VisitaPrevia gets from the server after the form. */
    private fun lugarListado(form: FormActivity, posCliente: Int, posLugar: Int, nombre: String): Ubicaciones {
        val list = TestSupport.open(nextOf(form), VisitaPrevia::class.java)
        // VisitaPrevia fills its adapter from the server, so the test polls; getOrNull avoids an
        // index error while the list is still short or old.
        TestSupport.waitUntil { list.adapter.Clientes[posCliente].ubicaciones.getOrNull(posLugar)?.nombre == nombre }
        return list.adapter.Clientes[posCliente].ubicaciones[posLugar]
    }

    private fun fix(lat: Double, lon: Double) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both providers get the same fix, stamped with the current time, so the form sees it
        // whichever provider it listens to.
        for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
            shadowOf(lm).simulateLocation(Location(provider).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
        }
        idle()
    }

    private fun editForm(lugar: Int): FormActivity {
        val lugares = lugaresDe(0)
        laidOut(lugares.findViewById(R.id.rvLugares)).getChildAt(lugar).findViewById<View>(R.id.editarIv).performClick()
        val intent = shadowOf(lugares).nextStartedActivity
        assertEquals(3, intent.getIntExtra("tipo", -1))
        return TestSupport.open(intent, FormActivity::class.java).also { idle() }
    }

    private fun newPlaceForm(): FormActivity {
        // Client 2 is the one with no places, as ServiceCallsTest shows with its counts 2, 1, 0,
        // so a new place becomes that client's place 0.
        val lugares = lugaresDe(2)
        lugares.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(lugares).nextStartedActivity
        assertEquals(2, intent.getIntExtra("tipo", -1))
        return TestSupport.open(intent, FormActivity::class.java).also { idle() }
    }

    private fun save(form: FormActivity, nombre: String, direccion: String? = null) {
        form.findViewById<EditText>(R.id.nombreUbicacionet).setText(nombre)
        // The address is typed only when one is given, so an edit keeps the address the form
        // loaded.
        if (direccion != null) form.findViewById<EditText>(R.id.direccionet).setText(direccion)
        form.findViewById<Button>(R.id.ingresarBtn).performClick()
    }

    @Test
    fun placesAreListedAndOpenTheMap() {
        val lugares = lugaresDe(0)
        val rv = laidOut(lugares.findViewById(R.id.rvLugares))
        assertEquals(listOf("Local principal", "Almacen"), (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.calleTv).text.toString() })
        rv.getChildAt(1).performClick()
        val maps = TestSupport.open(shadowOf(lugares).nextStartedActivity, MapsActivity::class.java)
        var marker: LatLng? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { marker = it.markers.single().position }
        idle()
        // The marker sits at the second place, Almacen, at -11.9901 and -77.0668, checked within
        // 1e-9.
        assertEquals(-11.9901, marker!!.latitude, 1e-9)
        assertEquals(-77.0668, marker!!.longitude, 1e-9)
    }

    @Test
    fun aPlacesMapIsFetchedOffTheUiThread() {
        val screen = TestSupport.open(TestSupport.login("agente1", "agente123"), VisitaPrevia::class.java)
        laidOut(screen.findViewById(R.id.rvClientes)).getChildAt(0).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        val cliente = intent.getSerializableExtra("cliente") as ClienteVisitaPrevia
        // The first place's static map is pointed at the /mapa path, whose answer is given through
        // TestSupport.answering together with the latch.
        cliente.ubicaciones[0].staticUrl = "http://app.example:8080/mapa"
        intent.putExtra("cliente", cliente)
        val hold = CountDownLatch(1)
        // The latch is counted down only after the loading check, so the row is seen while the
        // image is still outstanding.
        TestSupport.answering("/mapa", "mapa", hold) {
            val row = laidOut(TestSupport.open(intent, LugaresVisitaPrevia::class.java).findViewById(R.id.rvLugares)).getChildAt(0)
            // the list is up while the map is still on its way
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.mapaPb).visibility)
            hold.countDown()
            // Once the latch is released, the test polls until the image is shown; the progress
            // bar must then be gone.
            TestSupport.waitUntil { row.findViewById<View>(R.id.mapaIv).visibility == View.VISIBLE }
            assertEquals(View.GONE, row.findViewById<View>(R.id.mapaPb).visibility)
        }
    }

    @Test
    fun newPlaceTakesTheFixAndIsListed() {
        val form = newPlaceForm()
        fix(-12.0464, -77.0428)
        // The form shows the fix as "latitude,longitude" text.
        assertEquals("-12.0464,-77.0428", form.findViewById<TextView>(R.id.coordenadas).text.toString())
        save(form, "Tienda Centro", "Jr. Lampa 500")
        val lugar = lugarListado(form, 2, 0, "Tienda Centro")
        assertEquals(-12.0464, lugar.latitud, 1e-9)
        assertEquals(-77.0428, lugar.longitud, 1e-9)
    }

    @Test
    fun coordinateTickRunsOnTheUiThread() {
        val form = newPlaceForm()
        // Its thread ticks at once, then sleeps 30 s (at once, on Robolectric's clock): stop it
        // after the first tick, then let the main thread run what the tick handed it.
        val t0 = SystemClock.uptimeMillis()
        // create starts the service's ticking thread.
        servicio.create()
        val end = System.currentTimeMillis() + 5000
        // A change in uptime shows that the thread has reached its sleep after the first tick; the
        // 5000 ms wall-clock limit bounds the loop if it never does.
        while (SystemClock.uptimeMillis() == t0 && System.currentTimeMillis() < end) Thread.sleep(1)
        servicio.destroy()
        idle()
        // No fix was injected in this test, so the tick reports the failure text.
        assertEquals("No se ha podido obtener las coordenadas", form.findViewById<TextView>(R.id.textcoordenadas).text.toString())
    }

    @Test
    fun editPlaceShowsItsTypeAndKeepsItsCoordinates() {
        val form = editForm(1)
        assertEquals("Almacen", form.findViewById<EditText>(R.id.nombreUbicacionet).text.toString())
        assertEquals(1, form.findViewById<Spinner>(R.id.spinnerTipoUbicacion).selectedItemPosition)
        assertEquals("Almacen", form.findViewById<TextView>(R.id.textcopiaTv).text.toString())
        save(form, "Almacen central")
        val lugar = lugarListado(form, 0, 1, "Almacen central")
        assertEquals(2, lugar.tipoUbicacion)
        // Without the checkbox, the edit keeps the place's stored latitude, -11.9901.
        assertEquals(-11.9901, lugar.latitud, 1e-9)
    }

    @Test
    fun editPlaceWithNewCoordinatesSendsThem() {
        val form = editForm(0)
        // Ticking the checkbox lets the edit take the new fix instead of the stored coordinates.
        form.findViewById<CheckBox>(R.id.checkBoxCoordinates).performClick()
        fix(-12.1, -77.03)
        save(form, "Local nuevo")
        val lugar = lugarListado(form, 0, 0, "Local nuevo")
        assertEquals(-12.1, lugar.latitud, 1e-9)
        assertEquals(-77.03, lugar.longitud, 1e-9)
    }
}
