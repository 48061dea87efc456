/*
 * Shows one dispatch, passed in the "detalle_despacho" extra, across ViewPager tabs and lets the
 * user photograph it from the pictures tab. paint builds the pager. Both page changes and onResume
 * call attachPicture, which decides whether the camera button (refresh_global) is visible. It is
 * shown only on tab 2, while fewer than 10 pictures are stored and the dispatch's estadoEnvio
 * allows it. Capture runs validate, then validateCamera, which launches the camera into a temp
 * file. onActivityResult then hands that path to PreviewImagenActivity. The shared flag
 * CheckPointApplication.ok is cleared in onCreate and used up in onResume.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.annotation.TargetApi
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Adapters.DespachoPagerAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DetalleDespachoAsignadoActivity : BaseActivity(){

    /**
     * The same code, 0, tags both the permission request and the camera launch. Each is matched in
     * its own callback.
     */
    val CAMERA_REQUEST_CODE = 0
    /**
     * Stays empty until validateCamera creates a file. onActivityResult opens no preview while it
     * is empty.
     */
    var imageFilePath: String = ""
    var selectPaths: List<String>? = null
    /**
     * Set from the intent extra in onCreate. attachPicture and onActivityResult dereference it
     * with !!.
     */
    var despacho: Despachos? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(supportActionBar != null){
            supportActionBar?.hide()

        }

        addLyout(R.layout.detalle_despacho_layout)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar  = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Clears any true value left from an earlier screen, so the first onResume does not jump
        // to the pictures tab.
        CheckPointApplication.ok = false

        findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE

        findViewById<TextView>(R.id.pendiente).visibility = View.GONE

        // refresh_global is reused as the camera button. It stays hidden until attachPicture shows
        // it.
        findViewById<ImageButton>(R.id.refresh_global).setImageResource(R.drawable.ic_linked_camera_black_24dp)

        if(intent.getSerializableExtra("detalle_despacho") != null){
            despacho = intent.getSerializableExtra("detalle_despacho") as Despachos
            if(despacho != null) {

                // Any estadoEnvio other than 0 or 2 shows the pendiente label instead of the
                // camera button. For example, 1 shows "pendiente".
                if (despacho!!.estadoEnvio != 0 && despacho!!.estadoEnvio != 2) {

                    findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE
                    findViewById<TextView>(R.id.pendiente).visibility = View.VISIBLE

                }

            }

            // Without the extra, no adapter is set on the pager.
            paint()

        }

    }



    fun paint() {
        val fragmentManager = supportFragmentManager
        val adapter = DespachoPagerAdapter(fragmentManager, this)

        val viewpagerMain = findViewById<ViewPager>(R.id.viewpager_main)
        val tabsMain = findViewById<TabLayout>(R.id.tabs_main)

        viewpagerMain.adapter = adapter
        // Keeps up to three pages on each side alive, so tabs are not rebuilt while swiping.
        viewpagerMain.offscreenPageLimit = 3
        tabsMain.setupWithViewPager(viewpagerMain)


        tabsMain.setTabTextColors(
                resources.getColor(R.color.White),
                resources.getColor(R.color.White)
        )


        viewpagerMain.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // For position 2, attachPicture applies the picture count and estadoEnvio rules
            // instead of simply showing the button.
            override fun onPageSelected(position: Int) {

                // The camera button only belongs to the pictures tab
                if (position != 2)
                    findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE
                else
                    attachPicture()
            }


            override fun onPageScrolled(position: Int, position_offset: Float, position_offset_pixel: Int) {
            }
        })

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * The same three-permission check as elsewhere, but with CAMERA_REQUEST_CODE, so the answer
     * arrives in this activity's callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun validate(){

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            validateCamera()

        } else {

            requestPermissions(arrayOf(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    CAMERA_REQUEST_CODE)
        }


    }

    fun validateCamera(){
        var timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

        // Gives names like IMG_<yyyyMMdd_HHmmss>_, to which createTempFile adds a unique suffix
        // and ".jpg".
        var imageFileName = "IMG_" + timeStamp + "_"

        // getExternalFilesDir may return null. createTempFile then uses the default temporary
        // directory.
        var storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        var image: File = File.createTempFile(imageFileName, ".jpg", storageDir)

        imageFilePath = image.absolutePath

        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        var photoURI: Uri? = FileProvider.getUriForFile(this, "com.gardevo.www.hmcheckpoint.provider", image)

        var cameraIntentAction = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A copy, so the component can be pinned without changing the intent used for the query.
        var intent = Intent(cameraIntentAction)

        var listCam = packageManager.queryIntentActivities(cameraIntentAction, 0)

        // Target the first app that handles the capture intent
        if (listCam != null && listCam.size > 0) {
            var packageCam = ""
            var nameCam = ""

            // The loop stops after the first entry, so the first activity the package manager
            // returns is used.
            for (res in listCam) {

                packageCam = res.activityInfo.packageName
                nameCam = res.activityInfo.name

                break
            }

            intent.component = ComponentName(packageCam, nameCam)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        // On Lollipop and older, the URI grant is carried through ClipData plus read and write
        // flags, so the camera app can write the file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.clipData = ClipData.newRawUri("", photoURI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }


        // If nothing resolves the intent, no camera opens and no callback follows.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, CAMERA_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray) {
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {

                    // sw stays true only if every requested permission was granted. A single
                    // denial shows the error message.
                    var sw = true
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            sw = false
                        }
                    }

                    if (sw) {
                        validateCamera()
                        return
                    } else {
                        var msg = getString(R.string.lbl_error_galeria)
                        showMessage(msg)

                    }

                } else {

                    var msg =  getString(R.string.lbl_error_galeria)
                    showMessage(msg)
                }

            }

            else -> {
                // Ignore all other requests.
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture returns here, so no preview opens.
        if (resultCode == RESULT_CANCELED) {
            return
        }

        if (requestCode == CAMERA_REQUEST_CODE) {
            if(resultCode == RESULT_OK)
                if(this.imageFilePath != "") {

                    val intent = Intent(this, PreviewImagenActivity::class.java)
                    intent.putExtra("path_picture", this.imageFilePath)
                    intent.putExtra("extra_status", 0)
                    // Status 0 and the dispatch id go with the path to the preview screen.
                    intent.putExtra("id_despacho", this.despacho!!.id)
                    startActivity(intent)
                }
        }

    }

    override fun onResume() {
        super.onResume()
        // When ok is set, jumps to the pictures tab and refreshs the pages. Clearing it makes
        // this happen once per set.
        if(CheckPointApplication.ok){
            val viewPager = findViewById<View>(R.id.viewpager_main) as ViewPager
            viewPager.currentItem = 2
            val pager =viewPager.adapter
            // The !! assumes paint already set the adapter, which happens only when the extra was
            // present.
            pager!!.notifyDataSetChanged()
            CheckPointApplication.ok = false
        }

        // Runs on every resume, so the button reflects pictures added while this screen was away.
        attachPicture()
    }


    /**
     * Picture count and send state decide the camera button. With 10 records it is hidden. Below
     * that, it shows only on tab 2 and only when estadoEnvio is 0. For example, 4 pictures with
     * estadoEnvio 2 hide the button without showing pendiente, while estadoEnvio 1 hides it and
     * shows pendiente.
     */
    fun attachPicture(){

        try{

            // getPictureShort runs twice and only the second result is used.
            if(DataBaseHelper.instance.getPictureShort(CheckPointApplication.databaseHelper.getDao(Pictures::class.java), despacho!!.id) != null) {
                val records = DataBaseHelper.instance.getPictureShort(CheckPointApplication.databaseHelper.getDao(Pictures::class.java), despacho!!.id)

                if(records != null) {

                    if (records.size == 10) {

                        if (findViewById<ImageButton>(R.id.refresh_global) != null)
                            findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE

                    }else{
                        if (findViewById<ImageButton>(R.id.refresh_global) != null)
                        {
                            val viewPager = findViewById<View>(R.id.viewpager_main) as ViewPager
                            if(viewPager.currentItem == 2) {
                                findViewById<ImageButton>(R.id.refresh_global).visibility = View.VISIBLE

                                if (despacho != null) {
                                    if (despacho!!.estadoEnvio != 0 && despacho!!.estadoEnvio != 2) {

                                        findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE
                                        findViewById<TextView>(R.id.pendiente).visibility = View.VISIBLE

                                    }

                                    if (despacho!!.estadoEnvio == 2) {
                                        findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE

                                    }


                                }


                            }
                            else{
                                findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE
                            }



                        }

                    }


                }
            }
        }
        catch (e: Exception){

            // Any exception, including a null despacho, is logged and leaves the button's
            // visibility unchanged.
            Log.e("TAG_ERROR", e.toString())
        }


    }
}
