/*
 * Takes a delivery through the finish flow of the detail screen and checks how it is stored. When
 * the server can be reached, the delivery is stored as sent with its motivo, submotivo, comment
 * and signature; otherwise it is stored as pending. openWithPhoto logs a driver in, opens one
 * dispatch and saves one photo for it. finishDelivery fills the finish form, passes the signature
 * dialog and saves. Each test then reads the stored Despachos row and the files the server
 * received. The last test also has AndroidLocationServices send the pending delivery once the
 * network is restored.
 */
package com.gardevo.www.hmcheckpoint

import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.ProviderService.AndroidLocationServices
import com.github.gcacace.signaturepad.views.SignaturePad
import com.j256.ormlite.dao.Dao
import com.jaredrummler.materialspinner.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.net.URL

/** Finishing a delivery from the dispatch detail: motivo, submotivo, comment, signature, Registrar. */
@RunWith(RobolectricTestRunner::class)
class EntregaTest {

    /**
     * Set in openWithPhoto, so it must be called before any use; the first test resumes
     * MainActivity through it after the detail closes.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * A getter, so each access asks the current application's helper for the DAO instead of
     * holding one from an earlier test.
     */
    private val dao: Dao<Despachos, Int> get() = CheckPointApplication.databaseHelper.getDao(Despachos::class.java)

