/*
 * Tests LocationPermissionActivity and CamarePermissionActivity without using the server. Each
 * screen is built with Robolectric and its allow button is tapped to record a permission request.
 * The test then calls onRequestPermissionsResult itself with all-denied and then all-granted
 * results. After each call it checks the dialog message, the preference read through Utils and the
 * next activity. Where the camera screen routes depends on the category of the Usuario stored by
 * storeUser.
 */
package com.gardevo.www.hmcheckpoint

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.CamarePermissionActivity
import com.gardevo.www.hmcheckpoint.Activities.LocationPermissionActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMainNewVersion
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Utils.Utils
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The location and camera screens: ask, store their pref on a grant and route on; a refusal shows its message. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {

    /**
     * A getter, so the application is read again at each use instead of being fixed when the test
     * instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Three results per call; each call pairs them with whatever permissions the screen asked for.
     */
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)

    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Any stored user is deleted before saving one with the given category, so the screen sees
     * exactly that category.
     */
    private fun storeUser(categoria: Int) {
        val dao: Dao<Usuario, Int> = CheckPointApplication.databaseHelper.getDao(Usuario::class.java)
        DataBaseHelper.instance.deleteUsuario(dao)
        DataBaseHelper.instance.saveUsuario(Usuario().apply { usuario = "user"; categoriaUsuario = categoria }, dao)
    }

    @Test
    fun locationAsksStoresAndGoesToCamera() {
        val screen = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_permitir).performClick()
        // The shadow keeps the request code and permissions of the screen's last request.
        val asked = shadowOf(screen).lastRequestedPermission
        // Cleared so the null check after the refusal sees only what the refusal started.
        shadowOf(screen).clearNextStartedActivities()
        assertEquals(4567, asked.requestCode)
        // The result is delivered straight to the screen, in place of the system dialog.
        screen.onRequestPermissionsResult(4567, asked.requestedPermissions, denied)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.form_error_ubicacion), message())
        assertEquals(false, Utils.instance.getPreferenceLocation(app))
        assertNull(shadowOf(screen).nextStartedActivity)

        // The shadow app is granted too, so any permission check the screen makes agrees with the
        // granted results.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(4567, asked.requestedPermissions, granted)
        assertEquals(true, Utils.instance.getPreferenceLocation(app))
        assertEquals(CamarePermissionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun cameraAsksStoresAndRoutesByCategory() {
        storeUser(5)
        val screen = Robolectric.buildActivity(CamarePermissionActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_permitir).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(screen).clearNextStartedActivities()
        assertEquals(4568, asked.requestCode)
        screen.onRequestPermissionsResult(4568, asked.requestedPermissions, denied)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.lbl_error_camera), message())
        assertEquals(false, Utils.instance.getPreferenceCamera(app))

        screen.onRequestPermissionsResult(4568, asked.requestedPermissions, granted)
        assertEquals(true, Utils.instance.getPreferenceCamera(app))
        assertEquals(VisitaPrevia::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // already granted: the button routes on at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each pair maps a category to its expected home: 3 goes to SupervisorMainNewVersion and 1
        // goes to MainActivity.
        for ((categoria, home) in listOf(3 to SupervisorMainNewVersion::class.java, 1 to MainActivity::class.java)) {
            storeUser(categoria)
            // A fresh screen per category, because each started activity is read once from its own
            // shadow.
            val again = Robolectric.buildActivity(CamarePermissionActivity::class.java).setup().get()
            again.findViewById<Button>(R.id.btn_permitir).performClick()
            assertEquals(home.name, shadowOf(again).nextStartedActivity.component!!.className)
        }
    }
}
