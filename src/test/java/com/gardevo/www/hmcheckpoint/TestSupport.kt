package com.gardevo.www.hmcheckpoint

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Utils.Utils
import com.j256.ormlite.dao.Dao
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Shared by the job tests: the stub server, waiting for answers, and logging in as a user does. */
object TestSupport {

    /** Starts the stub server (once per JVM) with its seed data as new. */
    fun freshServer() {
        StubServer.start()
        StubServer.reset()
    }

    /** A page such as a proxy or portal serves with status 200 where JSON was expected. */
    const val PROXY_PAGE = "<html><body>Proxy</body></html>"

    /**
     * While [block] runs, [path] on port 8080 answers 200 with [body] in place of the stub's own
     * answer, once [hold] is counted down (or 10 s have passed).
     */
    fun <T> answering(path: String, body: String, hold: CountDownLatch = CountDownLatch(0), block: () -> T): T {
        val server = StubServer::class.java.getDeclaredField("server8080").apply { isAccessible = true }.get(null) as HttpServer
        server.createContext(path) { ex ->
            hold.await(10, TimeUnit.SECONDS)
            val bytes = body.toByteArray()
            ex.responseHeaders.set("Content-Type", "text/plain; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        try {
            return block()
        } finally {
            server.removeContext(path)
        }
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
        val login = openLogin(permissions)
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

    /** Opens LoginActivity with both permission prefs set or unset, once its country lookup is over. */
    fun openLogin(permissions: Boolean = true): LoginActivity {
        setPermissionPrefs(permissions, permissions)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        return login
    }

    /** The texts of the snackbars (BaseActivity/BaseFragment.showToast) now in the screen. */
    fun snackbarTexts(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (view.id == android.support.design.R.id.snackbar_text) found.add((view as TextView).text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** Rows in an entity's table. */
    @Suppress("UNCHECKED_CAST")
    fun count(type: Class<*>): Long =
        CheckPointApplication.databaseHelper.getDao<Dao<Any, Int>, Any>(type as Class<Any>).countOf()
}
