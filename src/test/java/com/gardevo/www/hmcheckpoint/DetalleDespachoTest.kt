/*
 * Tests DetalleDespachoAsignadoActivity as it is opened from a row of the driver's list.
 * openDetalle clicks the row whose client name matches and builds the activity from the intent
 * that MainActivity started. picturesOf reads back the Pictures rows stored for a dispatch id. The
 * tests cover the header, the order-line count, the gallery's downloads and grid height, and the
 * signature dialog. They also check that closing the screen mid-download raises no uncaught
 * exception, walk the camera, preview, edit and delete path for a new photo, and check when the
 * camera button is hidden and photos are read-only.
 */
package com.gardevo.www.hmcheckpoint

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Activities.PreviewImagenActivity
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.io.File
import java.net.URL

/** Taps the client's row in the list and opens the detail screen it starts. */
fun openDetalle(main: MainActivity, cliente: String): ActivityController<DetalleDespachoAsignadoActivity> {
    // first throws NoSuchElementException when no row shows that client, so a wrong name fails
    // here.
    despachoRows(main).first { it.findViewById<TextView>(R.id.clienteTv).text == cliente }.performClick()
    // Under Robolectric the click only records the started intent; building from
    // nextStartedActivity and calling setup() runs create, start and resume with that intent's
    // extras.
    return Robolectric.buildActivity(DetalleDespachoAsignadoActivity::class.java, shadowOf(main).nextStartedActivity).setup()
}

/**
 * Reads from the database rather than the screen, so assertions see what the activity stored.
 */
fun picturesOf(idDespacho: Int): List<Pictures> {
    val dao: Dao<Pictures, Int> = CheckPointApplication.databaseHelper.getDao(Pictures::class.java)
    // The !! makes a null result fail the test at once.
    return DataBaseHelper.instance.getPictureID(dao, idDespacho)!!
}

/** Dispatch detail: header, order lines, gallery, conformity signature, and the photos of a delivery. */
@RunWith(RobolectricTestRunner::class)
class DetalleDespachoTest {

    @Before
    fun server() = TestSupport.freshServer()

