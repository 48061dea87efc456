/*
 * Lists clients for prior visits, filters them as the user types and opens a client's places
 * together with the device's latest known position. Preferences read in onCreate supply the
 * country, user, key and last saved coordinates. onResume draws the cached "UsuarioFeed" JSON at
 * once and then asks VisitaPreviaService for fresh data. clientesList holds the unfiltered list
 * that searchByword narrows, and every load replaces it. Network location fixes update MiUbicacion
 * and the saved coordinates until onDestroy removes the listener. The logout dialog wipes
 * preferences and local tables before returning to LoginActivity.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import com.google.gson.GsonBuilder
import com.gardevo.www.hmcheckpoint.Adapters.ItemVisitaPreviaClienteAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication.Companion.databaseHelper
import com.gardevo.www.hmcheckpoint.CheckPointApplication.Companion.first
import com.gardevo.www.hmcheckpoint.CheckPointApplication.Companion.ok
import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.MiPunto
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Service.VisitaPreviaService
import kotlinx.android.synthetic.main.activity_visita_previa.*


class VisitaPrevia : BaseActivity() {

    // showProgress dereferences this with !!, so it must be bound in onCreate before any load or
    // search runs.
    var pbclientes: ProgressBar? = null
    private var rvClientes: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    var usuario: String = ""
    var clave: String = ""
    var country_flag: String = ""

    var latitud: String = "0"
    var longitud: String = "0"


    var listaVistas: ArrayList<ClienteVisitaPrevia> = ArrayList()

    // Stays null until onResume finds a cached feed with clients or a fetch returns non-null
    // clients; each time, the new list replaces the whole old one.
    private var clientesList: List<ClienteVisitaPrevia>? =null


    lateinit var adapter: ItemVisitaPreviaClienteAdapter


    lateinit var MiUbicacion: MiPunto

    lateinit var locationManager: LocationManager

    lateinit var mLocation: Location

    // Mirrors whether buscarbarra is visible; only switchSearch flips it.
    var searchState: Boolean = false


    private val INITIAL_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    // Request code that marks this permission request in its result callback.
    private val INITIAL_REQUEST = 1337


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visita_previa)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Every read and write in this activity, including the coordinates and the logout clear,
        // goes through this one file and this single editor.
        prefs = getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        editor = prefs!!.edit()

        country_flag = prefs!!.getString("country","EC")
        usuario = prefs!!.getString("usuario","")
        clave = prefs!!.getString("clave","")
        latitud = prefs!!.getString("latitud","0")
        longitud = prefs!!.getString("longitud","0")

        pbclientes = findViewById(R.id.pbclientes)
        rvClientes = findViewById(R.id.rvClientes)

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout!!.setOnRefreshListener(
                { pullRefresh() }
        )
        // The spinner stays up until the first search or a load started with makeBehaviourProgress
        // hides it.
        showProgress(true)
        // mutate() gives this bar its own drawable state, so the tint does not spread to other
        // views that use the same resource.
        var drawable = pbclientes?.indeterminateDrawable?.mutate()
        drawable?.setColorFilter(
                resources.getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN)
        pbclientes?.setProgressDrawable(drawable);
        val fab = findViewById<FloatingActionButton>(R.id.fab)

        fab.setOnClickListener { view ->
            val intent = Intent(this, FormActivity::class.java)
            // Type 0 sends no client; goEditClientForm sends type 1 plus the client.
            intent.putExtra("tipo",0)
            startActivity(intent)
        }
        // The last saved fix until the listener below reports a new one.
        MiUbicacion = MiPunto(latitud.toDouble(),longitud.toDouble())

        // The request is asynchronous, so the update registration below runs before the user
        // answers. If permission is still missing, it throws SecurityException, which is only
        // logged, and MiUbicacion keeps the saved fix.
        if(!canAccessLocation()&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(INITIAL_PERMS, INITIAL_REQUEST)
        }

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Zero minimum time and distance pass every network fix to locationListener.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0f, locationListener)
        }catch (e: SecurityException){
            System.out.println(" Ha ocurrido la siguiuente excepción ${e.message}")
        }
        obtenerCategorias()

        obtenerTiposUbicacion()

        // Each keystroke filters at once. When switchSearch empties the field, this also fires
        // with an empty query and restores the full list.
        buscatext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchByword(s)
            }
        })

    }


    // Builds a filtered copy and never changes clientesList. For the query "ana", a name matches
    // if it contains "ANA" or "ana"; "Ana" matches neither, because nombre itself is not
    // case-folded.
    fun searchByword(query: CharSequence?){
        this.showProgress(true)
        if(query!!.length>0){
            rvClientes!!.visibility = View.GONE
            val clientesFiltrados = mutableListOf<ClienteVisitaPrevia>()
            // Matches either the upper-cased query or the query as typed
            clientesList?.forEach {
                if (it.nombre.toString().contains(query.toString().toUpperCase()) || it.nombre.toString().contains(query.toString())) {
                    System.out.print(it.nombre.toString())
                    clientesFiltrados.add(it)
                }
            }
            // The adapter is cleared on no match because setDataModelEntregasRealizadas ignores
            // empty lists and would leave the previous rows on screen.
            if(clientesFiltrados.size>0)
                setDataModelEntregasRealizadas(clientesFiltrados)
            else
                rvClientes!!.adapter = null
        }else if(clientesList!=null){
            if(clientesList!!.size>0)
                setDataModelEntregasRealizadas(clientesList!!)
            else
                rvClientes!!.adapter = null
        }else
            rvClientes!!.adapter = null



        // Reached on every branch, so a search also hides the spinner left up by onCreate.
        rvClientes!!.visibility = View.VISIBLE
        this.showProgress(false)



    }
    // onResume passes this along, so only the first load shows the spinner and hides the list;
    // later resumes refresh quietly.
    var inicialProgress = true


    // The callback is moved onto the UI thread before it touches views. A response with null
    // clientes leaves clientesList and the screen as they were, apart from stopping the
    // indicators.
    fun obtenerClientes(makeBehaviourProgress: Boolean = true, ispullrefresh:Boolean = false){
        if(makeBehaviourProgress){
            showProgress(true)
            rvClientes!!.visibility = View.GONE
        }

        VisitaPreviaService.getUserInfoAll(this,country_flag,usuario,clave,{
            runOnUiThread{
                if(makeBehaviourProgress)
                    showProgress(false)
                if(ispullrefresh)
                    swipeRefreshLayout!!.isRefreshing = false
                if(it.clientes!=null){
                    clientesList = it.clientes
                    setDataModelEntregasRealizadas(it.clientes)
                    // Fresh data replaces clientesList, so an active search is re-run to keep the
                    // visible list filtered.
                    if(buscatext.text.length>0)
                        searchByword(buscatext.text)
                }
            }
        })
        // Set as soon as the request is sent, not when it answers, so a resume before the first
        // reply already counts as a later load.
        inicialProgress=false
    }

    fun obtenerCategorias(){
        VisitaPreviaService.getCategorias(this,country_flag, usuario, clave,{
           })
    }

    fun obtenerTiposUbicacion(){
        VisitaPreviaService.getTipoUbicacion(this,country_flag, usuario, clave,{

        })
    }


    fun showProgress(show: Boolean) {
        pbclientes!!.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    // Builds a new adapter and layout manager on every call. The click lambda reads MiUbicacion
    // when the item is tapped, so LugaresVisitaPrevia gets the newest fix, not the one from when
    // the list was drawn.
    fun setDataModelEntregasRealizadas(clientes: List<ClienteVisitaPrevia>){
        rvClientes!!.visibility=View.VISIBLE
        if(clientes.size>0) {
            adapter = ItemVisitaPreviaClienteAdapter(this@VisitaPrevia, clientes) {
                item ->
                val intent = Intent(this@VisitaPrevia, LugaresVisitaPrevia::class.java)
                intent.putExtra("cliente", item)
                intent.putExtra("punto", MiUbicacion)
                startActivity(intent)
            }
            rvClientes?.adapter = adapter
            val mLayoutManager = LinearLayoutManager(this)
            rvClientes?.layoutManager = mLayoutManager
            rvClientes?.setHasFixedSize(true)
        }
    }

    // Leaves the spinner alone, because the swipe indicator already shows progress;
    // obtenerClientes turns that indicator off in its callback.
    fun pullRefresh(){
        obtenerClientes(false,true)
    }

    fun cerrarSesion(){
        val builder = AlertDialog.Builder(this@VisitaPrevia)
        builder.setTitle("Confirmar cierre de la sesión")
        builder.setMessage("Estas seguro de cerrar la sesión ?")
        // Clears every preference, including the user, coordinates and cached feed. commit()
        // finishes the write before the local tables and the shared first/ok flags are reset.
        // finish() then drops this screen from the back stack.
        builder.setPositiveButton("Si") { dialog, which ->
            editor?.clear()
            editor?.commit()
            databaseHelper.cleanCountry()
            databaseHelper.cleanDespachos()
            databaseHelper.cleanDetallePedido()
            databaseHelper.cleanMotivos()
            databaseHelper.cleanUser()
            databaseHelper.cleanPicture()
            databaseHelper.cleanClientes()
            databaseHelper.cleanUbicaciones()
            databaseHelper.cleanDespachosRealizados()
            databaseHelper.cleanRegistroCumplimiento()
            databaseHelper.cleanTotale()
            databaseHelper.cleanSubMotivos()
            first =false
            ok = false
            val intent = Intent(this@VisitaPrevia,LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }
        val alert = builder.create()
        // Colours are set in the show listener because getButton returns null until the dialog has
        // been created.
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        }
        alert.show()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.visita_previa, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_refresh -> {
                obtenerClientes()
                true
            }
            R.id.action_off ->{
                cerrarSesion()
                true
            }
            R.id.search ->{
                switchSearch()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // The text is cleared before the bar is toggled, so closing the bar never leaves a filtered
    // list behind.
    private fun switchSearch(){
        buscatext?.setText("")
        if(searchState){
            buscarbarra.visibility=View.GONE
            searchState = false
        }else{
            buscarbarra.visibility=View.VISIBLE
            searchState = true
        }
    }

    private fun canAccessLocation():Boolean {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    // True only when the permission is granted at the moment of the call.
    private fun hasPermission(perm:String): Boolean {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,perm))
    }

    /**
     * commit() writes synchronously, so the coordinates are on disk before the next fix arrives.
     * onCreate reads them back as latitud/longitud. MiUbicacion, handed to a client's places,
     * follows each fix.
     */
    fun showCoordinates(ubicacion:Location){
        MiUbicacion = MiPunto(ubicacion.latitude, ubicacion.longitude)
        editor?.putString("latitud", ubicacion.latitude.toString())
        editor?.putString("longitud", ubicacion.longitude.toString())
        editor?.commit()
    }


    // An empty "UsuarioFeed" skips parsing, and a feed with no clients leaves the current list.
    // The active search is re-applied to whatever is shown, and the network refresh follows.
    override fun onResume() {
        super.onResume()
        val usuarioFeed = prefs!!.getString("UsuarioFeed", "")
        var feed: VisitasFeed? = null
        val gson = GsonBuilder().create()
        if((usuarioFeed!=""))
            feed =  gson.fromJson(usuarioFeed, VisitasFeed::class.java)
        if(feed?.clientes!=null) {
            if (feed.clientes!!.isNotEmpty()) {
                clientesList = feed!!.clientes
                setDataModelEntregasRealizadas(feed.clientes!!)
            }
        }

        if(buscatext.text.length>0)
            searchByword(buscatext.text)

        obtenerClientes(inicialProgress)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener calls back into this activity through showCoordinates, so it must be
        // removed to stop fixes reaching a destroyed screen.
        locationManager.removeUpdates(locationListener)
    }



        // Opens the same form as the FAB but in type 1, with the chosen client attached.
        fun goEditClientForm(cliente: ClienteVisitaPrevia) {
            val intent = Intent(this@VisitaPrevia,FormActivity::class.java)
            intent.putExtra("tipo",1)
            intent.putExtra("cliente",cliente)
            startActivity(intent)
        }



    private val locationListener = object : LocationListener {
        override fun onStatusChanged(provider:String, status:Int, extras:Bundle){

        }
        override fun onProviderEnabled(provider:String) {
        }
        override fun onProviderDisabled(provider:String) {
        }

        // Each fix replaces MiUbicacion and is written to preferences, so the next onCreate starts
        // from it.
        override fun onLocationChanged(location:Location) {

            showCoordinates(location)


        }
    }



}
