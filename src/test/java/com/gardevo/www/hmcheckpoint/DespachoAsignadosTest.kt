/*
 * Drives MainActivity the way a driver would, against a stub server reset before each test.
 * Top-level helpers log in through TestSupport, lay out the dispatch list and read client names or
 * the latest dialog; they take the activity as an argument rather than holding it. Tests press the
 * screen's buttons, wait with TestSupport.waitUntil for background work to reach the database,
 * then check the list, the stored rows, dialogs and the next started intent.
 */
package com.gardevo.www.hmcheckpoint

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Adapters.DespachosAsignadosAdapter
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.j256.ormlite.dao.Dao
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** The driver, logged in, on MainActivity's list of assigned dispatches. */
fun driverMain(): MainActivity = TestSupport.open(TestSupport.login("chofer1", "chofer123"), MainActivity::class.java)

/** The rows of the screen's list (R.id.visitasRv), laid out tall enough to hold them all. */
fun despachoRows(main: MainActivity): List<View> {
    // An absent list reads as no rows.
    val rv = main.findViewById<RecyclerView>(R.id.visitasRv) ?: return emptyList()
    // Robolectric does no layout by itself; a 20000-pixel-tall pass makes the RecyclerView create
    // a child for every stored row, not just the first screen's worth.
    rv.measure(0, 0)
    rv.layout(0, 0, 1080, 20000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/**
 * Throws if the latest dialog is not a support AlertDialog; latestMessage below returns null
 * instead.
 */
fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

fun latestMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

fun clientesEnLista(main: MainActivity) = despachoRows(main).map { it.findViewById<TextView>(R.id.clienteTv).text.toString() }

/** Assigned dispatches in MainActivity: list, filter, search, sync, re-login, navigation intents. */
@RunWith(RobolectricTestRunner::class)
class DespachoAsignadosTest {

    /**
     * A getter, so each use asks the application's current helper for the DAO.
     */
    private val dao: Dao<Despachos, Int> get() = CheckPointApplication.databaseHelper.getDao(Despachos::class.java)

    @Before
    fun server() = TestSupport.freshServer()

    @Test
    fun storedDispatchesShowFilterAndSearch() {
        val main = driverMain()
        assertEquals(6, clientesEnLista(main).size)

        // Opens the filter dialog and clicks entry item; entries 1 and 2 each leave three clients
        // and 0 brings back all six.
        fun filtro(item: Int): List<String> {
            main.findViewById<ImageButton>(R.id.filter_global).performClick()
            latestAlert().listView.performItemClick(null, item, item.toLong())
            return clientesEnLista(main)
        }
        assertEquals(listOf("MINIMARKET EL SOL", "DISTRIBUIDORA NORTE", "BODEGA SAN MARTIN"), filtro(1))
        assertEquals(listOf("BODEGA SANTA ROSA", "MINIMARKET LOS OLIVOS", "BODEGA DON LUCHO"), filtro(2))
        assertEquals(6, filtro(0).size)

        val search = main.findViewById<EditText>(R.id.edtSearch)
        search.setText("bodega")
        // setText alone does not search; the search key action runs it, and the match ignores
        // case: bodega finds three BODEGA clients across both filter groups.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("BODEGA SANTA ROSA", "BODEGA DON LUCHO", "BODEGA SAN MARTIN"), clientesEnLista(main))
        search.setText("ferreteria")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no match leaves a dialog with this message.
        assertEquals("NO SE ENCONTRARON RESULTADOS", latestMessage())
    }

    @Test
    fun refreshSyncsFromServerKeepingLocalIds() {
        val main = driverMain()
        val helper = DataBaseHelper.instance
        // Server id to local row id, taken before the refresh so the comparison below shows rows
        // are updated in place, not re-inserted.
        val ids = helper.getDespachos(dao, "")!!.associate { it.idDespacho to it.id }
        // The third stored row, dispatch 9002 sequence 2 per the wait below, gets a local name and
        // estadoEnvio 1.
        val local = helper.getDespachos(dao, "")!![2].apply { nombreCliente = "EDITADO"; estadoEnvio = 1 }
        helper.updateDespacho(local, dao)

        main.findViewById<ImageButton>(R.id.refresh_global).performClick()
        // Waits for the server's name to replace the local edit, which marks the sync as stored.
        TestSupport.waitUntil { helper.getDespachosUnique(9002, 2, dao)!![0].nombreCliente != "EDITADO" }
        assertEquals("MINIMARKET EL SOL", clientesEnLista(main)[2])

        val despachos = helper.getDespachos(dao, "")!!
        assertEquals(ids, despachos.associate { it.idDespacho to it.id })
        // The server data overwrote the name but not estadoEnvio, which keeps its local value.
        assertEquals(1, despachos.first { it.id == local.id }.estadoEnvio)
        // Whole-table counts: copies added by the resync would raise these.
        assertEquals(9L to 3L, TestSupport.count(DetallePedido::class.java) to TestSupport.count(Motivos::class.java))
    }

    @Test
    fun refreshGoesOnPastADispatchWithoutStateAndKeepsOneCopyOfEachPhoto() {
        val main = driverMain()
        val helper = DataBaseHelper.instance
        // the server's answer, with no state for a stored dispatch and photos from the second on for a later one
        val login = FormBody.Builder().add("usuario", "chofer1").add("clave", "chofer123").build()
        // The stub's usual login answer, fetched directly so the test can edit it before serving
        // it back.
        val answer = OkHttpClient().newCall(Request.Builder().url("http://api.service-a.example:8080/app/v1/Login").post(login).build()).execute().body()!!.string()
        val json = JsonParser().parse(answer).asJsonObject
        val despachos = json.getAsJsonArray("Despachos").map { it.asJsonObject }.associateBy { it["idDespacho"].asInt }
        // Estado becomes JSON null rather than being removed.
        despachos[9002]!!.add("Estado", JsonNull.INSTANCE)
        despachos[9005]!!.addProperty("NombreCliente", "BODEGA NUEVA")
        despachos[9005]!!.addProperty("Foto2", "http://app.example:8080/files/d9005-foto2.txt")
        TestSupport.answering("/app/v1/Login", json.toString()) {
            // Two rounds: each edits the 9005 name so the wait can tell when that round's sync has
            // stored the server's name again.
            repeat(2) {
                helper.updateDespacho(helper.getDespachosUnique(9005, 5, dao)!![0].apply { nombreCliente = "EDITADO" }, dao)
                main.findViewById<ImageButton>(R.id.refresh_global).performClick()
                TestSupport.waitUntil { helper.getDespachosUnique(9005, 5, dao)!![0].nombreCliente == "BODEGA NUEVA" }
            }
        }
        // After two syncs the row still lists one picture, holding the Foto2 value.
        assertEquals(listOf("http://app.example:8080/files/d9005-foto2.txt"), picturesOf(helper.getDespachosUnique(9005, 5, dao)!![0].id).map { it.base64 })
    }

    @Test
    fun leavingBeforeTheSyncAnswerArrives() {
        val main = driverMain()
        val helper = DataBaseHelper.instance
        helper.updateDespacho(helper.getDespachosUnique(9002, 2, dao)!![0].apply { nombreCliente = "EDITADO" }, dao)
        // Refresh, the change-password menu action and a drained main looper all happen while this
        // test holds StubServer's class lock.
        synchronized(StubServer::class.java) {
            main.findViewById<ImageButton>(R.id.refresh_global).performClick()
            main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_cambiar_clave, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // the answer is stored, and the list it was for is gone
        TestSupport.waitUntil { helper.getDespachosUnique(9002, 2, dao)!![0].nombreCliente != "EDITADO" }
        assertTrue(despachoRows(main).isEmpty())
    }

    @Test
    fun credencialesErrorOnRefreshLeadsToLogin() {
        val next = TestSupport.login("chofer1", "chofer123")
        val userDao: Dao<Usuario, Int> = CheckPointApplication.databaseHelper.getDao(Usuario::class.java)
        // The stored password no longer matches the server's, so the refresh is refused.
        userDao.update(DataBaseHelper.instance.getUsuarios(userDao)!![0].apply { clave = "cambiada" })
        val main = TestSupport.open(next, MainActivity::class.java)

        main.findViewById<ImageButton>(R.id.refresh_global).performClick()
        TestSupport.waitUntil { latestMessage() == "Debe iniciar sesión nuevamente" }
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { true }

        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // Re-login also empties the stored dispatches.
        assertEquals(0, DataBaseHelper.instance.getDespachos(dao, "")!!.size)
    }

    @Test
    fun mapsAndWazeButtonsSendTheDispatchCoordinates() {
        val main = driverMain()
        val gps = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With GPS off the maps button asks first; accepting opens location settings instead of a
        // route.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val row = despachoRows(main)[1]
        row.findViewById<ImageButton>(R.id.gmapsImgBtn).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { true }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Same row with GPS on: the intent carries that dispatch's latitude and longitude as the
        // destination.
        row.findViewById<ImageButton>(R.id.gmapsImgBtn).performClick()
        val maps = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://maps.google.com/maps/dir/?api=1&daddr=-11.9865,-77.0834", maps.action to maps.dataString)
        row.findViewById<ImageButton>(R.id.wazeImgBtn).performClick()
        assertEquals("https://waze.com/ul?ll=-11.9865,-77.0834&navigate=yes", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun recycledRowDropsThePreviousMotivo() {
        val context: Context = RuntimeEnvironment.getApplication()
        context.setTheme(R.style.AppTheme)
        val con = Despachos().apply { motivo = "No entregado"; estado = "F" }
        val sin = Despachos().apply { estado = "P" }
        val adapter = DespachosAsignadosAdapter(context, listOf(con, sin)) { }
        // A parent and view type 0 are enough for the adapter to build one holder, which is then
        // bound twice.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("MOTIVO: No entregado", holder.txtMotivo!!.text.toString())
        // Rebinding to a dispatch with no motivo must blank the text, not keep the previous row's.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", holder.txtMotivo!!.text.toString())
    }
}
