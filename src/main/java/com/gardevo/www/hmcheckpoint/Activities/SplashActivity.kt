/*
 * Splash screen that waits 1500 ms after each resume, then reads the stored users and sends the
 * app either to login or toward the home screens. The runnable looks only at the first stored
 * user: a nonempty usuario leads to goHome, while a null or empty list, an empty name or any
 * exception leads to goLogin. goHome first checks the saved location and camera permission
 * preferences, then picks a screen by categoriaUsuario. Every route starts one activity and
 * finishes this one. Posting and removing the runnable in onResume, onStop and onDestroy decides
 * whether the routing runs at all.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.Utils

class SplashActivity : BaseActivity() {

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity (the
     * main thread), and the runnable's startActivity calls run on the UI thread.
     */
    val handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        addLyout(R.layout.activity_splash)
        // The version label is fixed text here and is not read from the package info.
        findViewById<TextView>(R.id.txt_version).text = "v1.1.8"
    }

    /**
     * Any exception from the database lookup is logged and sends the user to login, so the splash
     * never stays on screen without a route.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            try {
                if (DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null) {
                    val usuarios = DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(
                            Usuario::class.java))

                    if (usuarios != null && usuarios.size > 0) {
                        // Only the first row decides the route; any other stored users are
                        // ignored.
                        val usuario = usuarios[0]

                        if (usuario.usuario != null && usuario.usuario.isNotEmpty()) {
                            goHome()
                        } else {
                            goLogin()
                        }
                    } else {
                        goLogin()
                    }

                } else {
                    goLogin()
                }
            } catch (e: Exception) {
                Log.e("TAG_ERROR", e.toString())
                goLogin()
            }
        }

    }

    /**
     * The route depends on both saved preferences. With both true, category 5 goes to
     * VisitaPrevia, category 3 goes to the supervisor menu, and any other category, a missing user
     * or an exception goes to MainActivity. With location false, the location permission screen
     * opens whatever the camera value is.
     */
    fun goHome() {

        // Set on every path through goHome; the logout dialogs in the supervisor activities set it
        // back to false.
        CheckPointApplication.first = true
        if (Utils.instance.getPreferenceLocation(this) && Utils.instance.getPreferenceCamera(this)) {

            // Failures here are only logged and fall through to MainActivity, not to login, since
            // the user was already found in the runnable.
            try {
                if (DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null) {
                    val usuarios = DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
                    if (usuarios != null && usuarios.isNotEmpty()) {
                        val usuario = usuarios[0]

                        if (usuario.categoriaUsuario == 5) {
                            startActivity(Intent(this, VisitaPrevia::class.java))
                            finish()
                            // This return is needed: without it the code would fall through and
                            // also start MainActivity, launching two screens.
                            return
                        }

                        if (usuario.categoriaUsuario == 3) {
                            mainMenuSupervisor()
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("TAG_ERROR", e.toString())
            }

            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {

            var intent: Intent? = null
            // Example: location true and camera false opens the camera screen; location false
            // opens the location screen.
            if (Utils.instance.getPreferenceLocation(this)) {
                intent = Intent(this, CamarePermissionActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                intent = Intent(this, LocationPermissionActivity::class.java)
                startActivity(intent)
                finish()
            }


        }
    }

    /**
     * Finishing the splash keeps the back button from returning to it.
     */
    fun goLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    fun mainMenuSupervisor() {
        startActivity(Intent(this, SupervisorMainNewVersion::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removals in onStop and onDestroy, so leaving within 1500 ms cancels the
        // routing. A pause and resume without a stop drops the pending post before a new one.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1500)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
    }
}
