package com.gardevo.www.hmcheckpoint

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Utils.Utils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Shared by the job tests: the stub server, waiting for answers, and logging in as a user does. */
object TestSupport {

    /** Starts the stub server (once per JVM) with its seed data as new. */
    fun freshServer() {
        StubServer.start()
        StubServer.reset()
    }

    /** Runs the main looper until [done] holds; answers come from OkHttp's threads. */
    fun waitUntil(timeoutMs: Long = 60000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun setPermissionPrefs(location: Boolean, camera: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        Utils.instance.setPreferenceLocation(app, location)
        Utils.instance.setPreferenceCamera(app, camera)
    }

    /** Types user and password into LoginActivity and taps "Ingresar"; returns the screen it opens. */
    fun login(usuario: String, clave: String, permissions: Boolean = true): Intent {
        setPermissionPrefs(permissions, permissions)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }  // the country lookup
        login.findViewById<EditText>(R.id.edtUsuario).setText(usuario)
        login.findViewById<EditText>(R.id.edtContrasenia).setText(clave)
        login.ingresarAction(login.findViewById(R.id.edtContrasenia))
        var next: Intent? = null
        waitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        return next!!
    }

    /** Opens the screen an intent names, as Android would. */
    fun <T : Activity> open(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get()
}