    @Test
    fun detailShowsHeaderOrderLinesGalleryAndSignature() {
        // Only the resumed activity is kept, because this test never drives its lifecycle.
        val detail = openDetalle(driverMain(), "MINIMARKET LOS OLIVOS").get()
        // Joins the client name and the order number with a space, so both header fields are
        // checked in one comparison.
        assertEquals("MINIMARKET LOS OLIVOS F001-000123", listOf(R.id.nomclienteTv, R.id.valpedidonroTv).joinToString(" ") { detail.findViewById<TextView>(it).text })
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.detallePedidoRv).adapter!!.itemCount)

        // each photo stored as a remote base64 text file is downloaded and kept in its place
        val id = detail.despacho!!.id
        // Downloads finish off the main thread, so the test polls; a value still ending in .txt
        // has not been fetched yet.
        TestSupport.waitUntil { picturesOf(id).none { it.base64.endsWith(".txt") } }
        // The expected text is read from the same server file, so no literal has to match it.
        assertEquals(URL("http://app.example:8080/files/d9001-foto1.txt").readText(), picturesOf(id)[0].base64)
        val grid = detail.findViewById<GridView>(R.id.grid)
        // Two photos at two to a row give (2 + 1) / 2 = 1 row, so the grid must be at least 150dp
        // tall, which is 150 px at density 1.
        assertEquals(2, grid.adapter.count)
        // the grid is as tall as its rows of 150dp photo cells, two to a row
        assertTrue(grid.layoutParams.height >= (grid.adapter.count + 1) / 2 * 150 * detail.resources.displayMetrics.density)

        val firma = detail.findViewById<Button>(R.id.btnFirma)
        assertEquals(View.VISIBLE, firma.visibility)
        firma.performClick()
        // Both latestAlert calls must return the dialog opened by the signature button, which
        // contains imageFirma.
        assertTrue(latestAlert().isShowing && latestAlert().findViewById<ImageView>(R.id.imageFirma) != null)
    }

    @Test
    fun closingTheDetailBeforeItsDownloadsEnd() {
        val main = driverMain()
        val crashes = ArrayList<Throwable>()
        // The previous handler is saved so the finally block can restore it; otherwise later tests
        // in the same JVM would keep collecting into this list.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // A crash on a background thread does not fail a test by itself, so crashes are gathered
        // here under the list's lock, since several threads may add at once.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        try {
            // Opening and destroying the detail while holding this monitor holds back the server's
            // replies until the activity is gone, provided the stub takes the same lock to answer.
            val id = synchronized(StubServer::class.java) {
                val controller = openDetalle(main, "MINIMARKET LOS OLIVOS")
                // The id is read before pause, stop and destroy run.
                controller.get().despacho!!.id.also { controller.pause().stop().destroy() }
            }
            // the photos and the signature arrive once the detail is gone
            TestSupport.waitUntil { picturesOf(id).none { it.base64.endsWith(".txt") } }
            // Gives callbacks that run after the last photo is stored half a second to crash
            // before the handler is restored.
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // Comparing with an empty list prints every collected throwable when a thread crashed.
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }

    @Test
    fun takePhotoThenAddUpdateAndDeleteIt() {
        val controller = openDetalle(driverMain(), "MINIMARKET EL SOL")
        val detail = controller.get()
        // The detail screen uses refresh_global as its camera button.
        val camera = detail.findViewById<ImageButton>(R.id.refresh_global)
        assertEquals(View.GONE, camera.visibility)
        // The button shows only on page index 2 of the ViewPager.
        detail.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 2
        assertEquals(View.VISIBLE, camera.visibility)

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraApp = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the camera intent resolves
        // to it, as the assertion below checks.
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        camera.performClick()
        val capture = shadowOf(detail).nextStartedActivityForResult.intent
        // The output Uri must carry the app's own provider authority, and the camera writes its
        // photo to that Uri.
        assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, cameraApp, "com.gardevo.www.hmcheckpoint.provider"),
            listOf(capture.action, capture.component, capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority))

        // the camera app writes its photo into the file and answers OK
        File(detail.imageFilePath).outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries no data; the 40x30 JPEG written to imageFilePath just before is the
        // photo the activity must pick up.
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null)
        // After the OK result, the detail starts PreviewImagenActivity, which TestSupport.open
        // builds from that intent.
        val add = TestSupport.open(shadowOf(detail).nextStartedActivity, PreviewImagenActivity::class.java)
        add.findViewById<EditText>(R.id.extended_edit_text).setText("Fachada")
        add.findViewById<Button>(R.id.btn_agregar).performClick()
        assertTrue(add.isFinishing)
        val id = detail.despacho!!.id
        // Rows with empty base64 are filtered out, leaving only the photo just added.
        assertEquals(listOf("Fachada"), picturesOf(id).filter { it.base64.isNotEmpty() }.map { it.descripcion })

        fun tapPhoto(): PreviewImagenActivity {
            // Each tap is preceded by a pause and resume of the detail, so the grid reflects the
            // stored photos.
            controller.pause().resume()
            detail.findViewById<GridView>(R.id.grid).performItemClick(null, 0, 0)
            return TestSupport.open(shadowOf(detail).nextStartedActivity, PreviewImagenActivity::class.java)
        }
        val edit = tapPhoto()
        assertEquals("Fachada", edit.findViewById<EditText>(R.id.extended_edit_text).text.toString())
        edit.findViewById<EditText>(R.id.extended_edit_text).setText("Fachada y puerta")
        // Child 0 of the button row saves the edited description; child 1, used below, deletes the
        // photo.
        edit.findViewById<LinearLayout>(R.id.linear).getChildAt(0).performClick()
        assertEquals(listOf("Fachada y puerta"), picturesOf(id).map { it.descripcion })

        tapPhoto().findViewById<LinearLayout>(R.id.linear).getChildAt(1).performClick()
        // Deleting asks for confirmation; the positive button confirms it.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The test polls, because the deletion does not show in the database at once.
        TestSupport.waitUntil { picturesOf(id).isEmpty() }
    }

    @Test
    fun cameraHiddenAtTenPhotosOrOnceSentAndSentPhotosAreReadOnly() {
        val main = driverMain()
        val dao: Dao<Pictures, Int> = CheckPointApplication.databaseHelper.getDao(Pictures::class.java)
        val full = openDetalle(main, "DISTRIBUIDORA NORTE").get()
        // Adds nine photos through the DAO without the camera, bringing this dispatch to the count
        // at which the camera stays hidden.
        repeat(9) { DataBaseHelper.instance.savePicture(Pictures(full.despacho!!.id, "AAAA", "foto $it"), dao) }
        full.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 2
        assertEquals(View.GONE, full.findViewById<ImageButton>(R.id.refresh_global).visibility)

        // This dispatch has already been sent, so its photo opens read-only.
        val sent = openDetalle(main, "MINIMARKET LOS OLIVOS").get()
        sent.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 2
        assertEquals(View.GONE, sent.findViewById<ImageButton>(R.id.refresh_global).visibility)
        sent.findViewById<GridView>(R.id.grid).performItemClick(null, 0, 0)
        val view = TestSupport.open(shadowOf(sent).nextStartedActivity, PreviewImagenActivity::class.java)
        assertEquals("Fachada del local", view.findViewById<EditText>(R.id.extended_edit_text).text.toString())
        assertFalse(view.findViewById<EditText>(R.id.extended_edit_text).isEnabled)
        // Pairing the two visibilities lets one assertion check that both the add button and the
        // save/delete row are hidden.
        assertEquals(View.GONE to View.GONE, view.findViewById<Button>(R.id.btn_agregar).visibility to view.findViewById<LinearLayout>(R.id.linear).visibility)
    }
}
