/*
 * Exercises AndroidLocationServices on its own. The first test saves a user and a pending
 * Despachos row, then waits for the created service to mark the row sent. The second test feeds
 * the service fixes through the shadow LocationManager and reads them back from
 * CheckPointApplication.lat and lon. It then fires the alarm from the shadow AlarmManager by hand
 * and checks that destroy leaves no location listener registered.
 */
package com.gardevo.www.hmcheckpoint

import android.Manifest
import android.app.AlarmManager
import android.app.Service
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.ProviderService.AndroidLocationServices
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AndroidLocationServices, as MainActivity starts it for a driver. */
@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    /**
     * Initialised when each test instance is built, after Robolectric has set up that test's
     * application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() = TestSupport.freshServer()

    @Test
    fun resendsPendingDeliveryAndMarksItSent() {
        // A stored user is saved before the service starts, since the Registrar form carries
        // usuario and clave.
        DataBaseHelper.instance.saveUsuario(Usuario().apply { usuario = "chofer1"; clave = "chofer123" },
            CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
        val dao: Dao<Despachos, Int> = CheckPointApplication.databaseHelper.getDao(Despachos::class.java)
        // estadoEnvio 1 is the pending state that the test waits to see turn into 2.
        val pendiente = Despachos().apply { idDespacho = 9002; secuencial = 2; idMotivo = 1; estadoEnvio = 1 }
        DataBaseHelper.instance.saveDespacho(pendiente, dao)
        val service = Robolectric.buildService(AndroidLocationServices::class.java).create()
        // the first request of a test JVM can take long on a loaded machine
        TestSupport.waitUntil { dao.queryForId(pendiente.id).estadoEnvio == 2 }
        // Destroying the service after the wait leaves no running instance behind.
        service.destroy()
    }

    /**
     * Each fix carries the current time as its timestamp.
     */
    private fun fix(provider: String, lat: Double, lon: Double) = Location(provider).apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }

    @Test
    fun locationFixesReachTheApplicationAndTheAlarmKeepsItRunning() {
        // Fine location permission is granted before the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // the last network fix is read at start
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -12.05, -77.04))
        val service = Robolectric.buildService(AndroidLocationServices::class.java).create()
        // Read during create, from the network fix given before it.
        assertEquals(-12.05 to -77.04, CheckPointApplication.lat to CheckPointApplication.lon)
        // a later GPS fix reaches the GPS listener
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, -12.06, -77.03))
        // Idling the main looper delivers the GPS fix to the service's listener.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-12.06 to -77.03, CheckPointApplication.lat to CheckPointApplication.lon)

        // the repeating alarm reaches AlarmBroadcast, which starts the service again
        shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AndroidLocationServices::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // restarted by the system after its process died, it gets no intent
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2))
        service.destroy()
        // After destroy, the shadow manager has no listener left.
        assertEquals(emptyList<LocationListener>(), locations.locationUpdateListeners)
    }
}