    @Before
    fun server() {
        TestSupport.freshServer()
        // each test's new Application stands for a new process: drop the DAOs the last one cached
        listOf("motivo", "subMotivos").forEach { CheckPointApplication::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    }

    /** Opens "MINIMARKET EL SOL" with one photo taken. */
    private fun openWithPhoto(): DetalleDespachoAsignadoActivity {
        val pictureDao: Dao<Pictures, Int> = CheckPointApplication.databaseHelper.getDao(Pictures::class.java)
        // Logging in through MainActivity stores the driver's dispatches before the detail is
        // opened.
        main = Robolectric.buildActivity(MainActivity::class.java, TestSupport.login("chofer1", "chofer123")).setup()
        val detail = openDetalle(main.get(), "MINIMARKET EL SOL").get()
        // The photo is saved straight to the database without the camera flow, so Registrar has a
        // photo to upload.
        DataBaseHelper.instance.savePicture(Pictures(detail.despacho!!.id, "Zm90bw==", "Puerta cerrada"), pictureDao)
        return detail
    }

    /** Finishes the delivery as "No entregado / Rechazado por el cliente", with a comment and a signature. */
    private fun finishDelivery(detail: DetalleDespachoAsignadoActivity) {
        // The finish button opens the form as the latest dialog.
        detail.findViewById<ImageButton>(R.id.terminarImgBtn).performClick()
        val form = latestAlert()
        val motivo = form.findViewById<MaterialSpinner>(R.id.spinner1)!!
        val submotivo = form.findViewById<MaterialSpinner>(R.id.spinner2)!!
        // Before any choice, the submotivo list holds the two entries matching the shown motivo,
        // Entregado.
        assertEquals(listOf("Entregado", "No entregado", "Reprogramado"), motivo.getItems<String>())
        assertEquals(listOf("Entrega completa", "Entrega parcial"), submotivo.getItems<String>())
        motivo.listView.performItemClick(null, 0, 0)  // the dropdown leaves out the shown item: row 0 is "No entregado"
        // Choosing a motivo replaces the submotivo items with that motivo's own three.
        assertEquals(listOf("Cliente ausente", "Direccion incorrecta", "Rechazado por el cliente"), submotivo.getItems<String>())
        // As with the motivo, the dropdown leaves out the shown first item, so the rows are
        // Direccion incorrecta at 0 and Rechazado por el cliente at 1.
        submotivo.listView.performItemClick(null, 1, 1)
        assertEquals("Rechazado por el cliente", submotivo.text.toString())
        (form.findViewById<TextFieldBoxes>(R.id.txtComentarios)!!.getChildAt(0) as EditText).setText("Local cerrado")
        // Saving closes the form and opens the next dialog; the wait ends once the latest dialog
        // is no longer the form.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() != form }

        latestAlert().findViewById<TextView>(R.id.lblGrabar)!!.performClick()  // not signed yet: asked to sign
        assertEquals("Por favor, ingrese su firma de conformidad para poder continuar!!", latestMessage())
        // Accepting the warning leads to the dialog holding the signature pad.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { latestAlert().findViewById<SignaturePad>(R.id.signature_pad) != null }
        val pad = latestAlert().findViewById<SignaturePad>(R.id.signature_pad)!!
        // All events share down time t and are 40 ms apart, with x going from 20 to 160 and y at
        // half of x, which makes one stroke.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 160f)
            .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40L * i, action, x, x / 2, 0)) }
        // The pad is non-empty only if the stroke was drawn, which lets the save below pass the
        // signature check.
        assertFalse(pad.isEmpty)
        latestAlert().findViewById<TextView>(R.id.lblGrabar)!!.performClick()
    }

    /**
     * Reads the persisted row by the dispatch's id, not the activity's copy.
     */
    private fun stored(detail: DetalleDespachoAsignadoActivity) = dao.queryForId(detail.despacho!!.id)

    /**
     * Returns the text the server holds under files, where photos and signatures are uploaded.
     */
    private fun serverFile(name: String) = URL("http://app.example:8080/files/$name").readText()

    @Test
    fun finishedDeliveryIsRegisteredWithItsPhotosAndClosesTheDetail() {
        // Both flags start false, so the later assertion shows that registering set them.
        CheckPointApplication.isReload = false
        CheckPointApplication.isReloadRealizados = false
        val detail = openWithPhoto()
        finishDelivery(detail)
        TestSupport.waitUntil { latestMessage() == "Entrega registrada" }
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { detail.isFinishing }

        val despacho = stored(detail)
        // Checks the stored values the form produced, including the typed comment.
        assertEquals(listOf(2, 2, 23, "Local cerrado"), listOf(despacho.estadoEnvio, despacho.idMotivo, despacho.idSubMotivos, despacho.observacion))
        assertTrue(CheckPointApplication.isReload && CheckPointApplication.isReloadRealizados)
        // The saved photo and the stored signature must equal the files the server wrote for
        // dispatch 9002.
        assertEquals("Zm90bw==" to despacho.firma, serverFile("d9002-foto1.txt") to serverFile("d9002-firma.txt"))

        main.pause().resume()  // back on the list, which reloads from the server
        fun row() = despachoRows(main.get()).first { it.findViewById<TextView>(R.id.clienteTv).text == "MINIMARKET EL SOL" }
        // The test polls, because the list reloads from the server off the main thread.
        TestSupport.waitUntil { row().findViewById<TextView>(R.id.txtEstado).text == "TERMINADO" }
        assertEquals("MOTIVO: No entregado", row().findViewById<TextView>(R.id.txtMotivo).text.toString())
    }

    @Test
    fun aPageThatIsNotJsonLeavesTheDeliveryPending() {
        val detail = openWithPhoto()
        // Inside the block, Registrar answers with PROXY_PAGE, which is not JSON.
        TestSupport.answering("/service/v1/Registrar", TestSupport.PROXY_PAGE) {
            finishDelivery(detail)
            TestSupport.waitUntil { latestMessage() == detail.getString(R.string.lbl_pendiente_envio) }
        }
        // estadoEnvio stays 1 and the detail stays open.
        assertEquals(1, stored(detail).estadoEnvio)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun unreachableServerLeavesDeliveryPendingUntilTheServiceSendsIt() {
        val detail = openWithPhoto()
        // Port 0 picks a free port, and closing the socket leaves that port with nothing
        // listening.
        val closed = ServerSocket(0).use { it.localPort }
        val direct = ProxySelector.getDefault()
        // Sending every URI through an HTTP proxy on the closed port makes each connection fail.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closed)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try {
            finishDelivery(detail)
            TestSupport.waitUntil { latestMessage() == detail.getString(R.string.lbl_pendiente_envio) }
        } finally {
            // Restored in finally, so later requests such as serverFile connect directly again.
            ProxySelector.setDefault(direct)
        }
        assertEquals(1, stored(detail).estadoEnvio)
        assertFalse(detail.isFinishing)

        // The service is created only after the default selector is back, so its resend can reach
        // the server.
        val service = Robolectric.buildService(AndroidLocationServices::class.java).create()
        TestSupport.waitUntil { stored(detail).estadoEnvio == 2 }
        service.destroy()
        assertEquals("Zm90bw==" to stored(detail).firma, serverFile("d9002-foto1.txt") to serverFile("d9002-firma.txt"))
    }
}
