/*
 * Asks for fine and coarse location from a button, then records the preference and hands off to
 * the camera screen. The button sets isClick and calls validate, which either proceeds at once,
 * when both permissions are already granted, or requests both, with the answer arriving in
 * onRequestPermissionsResult. isClick is the state shared by the button, the result handler and
 * onResume: while it is true, each resume runs validate again. A denial clears it and shows an
 * error message.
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
import android.widget.Button
import android.widget.ImageView

import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.Utils

/**
 * The location twin of CamarePermissionActivity: once location is granted it stores the location
 * preference and goes on to the camera screen.
 */
class LocationPermissionActivity : BaseActivity() {

    /**
     * Set by a tap or a grant, cleared by a denial; onResume rechecks only while it is true.
     */
    private var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLyout(R.layout.location_permission_layout)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar  = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        var imgLocation = findViewById<ImageView>(R.id.img_location)
        imgLocation.setColorFilter(ContextCompat.getColor(this, R.color.DarkRed), PorterDuff.Mode.SRC_IN);


        findViewById<Button>(R.id.btn_permitir).setOnClickListener {
            this.isClick = true
            validate()
        }
    }

    /**
     * Both permissions must already be granted to skip the request, so if only one is, both are
     * requested again; requestPermissions here is the API 23 Activity method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun validate(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            validateLocation()
        } else {

            // 4567 must match the code handled in onRequestPermissionsResult.
            requestPermissions(arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    4567)

        }

    }

    /**
     * Stores the location preference, then opens the camera screen, which routes on to the
     * user's home screen.
     */
    fun validateLocation(){
        Utils.instance.setPreferenceLocation(this, true)

        startActivity(Intent(this, CamarePermissionActivity::class.java))
        // Finishing removes this screen from the back stack, so back from the camera screen does
        // not return here.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            4567 -> {
                // Only grantResults[0], the ACCESS_FINE_LOCATION entry listed first in the
                // request, decides. Empty results mean the request was cancelled.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.isClick = true
                    findViewById<Button>(R.id.btn_permitir).text = getString(R.string.lbl_seguir)
                    validateLocation()
                } else {

                    // Cleared so onResume stops calling validate; the user must tap the button
                    // again.
                    this.isClick = false
                    var msg = getString(R.string.form_error_ubicacion)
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
        // A grant made while away from the screen proceeds here without another tap.
        if(this.isClick){
            validate()
        }

    }

}
