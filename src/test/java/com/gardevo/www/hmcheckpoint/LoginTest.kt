/*
 * Drives LoginActivity and checks what a login stores and which screen it opens next.
 * TestSupport.openLogin and TestSupport.login do the setup, and usuario() reads the first stored
 * Usuario. The tests then inspect the Country row, the shared preferences file, the row counts and
 * the component of the started intent. When no country is stored it comes from an IP lookup, and
 * the picker can change it, which decides the country saved with the user and in preferences.
 * Empty fields are refused at once with a snackbar, while a wrong password is refused with a
 * dialog after the server answers.
 */
package com.gardevo.www.hmcheckpoint

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.CamarePermissionActivity
import com.gardevo.www.hmcheckpoint.Activities.LocationPermissionActivity
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMainNewVersion
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Clientes
import com.gardevo.www.hmcheckpoint.Entities.Country
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.TestSupport.count
import com.gardevo.www.hmcheckpoint.TestSupport.login
import com.gardevo.www.hmcheckpoint.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Login: country (ip lookup, picker), empty fields, wrong password, and what each category stores and opens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun server() = TestSupport.freshServer()

    /**
     * Takes the first stored user; the !! fails the test if getUsuarios returns null.
     */
    private fun usuario(): Usuario = DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))!![0]

    @Test
    fun countryFromIpLookupThenPickerChoosesTheServer() {
        val login = TestSupport.openLogin()
        assertEquals("PE", DataBaseHelper.instance.getCountry(CheckPointApplication.databaseHelper.getDao(Country::class.java))!![0].countryCode)
        // Here currentCountry 1 goes with PE and the Peru flag; below, 0 goes with EC and the
        // Ecuador flag.
        assertEquals(1, login.currentCountry)
        val flag = login.findViewById<ImageView>(R.id.img_current_pais)
        assertEquals(R.drawable.flag_peru, shadowOf(flag.drawable).createdFromResId)

        flag.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking row 0 of the list sets currentCountry to 0, as the following asserts check.
        picker.listView.performItemClick(null, 0, 0)
        // Idling the main looper applies the choice before the flag is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, login.currentCountry)
        assertEquals(R.drawable.flag_ecuador, shadowOf(flag.drawable).createdFromResId)

        login.findViewById<EditText>(R.id.edtUsuario).setText("agente1")
        login.findViewById<EditText>(R.id.edtContrasenia).setText("agente123")
        // Any view can be passed as the argument; the flag is used here.
        login.ingresarAction(flag)
        waitUntil { shadowOf(login).nextStartedActivity != null }
        // The user is stored with pais 0, the picked country, not the looked-up one.
        assertEquals(0, usuario().pais)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        assertEquals("EC", prefs.getString("country", null))
    }

    @Test
    fun storedCountrySkipsTheLookup() {
        // With EC already stored, the login opens at index 0 and there is still one Country row,
        // so no lookup added another.
        DataBaseHelper.instance.saveCountry(Country().apply { countryCode = "EC" }, CheckPointApplication.databaseHelper.getDao(Country::class.java))
        assertEquals(0, TestSupport.openLogin().currentCountry)
        assertEquals(1L, count(Country::class.java))
    }

    @Test
    fun emptyFieldsAndWrongPasswordAreRefused() {
        val login = TestSupport.openLogin()
        // Each pair leaves one of the two fields empty.
        for ((usuario, clave) in listOf("" to "chofer123", "chofer1" to "")) {
            login.findViewById<EditText>(R.id.edtUsuario).setText(usuario)
            login.findViewById<EditText>(R.id.edtContrasenia).setText(clave)
            login.ingresarAction(login.findViewById(R.id.edtContrasenia))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // distinct() lets the same snackbar repeat across attempts while allowing no other
            // text.
            assertEquals(listOf(login.getString(R.string.lbl_completar)), TestSupport.snackbarTexts(login).distinct())
            // No dialog is shown for empty fields.
            assertEquals(false, ShadowDialog.getLatestDialog()?.isShowing == true)
        }

        login.findViewById<EditText>(R.id.edtUsuario).setText("chofer1")
        login.findViewById<EditText>(R.id.edtContrasenia).setText("mala")
        login.ingresarAction(login.findViewById(R.id.edtContrasenia))
        // A wrong password is refused only after the server answers, so the test polls for the
        // alert.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Usuario o clave incorrectos",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused login stores no user.
        assertEquals(0L, count(Usuario::class.java))
    }

    @Test
    fun driverStoresTheDayAndGoesHome() {
        // login returns the intent that was started; the counts below are the rows stored for the
        // driver's day.
        assertEquals(MainActivity::class.java.name, login("chofer1", "chofer123").component!!.className)
        assertEquals(101, usuario().idUsuario)
        assertEquals(1, usuario().categoriaUsuario)
        assertEquals(3L, count(Motivos::class.java))
        assertEquals(5L, count(SubMotivos::class.java))
        assertEquals(6L, count(Despachos::class.java))
        assertEquals(4L, count(Pictures::class.java))
        assertEquals(9L, count(DetallePedido::class.java))
    }

    @Test
    fun fieldAgentStoresClientsAndPrefsForVisitaPrevia() {
        assertEquals(VisitaPrevia::class.java.name, login("agente1", "agente123").component!!.className)
        // A field agent stores clients and locations and opens VisitaPrevia.
        assertEquals(3L, count(Clientes::class.java))
        assertEquals(3L, count(Ubicaciones::class.java))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        assertEquals("agente1", prefs.getString("usuario", null))
        assertEquals("agente123", prefs.getString("clave", null))
        assertEquals("PE", prefs.getString("country", null))
        // Only checks that the stored UsuarioFeed text contains Clientes.
        assertEquals(true, prefs.getString("UsuarioFeed", "")!!.contains("Clientes"))
    }

    @Test
    fun supervisorAndMissingPermissionsRoute() {
        assertEquals(SupervisorMainNewVersion::class.java.name, login("super1", "super123").component!!.className)
        // With false as the third argument, the driver lands on the location permission screen
        // instead of MainActivity.
        assertEquals(LocationPermissionActivity::class.java.name, login("chofer1", "chofer123", false).component!!.className)
        // With the first permission pref true and the second false, goHome opens the camera
        // permission screen.
        TestSupport.setPermissionPrefs(true, false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // goHome is called directly, without logging in.
        login.goHome()
        assertEquals(CamarePermissionActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
