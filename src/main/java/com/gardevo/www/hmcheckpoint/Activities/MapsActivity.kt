package com.gardevo.www.hmcheckpoint.Activities

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.R

/**
 * Shows a single Ubicaciones, passed in the intent, as a marker on the map.
 */
class MapsActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    var punto: Ubicaciones? = null
    var tvCalle: TextView? = null
    var tvDescription: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "Ver Mapa"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The caller must put an Ubicaciones under "punto". A missing or different extra makes
        // this cast throw.
        punto = intent.getSerializableExtra("punto") as Ubicaciones
        tvCalle = findViewById(R.id.calleTv)
        tvDescription = findViewById(R.id.descripcionTv)
        tvCalle?.text = punto?.nombre
        tvDescription?.text = punto?.direccion
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the received location and moves the camera to it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // punto is assigned in onCreate before getMapAsync is called, so it is set by the time the
        // map is ready.
        val lat = punto!!.latitud
        val lng = punto!!.longitud
        val ubicacion = LatLng(lat, lng)
        mMap.addMarker(MarkerOptions().position(ubicacion))
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 17F))
    }

    /**
     * The toolbar's up arrow behaves like back and also closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        finish()
        return true
    }

}
