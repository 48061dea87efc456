/*
 * Checks where SplashActivity sends the app once its delayed routing has run. Each test optionally
 * stores a user with a given category, writes the permission preferences, builds the splash
 * screen, advances the main looper by 1.5 s and reads the activity it started. Categories 1, 3 and
 * 5 lead to three different home screens, no stored user leads to login, and category 1 with the
 * location preference off leads to the permission screen.
 */
package com.gardevo.www.hmcheckpoint

import android.os.Looper
import com.gardevo.www.hmcheckpoint.Activities.LocationPermissionActivity
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.SplashActivity
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMainNewVersion
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher routes by the stored user and the permission prefs after its 1.5 s. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Returns the class name of the activity the splash screen starts; a null categoria skips the
     * save, so routing finds no stored user.
     */
    private fun routeOf(categoria: Int?, location: Boolean = true): String {
        val app = RuntimeEnvironment.getApplication()
        if (categoria != null) {
            DataBaseHelper.instance.saveUsuario(Usuario().apply { usuario = "user"; categoriaUsuario = categoria },
                CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
        }
        // Both preferences are written on every call and camera is always true, so only the
        // location flag varies between cases.
        Utils.instance.setPreferenceLocation(app, location)
        Utils.instance.setPreferenceCamera(app, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idleFor moves the looper's fake clock forward 1.5 s so the splash screen's delayed task
        // runs; a plain idle() would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // If nothing was started, nextStartedActivity is null and this line throws, failing the
        // test.
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun noStoredUserGoesToLogin() = assertEquals(LoginActivity::class.java.name, routeOf(null))

    @Test
    fun driverGoesToMain() = assertEquals(MainActivity::class.java.name, routeOf(1))

    @Test
    fun supervisorGoesToSupervisorScreen() = assertEquals(SupervisorMainNewVersion::class.java.name, routeOf(3))

    @Test
    fun fieldAgentGoesToVisitaPrevia() = assertEquals(VisitaPrevia::class.java.name, routeOf(5))

    @Test
    fun withoutLocationPrefAsksForIt() = assertEquals(LocationPermissionActivity::class.java.name, routeOf(1, location = false))
}
