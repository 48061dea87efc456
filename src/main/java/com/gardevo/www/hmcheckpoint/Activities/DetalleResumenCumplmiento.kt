/*
 * Shows, for one asset on one day, the points of a compliance summary as a list and as map
 * markers, split across three segments. onCreate reads the day and asset id from the intent, loads
 * the first stored user, and then starts the asynchronous map load and loading() side by side.
 * loading() fetches the detail from the web service, replaces the stored planned, real and
 * not-visited rows for that day and asset, and then calls paint(). paint() reads only the local
 * database for the selected segment, and it runs again whenever the map becomes ready or the
 * segment changes.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.gardevo.www.hmcheckpoint.Adapters.DetallePlanificadosAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.AuxDetalleCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.DetalleNoPlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetallePlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetalleReal
import com.gardevo.www.hmcheckpoint.Entities.IDetalleResumenCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener

class DetalleResumenCumplmiento: BaseActivity(), OnMapReadyCallback {
    /**
     * Index of the selected segment: 0 shows planned rows, 1 real rows, 2 not-visited rows; any
     * other value leaves the list empty, so paint() shows the empty text.
     */
    var currentSegment:Int=0
    /**
     * Day in dd/MM/yyyy form, used as given to look up local rows and converted to another form
     * for the request.
     */
    private var fecha = ""
    private var idActivo= ""
    private var adapter: DetallePlanificadosAdapter? = null
    /**
     * Stays null when attachUser() finds no stored user; loading() then throws at its first
     * dereference, and its outer catch logs this and paints local data.
     */
    private var usuario: Usuario? = null
    /**
     * Null until onMapReady(); while null, paint() fills the list but draws no markers.
     */
    private var mMap: GoogleMap? = null

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * paint() is called here because rows loaded before the map was ready were listed without
     * markers.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.mMap = googleMap!!
        paint()
    }

    /**
     * attachUser() and the two intent extras must be set before loading(), which reads the user,
     * and before any paint(), which queries by fecha and idActivo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLyout(R.layout.detalle_resumen_layout)

        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // The base layout's global refresh and filter buttons have no use on this screen.
        findViewById <ImageButton> (R.id.refresh_global) . visibility = View.GONE

        findViewById <ImageButton> (R.id.filter_global) . visibility= View.GONE
        attachUser()
        // The cast throws if the extra is missing, so both extras are required to open this
        // screen.
        this.fecha= intent.getStringExtra("fecha") as String
        this.idActivo = intent.getStringExtra("IdActivo") as String
        findViewById<ImageView>(R.id.minus).setColorFilter(Color.parseColor("#D3D3D3"))
        // The initial selection is set before the listener is added, so it does not trigger a
        // paint() of its own.
        findViewById<SegmentedControl>(R.id.segmented_control).setSelectedSegment(currentSegment)
        findViewById<SegmentedControl>(R.id.segmented_control) . addOnSegmentSelectListener(object : OnSegmentSelectedListener {
            override fun onSegmentSelected(segmentViewHolder: SegmentViewHolder<*>, isSelected: Boolean, reSelected: Boolean) {
                // Only the newly selected segment repaints; deselection events are ignored.
                if(isSelected) {
                    Log.e("TAG", "click " + segmentViewHolder.sectionPosition)
                    currentSegment = segmentViewHolder.sectionPosition
                    paint()
                }
            }
        })

        val  mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // The map callback and the request finish in either order; each path ends in paint(), and
        // markers appear once both have happened.
        loading()

    }
    /**
     * Keeps the first user returned from the local database; with no users or a failing query,
     * usuario is left as it was and the error is only logged.
     */
    fun attachUser(){
        try {
            if(DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))!=null){
                val listUsuario: List<Usuario>? = DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
                if(listUsuario!=null){
                    if(listUsuario.size > 0){
                        this.usuario = listUsuario.get(0)
                    }
                }
            }
        }
        catch (e: Exception){
            Log.e("TAG_ERROR", e.toString())
        }
    }
    fun loading(){
        showLoadingIn()
        // Without a connection nothing is fetched and paint() is not called from here; cached rows
        // appear only when onMapReady() paints.
        if (!isConnected(this)) {
            dismissLoadingIn()
            val message = getString(R.string.lbl_no_internet)
            this.showToast(message)
        }else{
            try {
                var baseUrl = "http://app.monitor-one.example:8080/service/v1/"
                // A pais of 1 selects the second host; every other value uses the default host.
                baseUrl = if(this.usuario!!.pais == 1) {
                    "http://app.monitor-two.example:8080/service/v1/"
                } else {
                    "http://app.monitor-one.example:8080/service/v1/"
                }
                var retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                var service: IDetalleResumenCumplimiento = retrofit.create(IDetalleResumenCumplimiento::class.java)
                val user = this.usuario!!.usuario
                val pass = this.usuario!!.clave
                // An unparsable fecha throws here and is handled by the outer catch, which paints
                // cached rows.
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val calendar = Calendar.getInstance()
                calendar.time = simpleDateFormat.parse(fecha)
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // Calendar.MONTH is zero-based, so one is added and a zero is prefixed while month
                // is below 9, i.e. while the month number is below 10. Example: day 5, month index
                // 2, year YYYY gives "03", then "05", then "YYYY0305".
                var dia = if (month < 9) "0" + (month + 1) else "" + (month + 1)
                val dias = if (day < 10) "0" + day else "" + day
                dia = "" + year + dia + dias
                service.getDetalleCumplimiento(user,pass,dia,this.idActivo).enqueue(object : Callback<IDetalleResumenCumplimiento.dateResumen> {
                    override fun onResponse(call: Call<IDetalleResumenCumplimiento.dateResumen>, response: Response<IDetalleResumenCumplimiento.dateResumen>) {
                        if (response.isSuccessful) {
                            try{
                                val result  = response.body()
                                // A body with a null error flag saves nothing, and paint() shows
                                // whatever was stored before.
                                if(result != null && result.error != null) {
                                    // With the error flag set, the server's mensaje is shown, or
                                    // the default error text when it is absent.
                                    if (result.error!!) {
                                        var message = getString(R.string.lbl_error_default)
                                        if( result.mensaje != null){
                                            message =  result.mensaje!!
                                        }
                                        showMessage(message)
                                    }else {
                                        if(result.detalleCumplimiento != null){
                                            // Delete-then-insert makes a refetch replace the day's
                                            // rows instead of adding duplicates; a null list keeps
                                            // the old rows, while an empty list clears them.
                                            if(result.detalleCumplimiento!!.planificados != null){
                                                DataBaseHelper.getInstance().deleteDetallePlanificado(CheckPointApplication.databaseHelper.getDao(DetallePlanificados::class.java),fecha,idActivo)
                                                for (p in result.detalleCumplimiento!!.planificados!!) {
                                                    // Each row is stamped with the day and asset so that
                                                    // paint()'s queries by fecha and idActivo find it.
                                                    p.fecha = fecha
                                                    p.idActivo = idActivo
                                                    DataBaseHelper.getInstance().saveDetallePlanificado(p, CheckPointApplication.databaseHelper.getDao(DetallePlanificados::class.java))
                                                }
                                            }
                                            if(result.detalleCumplimiento!!.real != null){
                                                DataBaseHelper.getInstance().deleteDetalleReal(CheckPointApplication.databaseHelper.getDao(DetalleReal::class.java),fecha,idActivo)
                                                for (p in result.detalleCumplimiento!!.real!!) {
                                                    p.fecha = fecha
                                                    p.idActivo = idActivo
                                                    DataBaseHelper.getInstance().saveDetalleReal(p, CheckPointApplication.databaseHelper.getDao(DetalleReal::class.java))
                                                }
                                            }
                                            // Not-visited points are stored as
                                            // DetalleNoPlanificados rows and shown in segment 2.
                                            if(result.detalleCumplimiento!!.noVisitados   != null){
                                                DataBaseHelper.getInstance().deleteDetalleNoPlanificado(CheckPointApplication.databaseHelper.getDao(DetalleNoPlanificados::class.java),fecha,idActivo)
                                                for (p in result.detalleCumplimiento!!.noVisitados!!) {
                                                    p.fecha = fecha
                                                    p.idActivo = idActivo
                                                    DataBaseHelper.getInstance().saveDetalleNoPlanificado(p, CheckPointApplication.databaseHelper.getDao(DetalleNoPlanificados::class.java))
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (e: Exception){
                                // If a save throws partway through, rows already written stay
                                // stored and are what paint() shows.
                                Log.e("TAG_ERROR", e.toString())
                                paint()
                            }
                        }
                        // Runs after every response, including non-successful HTTP statuses, which
                        // show no message to the user.
                        paint()
                    }
                    override fun onFailure(call: Call<IDetalleResumenCumplimiento.dateResumen>, e: Throwable) {
                        // On network failure only the log records it; the list falls back to the
                        // stored rows.
                        Log.e("TAG_ERROR", e.toString())
                        paint()
                    }
                })
            }catch (e: Exception){
                Log.e("TAG_ERROR", e.toString())
                paint()
            }


        }
    }

    /**
     * Hides the loading indicator, then copies the selected segment's stored rows into
     * AuxDetalleCumplimiento items, turning each value into a string with "" +.
     */
    fun paint(){
        dismissLoadingIn()
        var listReal: MutableList<AuxDetalleCumplimiento> = mutableListOf()

        if(this.currentSegment == 0){
            val listPlanificados =  DataBaseHelper.getInstance().getDetallePlanificado(CheckPointApplication.databaseHelper.getDao(DetallePlanificados::class.java),fecha,idActivo)
            if(listPlanificados != null) {
                for (p in listPlanificados) {
                    val f = AuxDetalleCumplimiento()
                    f. latitud = ""+ p.latitud
                    f. longitud = ""+ p.longitud
                    f. nombrePunto = ""+ p.nombre
                    f. desde = ""+ p.desde
                    f. hasta = ""+ p.hasta
                    listReal .add(f)
                }

            }
        }else if(this.currentSegment == 1){
            val listReales =  DataBaseHelper.getInstance().getDetalleReal(CheckPointApplication.databaseHelper.getDao(DetalleReal::class.java),fecha,idActivo)
            if(listReales != null) {

                for (p in listReales) {
                    val f = AuxDetalleCumplimiento()
                    f. latitud = ""+ p.latitud
                    f. longitud = ""+ p.longitud
                    f. nombrePunto = ""+ p.nombre
                    // Real rows may carry several times joined by semicolons; each is put on its
                    // own line for display.
                    f. desde = ""+ p.desde.replace(";", "\n")
                    f. hasta = ""+ p.hasta.replace(";", "\n")
                    listReal .add(f)
                }

            }
        }else if(this.currentSegment == 2){
            val listNoVisitados =  DataBaseHelper.getInstance().getDetalleNoPlanificado(CheckPointApplication.databaseHelper.getDao(DetalleNoPlanificados::class.java),fecha,idActivo)
            if(listNoVisitados != null) {
                for (p in listNoVisitados) {
                    val f = AuxDetalleCumplimiento()
                    f. latitud = ""+ p.latitud
                    f. longitud = ""+ p.longitud
                    f. nombrePunto = ""+ p.nombre
                    f. desde = ""+ p.desde
                    f. hasta = ""+ p.hasta
                    listReal .add(f)
                }

            }
        }

        // runOnUiThread lets paint() be called from any thread, since it is reached from network
        // callbacks as well as UI events.
        if(listReal.size > 0) {
            runOnUiThread{
                // The click handler is empty, so tapping an item does nothing.
                this.adapter = DetallePlanificadosAdapter( this,listReal ) { item -> }
                // A fresh adapter is built on every paint() instead of updating the old one in
                // place.
                findViewById <RecyclerView> (R.id.lista). adapter= null
                findViewById <RecyclerView> (R.id.lista) .adapter = adapter
                val layoutManager  = LinearLayoutManager(this)
                findViewById <RecyclerView> (R.id.lista).layoutManager =  layoutManager

                findViewById <RecyclerView> (R.id.lista).setHasFixedSize(true)
                findViewById <TextView> (R.id.texto).visibility= View.GONE
                findViewById <RecyclerView> (R.id.lista).visibility= View.VISIBLE
                // With the map not yet ready only the list is filled; onMapReady() repaints later
                // to add the markers.
                if(this.mMap != null) {
                    mMap!!.clear()
                    // Every marker position is included, so the camera fits all points of the
                    // segment.
                    val  builder =  LatLngBounds.Builder()
                    for(item in listReal){
                        // A null coordinate becomes 0.0.
                        val marker =  LatLng(if (item.latitud != null) item.latitud!!.toDouble() else 0.0, if (item.longitud != null) item.longitud!!.toDouble() else 0.0)
                        val options =  MarkerOptions()
                                .position(marker)
                                .title("" + item.nombrePunto)
                        mMap!!.addMarker(options)
                        builder.include(options.position)
                    }
                    val displayMetrics = this.resources.displayMetrics
                    val width = displayMetrics.widthPixels
                    val height = displayMetrics.heightPixels
                    // Example: a screen 1080 pixels wide gives 1080 × 0.12 = 129.6, truncated to
                    // 129 pixels.
                    val padding = (width * 0.12).toInt() // offset from edges of the map, 12% of screen width

                    val bounds =  builder.build()
                    // Passing the screen's width and height explicitly lets the bounds update be
                    // built without waiting for the map's own layout size.
                    val cu =  CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)

                    mMap!!. animateCamera(cu)
                }

            }
        }else {
            // No rows: the empty text replaces the list and old markers are removed, if the map is
            // ready.
            findViewById <TextView> (R.id.texto).visibility= View.VISIBLE
            findViewById <RecyclerView> (R.id.lista).visibility= View.GONE
            mMap?.clear()
        }




    }
    /**
     * The base class's retry action refetches the data through loading().
     */
    override fun doRetry(){
        super.doRetry()
        loading()
    }
}
