/*
 * A form that creates or edits a client's place (ubicación), with optional device coordinates and
 * a static map preview. onCreateView loads credentials, country and the location-type catalogue
 * from SharedPreferences. It fills the type spinner and picks edit mode when the host intent's
 * "tipo" extra is 3. getCoordenadas binds ServiceCoordenadas and requests one fix from
 * LocationManager. The fix flows through mLocationListener into saveCoordinates, and a service
 * timeout calls showCoordinates with whatever is stored. validacion checks the form and then calls
 * attemptCreate or attemptEdit, which post to VisitaPreviaService and return to VisitaPrevia.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.StrictMode
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.TipoUbicacionFeed
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Fragments.BaseFragment
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Service.RefreshListener
import com.gardevo.www.hmcheckpoint.Service.RefreshMonitor
import com.gardevo.www.hmcheckpoint.Service.ServiceCoordenadas
import com.gardevo.www.hmcheckpoint.Service.VisitaPreviaService
import com.gardevo.www.hmlogistic.Model.TipoUbicacion

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.ArrayList

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class LugaresFragment : BaseFragment(){

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private var etNombreUbicacion: EditText? = null
    private var imageButton: ImageButton? = null
    private var etDireccion: EditText? = null
    private var tvTextCopia: TextView? = null
    private var llCopiaSpinner: LinearLayout? = null
    private var mapaIv2: ImageView? = null
    var dialog: ProgressDialog? = null
    var spTipoUbicacion: Spinner? = null
    private var mlocManager: LocationManager? = null
    private var isNetworkEnabled = false
    private var isGPSEnabled = false
    /**
     * Client id taken from the intent extra "cliente" (default 0) and sent as text with both
     * create and edit.
     */
    var cliente=0
    lateinit var locationManager: LocationManager
    var gpsactive : Boolean = false
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    var usuario = ""
    var clave = ""
    var categorias = ""
    /**
     * "0" in Latitud or Longitud means no fix yet; only saveCoordinates changes them, and
     * validacion and showCoordinates compare against "0".
     */
    var Latitud = "0"
    var Longitud = "0"
    var country_flag =""
    /**
     * Set true by doBindService just before binding, so unbind only calls unbindService after at
     * least one bind attempt.
     */
    private var activobind :Boolean? = false
    private var pregunta: LinearLayout? = null
    /**
     * Mirrors the coordinates checkbox; in edit mode it decides whether coordinates are required
     * and whether they are sent.
     */
    private var active : Boolean?= false
    /**
     * Overwritten in onCreateView from the intent extra "tipo" (default 0): 3 is edit mode, and 2
     * triggers an automatic fetch on every onResume.
     */
    var tipo=2
    /**
     * Id of the selected location type, kept in step with the spinner by its selection listener.
     */
    var tipo_ubcacion = 0
    private val INITIAL_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    private val INITIAL_REQUEST = 1337
    private var refreshMonitor : RefreshMonitor ?=null

    /**
     * Only onLocationChanged acts; because requestSingleUpdate is used, each getCoordenadas call
     * delivers at most one fix here.
     */
    private val mLocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location){
            saveCoordinates(location)
        }
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Called by the coordinates service on timeout, possibly off the main thread, so the view
     * update is posted to the UI thread. If no fix arrived, the values are still "0" and the
     * failure text is shown.
     */
    private val refreshListener= object: RefreshListener{
        override fun TimeCoordenadasOut() {
            activity?.runOnUiThread { showCoordinates() }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // The editor is created once and reused by saveCoordinates to persist each fix.
        prefs = activity?.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        editor = prefs!!.edit()
        // Missing country defaults to "EC", and missing credentials default to empty strings.
        country_flag = prefs!!.getString("country", "EC")!!
        usuario = prefs!!.getString("usuario", "")!!
        clave = prefs!!.getString("clave", "")!!
        categorias = prefs!!.getString("categorias", "")!!


        dialog = ProgressDialog(activity!!)

        // Inflate the layout for this fragment
        val rootView =  inflater!!.inflate(R.layout.fragment_lugares, container, false)
        // The location-type catalogue is cached as JSON under "tipo_ubicacion" and parsed with
        // Gson into TipoUbicacionFeed.
        val tiposJson = prefs!!.getString("tipo_ubicacion", "")

        dialog = ProgressDialog(activity!!)
        val TiposUbicaciones = GsonBuilder().create().fromJson(tiposJson, TipoUbicacionFeed::class.java)
        val save = rootView.findViewById(R.id.ingresarBtn) as Button
        cliente = activity?.getIntent()?.getIntExtra("cliente",0)!!
        etNombreUbicacion= rootView.findViewById(R.id.nombreUbicacionet) as EditText?
        tvTextCopia = rootView.findViewById(R.id.textcopiaTv) as TextView?
        llCopiaSpinner = rootView.findViewById(R.id.copiaSpinnerll) as LinearLayout?
        etDireccion= rootView.findViewById(R.id.direccionet) as EditText?
        spTipoUbicacion= rootView.findViewById(R.id.spinnerTipoUbicacion) as Spinner?
        imageButton= rootView.findViewById(R.id.imageButton) as ImageButton?
        mapaIv2= rootView.findViewById(R.id.mapaIv2) as ImageView?
        pregunta = rootView.findViewById(R.id.pregunta)


        // Location permission is requested at once when not already granted, so that later
        // coordinate requests can succeed.
        if (!canAccessLocation()) {
            requestPermissions(INITIAL_PERMS, INITIAL_REQUEST)
        }



        // Labels are added in catalogue order, so spinner position pos maps directly to
        // tiposUbicacion[pos].
        val items = ArrayList<String>()
        (0 until TiposUbicaciones.tiposUbicacion!!.size).mapTo(items) { TiposUbicaciones.tiposUbicacion!![it].tipoUbicacion!! }
        tipo_ubcacion=0
        // Preselects the first type; with an empty catalogue tipo_ubcacion stays 0 and the label
        // is left unchanged.
        if (TiposUbicaciones.tiposUbicacion!!.size>0){

            tipo_ubcacion = TiposUbicaciones.tiposUbicacion!![0].idTipoUbicacion!!
            tvTextCopia?.text =  TiposUbicaciones.tiposUbicacion!![0].tipoUbicacion!!
        }
        val adapter = ArrayAdapter<String>(activity!!,
                android.R.layout.simple_list_item_1, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spTipoUbicacion!!.adapter=adapter


        // Tapping the visible label row opens the real spinner, whose selection then updates
        // tvTextCopia.
        llCopiaSpinner?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                spTipoUbicacion?.performClick()
            }
        })


        spTipoUbicacion!!.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }

            // Keeps the selected id and the mirror label in step with the chosen position.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {

                tipo_ubcacion = TiposUbicaciones.tiposUbicacion!![pos].idTipoUbicacion!!
                tvTextCopia?.text =  TiposUbicaciones.tiposUbicacion!![pos].tipoUbicacion!!
            }
        }
        tipo = activity?.getIntent()?.getIntExtra("tipo",0)!!
        // Edit mode: the fields are prefilled from the Serializable "punto" extra, which
        // attemptEdit reads again.
        if(tipo==3){
            pregunta!!.visibility=View.VISIBLE
            val punto = activity?.getIntent()?.getSerializableExtra("punto") as Ubicaciones
            etNombreUbicacion?.setText(punto.nombre)
            etDireccion?.setText(punto.direccion)
            // Selects the catalogue entry whose id matches punto.tipoUbicacion; with several
            // matches the last wins, and with none the first entry stays selected.
            for (pos in 0 until TiposUbicaciones.tiposUbicacion!!.size){
                if ((TiposUbicaciones.tiposUbicacion!![pos].idTipoUbicacion!!) == punto.tipoUbicacion){
                    spTipoUbicacion?.setSelection(pos)
                }
            }
            save.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View) {
                    validacion(true)
                }
            })
        }else{
            pregunta!!.visibility=View.GONE
            save.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View) {
                    validacion(false)
                }
            })

        }

        // Checking the box starts a fetch; unchecking hides both result panels. Either way, active
        // tells validacion and attemptEdit whether coordinates matter.
        val activecoordenadas = rootView.findViewById(R.id.checkBoxCoordinates) as CheckBox
        activecoordenadas.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton, isChecked: Boolean) {
                if (isChecked){
                    getCoordenadas()
                    active = true
                }else{
                    val coordenadas = view!!.findViewById(R.id.contenedorResultado) as LinearLayout?
                    coordenadas?.visibility=View.GONE
                    val ubcacion = view!!.findViewById(R.id.contenedorubicacion) as LinearLayout?
                    ubcacion?.visibility=View.GONE
                    active = false
                }
            }
        })
        // Manual retry: starts another fetch, which binds the service again.
        imageButton?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                getCoordenadas()
            }
        })





        return rootView
    }

    /**
     * Checks run in this order: name, then address, then coordinates. Creating always needs a fix,
     * while editing needs one only when the checkbox is on. When the fix is missing, a fetch
     * starts instead of a submit, so the user taps save again. Example: creating with Latitud "0"
     * calls getCoordenadas and sends nothing.
     */
    fun validacion(edit: Boolean){
        if (etNombreUbicacion?.text.toString().length==0){
            showToast("Debe ingresar el nombre de la Ubicacion")
        }else{
            if (etDireccion?.text.toString().length==0){
                showToast("Debe ingresar la dirección")
            }else{
                if (edit){
                    if (active!!){
                        if (Latitud!="0" && Longitud!="0" ){
                            showprogress()
                            attemptEdit()
                        }else{
                            getCoordenadas()
                        }
                    }else{
                        // Edit without coordinates skips the progress dialog; hideprogress in the
                        // callback does nothing when the dialog is not showing.
                        attemptEdit()
                    }
                }else{

                    if (Latitud!="0" && Longitud!="0" ){
                        showprogress()
                        attemptCreate()
                    }else{
                        getCoordenadas()
                    }
                }
            }
        }
    }

    /**
     * Sends the form with the ids as strings. On any response it shows the returned message,
     * reopens VisitaPrevia with CLEAR_TOP, which drops the activities above an existing
     * VisitaPrevia, and finishes the host.
     */
    private fun attemptCreate() {
        VisitaPreviaService.ingresarUbicacion(activity!!.applicationContext,country_flag,usuario,clave,cliente.toString(),tipo_ubcacion.toString(), etNombreUbicacion?.text.toString(),etDireccion?.text.toString(),Latitud,Longitud){complete->
            hideprogress()
            activity?.runOnUiThread {
                showToast(complete.mensaje)
                val intent =  Intent(activity , VisitaPrevia::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent)
                activity?.finish()
            }
        }
    }

    /**
     * Updates the place identified by punto.idUbicacion with the current form values; the new
     * Latitud/Longitud are sent only when the checkbox is on, empty otherwise.
     */
    private fun attemptEdit() {
        val punto = activity?.getIntent()?.getSerializableExtra("punto") as Ubicaciones
        var latitudSave=""
        var longitudSave=""
        if (active!!){
            latitudSave=Latitud
            longitudSave=Longitud
        }
        VisitaPreviaService.actualizarUbicacion(activity!!.applicationContext,country_flag,usuario,clave,cliente.toString(),punto.idUbicacion.toString(),tipo_ubcacion.toString(), etNombreUbicacion?.text.toString(),etDireccion?.text.toString(),latitudSave,longitudSave){complete->
            hideprogress()
            activity?.runOnUiThread {
                showToast(complete.mensaje)
                val intent =  Intent(activity , VisitaPrevia::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity?.finish()
            }
        }
    }


    /**
     * Does nothing when the dialog is null or not showing, so it can follow paths that never
     * called showprogress.
     */
    internal fun hideprogress() {
        if(dialog!=null){
            if (dialog!!.isShowing)
                dialog?.dismiss()
        }
    }

    /**
     * The dialog is not cancelable, so the user waits until the service callback dismisses it.
     */
    private fun showprogress() {
        dialog?.setMessage("Verificando Datos...")
        dialog?.setTitle("Espere por favor")
        dialog?.setCancelable(false)
        dialog?.isIndeterminate = true
        dialog?.show()
    }


    /**
     * Only ACCESS_FINE_LOCATION is checked, once on each side of the &&.
     */
    private fun canAccessLocation(): Boolean {
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)))
    }

    private fun hasPermission(perm: String): Boolean {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity!!, perm))
    }


    /**
     * Persists the fix under "latitud" and "longitud" with a synchronous commit, updates the
     * in-memory strings, then renders them.
     */
    fun saveCoordinates(ubicacion : Location){
        editor?.putString("latitud", ubicacion!!.latitude.toString())
        editor?.putString("longitud", ubicacion!!.longitude.toString())
        editor?.commit()
        Latitud =ubicacion!!.latitude.toString()
        Longitud =ubicacion!!.longitude.toString()
        showCoordinates()

    }

    /**
     * Falls into the failure branch only when both values are "0". Otherwise it shows "lat,lon",
     * for example Latitud "-0.18" and Longitud "-78.47" give "-0.18,-78.47", and loads a map for
     * it.
     */
    fun showCoordinates(){
        val lat = Latitud
        val lon = Longitud
        if (lat=="0"&&lon=="0"){
            val coordenadas = view!!.findViewById(R.id.contenedorResultado) as LinearLayout?
            coordenadas?.visibility=View.VISIBLE
            val coord = view!!.findViewById(R.id.coordenadas) as TextView
            coord.text=""
            val textCoord = view!!.findViewById(R.id.textcoordenadas) as TextView
            textCoord.text="No se ha podido obtener las coordenadas"
            val ubcacion = view!!.findViewById(R.id.contenedorubicacion) as LinearLayout?
            ubcacion?.visibility=View.GONE
            mapaIv2?.visibility=View.GONE

        }else{
            val coordenadas = view!!.findViewById(R.id.contenedorResultado) as LinearLayout?
            coordenadas?.visibility=View.VISIBLE
            val coord = view!!.findViewById(R.id.coordenadas) as TextView
            coord.text=lat+","+lon
            val textCoord = view!!.findViewById(R.id.textcoordenadas) as TextView
            textCoord.text="Coordenadas: "
            val ubcacion = view!!.findViewById(R.id.contenedorubicacion) as LinearLayout?
            ubcacion?.visibility=View.GONE

            // The same coordinates are used as the map centre and as the marker position.
            val url = "https://maps.googleapis.com/maps/api/staticmap?center=${lat},${lon}&zoom=13&scale=1&size=600x300&maptype=roadmap&format=jpg&visual_refresh=true&markers=size:small%7Ccolor:0xff0000%7Clabel:%7C${lat},${lon}"
            showImageTwo(url)
        }


    }



    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }



    /**
     * Stops pending location updates and drops the service binding, so no fix or timeout reaches a
     * stopped fragment.
     */
    override fun onStop() {
        super.onStop()
        stopUsingGPS()
        unbind()
    }

    /**
     * Without permitAll, StrictMode would throw NetworkOnMainThreadException for this download;
     * the relaxed policy stays in effect for the thread afterwards.
     */
    fun showImageTwo(StaticUrl:String){
        // Loads the static map synchronously on the calling thread
        val policy =  StrictMode.ThreadPolicy.Builder().permitAll().build()!!;
        StrictMode.setThreadPolicy(policy!!)

        try {
            val url =  URL(StaticUrl)
            mapaIv2?.setImageBitmap(BitmapFactory.decodeStream(url.getContent() as InputStream))
            mapaIv2?.visibility=View.VISIBLE
        } catch (e: IOException) {
            mapaIv2?.visibility=View.GONE
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                LugaresFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Removes mLocationListener from the manager obtained in getCoordenadas; it does nothing if no
     * fetch ever ran.
     */
    private fun stopUsingGPS() {
        if (mlocManager != null) {
            mlocManager!!.removeUpdates(mLocationListener)
        }
    }

    /**
     * Unbinds through the application context used for binding; any exception is only logged, and
     * activobind is cleared only after a successful unbind.
     */
    private fun unbind() {
        try {
            if (activobind!!&&mConnection!=null) {
                activity?.applicationContext?.unbindService(mConnection)
                activobind=false
            }
        }catch (e : java.lang.Exception){
            Log.e("Servicio Coordenadas", "->" + e.message)
        }
    }

    /**
     * On API 23+, permission is requested on every resume while it is missing. In create-from-list
     * mode (tipo 2), a fresh fetch starts each time.
     */
    override fun onResume() {
        super.onResume()

        if (!canAccessLocation()) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                requestPermissions(INITIAL_PERMS, INITIAL_REQUEST)

        }
        if (tipo ==2){
            getCoordenadas()
        }
    }

    /**
     * On connect, refreshListener is registered with the binder so a timeout re-renders the current
     * coordinates. A failed registration is only logged.
     */
    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // ServiceCoordenadas's binder must implement RefreshMonitor for this cast; only the
            // registration below is guarded.
            refreshMonitor = binder as RefreshMonitor
            try {
                refreshMonitor!!.registerListener(refreshListener)
                Log.e(">>REGISTRADO ALFA", "alfa")
            } catch (ex: Exception) {
                Log.e(">>ERROR ALFA", "alfa")
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Drops the binder reference when the service process disconnects.
            refreshMonitor = null
        }

    }

    /**
     * Shows the "searching" panel, hides old results and the map, binds the timeout service, then
     * requests one fix. It prefers the network provider and falls back to GPS; if both are off, it
     * asks the user to enable GPS. In the network branch it returns without a request when neither
     * fine nor coarse permission is held, leaving the searching panel visible.
     */
    @SuppressLint("MissingPermission")
    fun getCoordenadas(){

        val coordenadas = view!!.findViewById(R.id.contenedorResultado) as LinearLayout?
        coordenadas?.visibility=View.GONE
        val ubcacion = view!!.findViewById(R.id.contenedorubicacion) as LinearLayout?
        ubcacion?.visibility=View.VISIBLE
        mapaIv2?.visibility=View.GONE
        doBindService()

        mlocManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        isNetworkEnabled = mlocManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (isNetworkEnabled) {
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            criteria.isAltitudeRequired = false
            criteria.isBearingRequired = false
            criteria.powerRequirement = Criteria.POWER_LOW
            if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // A null looper means the fix is delivered on this thread's looper, which is the main
            // thread here.
            mlocManager!!.requestSingleUpdate(criteria, mLocationListener, null)
        } else {
            isGPSEnabled = mlocManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (isGPSEnabled) {
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_FINE
                criteria.isAltitudeRequired = false
                criteria.isBearingRequired = false
                criteria.powerRequirement = Criteria.POWER_LOW
                mlocManager!!.requestSingleUpdate(criteria, mLocationListener, null)
            } else {
                showGPSDisabledAlertToUser()
            }
        }
    }


    /**
     * BIND_AUTO_CREATE starts ServiceCoordenadas if needed; each call binds again through the
     * application context.
     */
    fun doBindService() {
        activobind=true
        activity?.applicationContext?.bindService(Intent(activity, ServiceCoordenadas::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }



    /**
     * "Configurar GPS" opens the system location settings. "Cancel" logs and renders the current
     * values, which are usually "0", so the failure text appears.
     */
    private fun showGPSDisabledAlertToUser() {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setMessage("GPS esta deshabilitado. Es necesario que active el GPS para guardar la nueva ubicación")
                .setCancelable(false)
                .setPositiveButton("Configurar GPS", object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val callGPSSettingIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(callGPSSettingIntent)
                    }

                })
        alertDialogBuilder.setNegativeButton("Cancel", object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                dialog.cancel()
                Log.e("Coordenadas", "No se pudo obtener las coordenadas por GPS")
                showCoordinates()
            }
        })
        val alert = alertDialogBuilder.create()
        alert.show()
    }
}
