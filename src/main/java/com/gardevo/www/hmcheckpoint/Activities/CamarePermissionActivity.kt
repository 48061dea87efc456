/*
 * Asks for camera and storage access, then sends the user to a screen chosen by the stored user's
 * category. Tapping the button sets isClick and calls validate. validate either goes straight on
 * to validateCamera or asks for all three permissions under request code 4568.
 * onRequestPermissionsResult and onResume both come back into that path. validateCamera saves a
 * camera preference and reads the stored users. The first user's categoriaUsuario picks the next
 * screen, with MainActivity as the fallback, and every route finishes this activity.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.Utils

class CamarePermissionActivity : BaseActivity() {

    /**
     * Marks that the user has started the flow, so returning to the screen re-checks permissions
     * without another tap. It is cleared after a denial so that onResume does not ask again.
     */
    private var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLyout(R.layout.camera_permission_layout)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar  = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        // The shared toolbar's refresh and filter buttons have no use on this screen.
        findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE


        findViewById<ImageButton>(R.id.filter_global).visibility = View.GONE

        var imgLocation = findViewById<ImageView>(R.id.img_location)
        imgLocation.setColorFilter(ContextCompat.getColor(this, R.color.DarkRed), PorterDuff.Mode.SRC_IN);


        findViewById<Button>(R.id.btn_permitir).setOnClickListener {
            this.isClick = true
            validate()
        }
    }

    /**
     * Goes on only when all three permissions are granted. If any one is missing, all three are
     * requested together. requestPermissions is an API 23 call, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun validate(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            validateCamera()
        } else {

            // Request code 4568 must match the branch in onRequestPermissionsResult, or the answer
            // is ignored.
            requestPermissions(arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    4568)

        }

    }

    fun validateCamera(){
        // The camera preference is set to true before routing, even if reading the users fails
        // later.
        Utils.instance.setPreferenceCamera(this, true)


        try{
            // getUsuarios runs twice and only the second result is used. Category 5 opens
            // VisitaPrevia and category 3 opens the supervisor menu. Any other value, an empty
            // list or null falls through to MainActivity.
            if(DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null){
                val records = DataBaseHelper.instance.getUsuarios(CheckPointApplication.databaseHelper.getDao(
                        Usuario::class.java))

                if(records != null){
                    if(records.size > 0){
                        val usuario = records[0]

                        if(usuario.categoriaUsuario == 5) {
                            startActivity(Intent(this, VisitaPrevia::class.java))
                            finish()
                            return
                        }

                        if(usuario.categoriaUsuario == 3) {
                            mainMenuSupervisor()
                            return
                        }
                    }
                }
            }

        }catch (e: Exception){
            // The exception is logged and not rethrown, so the user still reaches MainActivity.
            e.printStackTrace()
            Log.e("TAG_ERROR", e.toString())
        }


        startActivity(Intent(this, MainActivity::class.java))
        finish()


    }

   fun mainMenuSupervisor(){

       startActivity(Intent(this, SupervisorMainNewVersion::class.java))
       finish()


   }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            4568 -> {
                // Only grantResults[0] is checked, which matches CAMERA, the first entry in the
                // request array.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.isClick = true
                    findViewById<Button>(R.id.btn_permitir).text = getString(R.string.lbl_seguir)
                    validateCamera()
                } else {

                    // Clearing isClick keeps onResume from prompting again right after a denial.
                    this.isClick = false
                    var msg = getString(R.string.lbl_error_camera)
                    showMessage(msg)
                }
                return
            }

            else -> {
            }

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after the permission dialog closes, so validate may run again once
        // the grant callback has already routed.
        if(this.isClick){
            validate()
        }

    }

}
