/*
 * Tracks the device position into the app-wide CheckPointApplication.lat and lon, and every 200
 * seconds uploads locally stored pending dispatches to a remote form endpoint. onCreate sets
 * everything up in order: it opens the database, loads the first stored user, starts the Timer
 * that calls syncDespacho, registers a GPS listener through mLocationManager and the service
 * itself through getLocation, and schedules a repeating alarm broadcast. Fixes from either
 * listener path end up in the same app-wide fields. syncDespacho attaches up to ten pictures to
 * each pending dispatch and posts it asynchronously with OkHttp. It sets estadoEnvio to 2 only
 * when a 200 reply carries error "false", and onDestroy stops the timer and removes the listeners.
 */
package com.gardevo.www.hmcheckpoint.ProviderService

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.StrictMode
import android.os.SystemClock
import android.support.v4.app.ActivityCompat
import android.util.Log

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBase
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Fragments.ResponseEntregaTerminada
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AndroidLocationServices : Service(), android.location.LocationListener {
    /**
     * One background thread runs mainTask; once onDestroy cancels it, this Timer cannot be
     * scheduled again, so a recreated service gets a new one.
     */
    private val timer = Timer()
    /**
     * Index 0 is the GPS listener and index 1 the network listener; only index 0 is registered, in
     * onCreate, while onDestroy walks both.
     */
    internal var mLocationListeners = arrayOf(LocationListener(LocationManager.GPS_PROVIDER), LocationListener(LocationManager.NETWORK_PROVIDER))
    /**
     * Refreshed on every getLocation call, along with isNetworkEnabled and canGetLocation.
     */
    internal var isGPSEnabled = false
    internal var isNetworkEnabled = false
    var canGetLocation = false
    /**
     * Kept between getLocation calls, so once a fix is stored, a later call skips the GPS branch
     * unless the network branch runs and stores null.
     */
    internal var location: Location? = null
    internal var latitude = 0.0
    internal var longitude = 0.0
    /**
     * Filled by getLocation for the service-as-listener registrations, separate from
     * mLocationManager, which initializeLocationManager fills for the inner listeners; onDestroy
     * removes updates from each.
     */
    protected var locationManager: LocationManager? = null
    /**
     * Created in onCreate; syncDespacho, attachPictureFull and attachUser dereference it with !!,
     * so they depend on onCreate having run first.
     */
    private var databaseHelper: DataBase? = null
    private var mLocationManager: LocationManager? = null
    /**
     * First stored user, or null when none is stored; syncDespacho reads its pais to pick the base
     * URL and its credentials for every request.
     */
    private var usuario: Usuario? = null

    /**
     * Called for registrations made in getLocation; it writes straight to the app-wide fields and
     * skips postData, so the StrictMode change there does not happen on this path.
     */
    override fun onLocationChanged(location: Location) {
        if (CheckPointApplication.instance != null) {
            CheckPointApplication.lat = location.latitude
            CheckPointApplication.lon = location.longitude
        }
    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    /**
     * Returns the binder stored in the companion, which onCreate assigns before any bind can reach
     * here.
     */
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * Gives a client bound in the same process a direct reference to the running service.
     */
    inner class myBinder : Binder() {
        fun getService(): AndroidLocationServices {
            return this@AndroidLocationServices
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again and may deliver a null intent, so the parameter is nullable.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Log.e("TAG_ERROR", "onStartCommand")
        super.onStartCommand(intent, flags, startId)
        return android.app.Service.START_STICKY
    }

    override fun onCreate() {

        // Stored in the companion, so each new service instance replaces the binder that earlier
        // bound clients received.
        binder = myBinder()

        databaseHelper = DataBase(this)

        // Must precede the timer, whose first run has no delay and reads usuario straight away.
        attachUser()

        // Period is 1000 * 200 = 200000 ms, that is 200 seconds; the first sync starts at once on
        // the timer thread.
        timer.scheduleAtFixedRate(mainTask(), 0, 1000 * 200.toLong())
        Log.e("TAG_ERROR", "onCreate")

        // Must precede the request below, since mLocationManager!! throws if it is still null.
        initializeLocationManager()
        try {

            // GPS fixes come every LOCATION_INTERVAL (1000 ms) with no minimum distance, and each
            // one goes to mLocationListeners[0] and then postData; a missing permission or
            // provider is logged and onCreate carries on.
            mLocationManager!!.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL.toLong(), LOCATION_DISTANCE,
                    mLocationListeners[0])
        } catch (ex: java.lang.SecurityException) {
            Log.i("TAG_ERROR", "fail to request location update, ignore", ex)
        } catch (ex: IllegalArgumentException) {
            Log.d("TAG_ERROR", "network provider does not exist, " + ex.message)
        }

        // Adds a second registration with the service itself as listener, at 60000 ms and 10 m;
        // its return value is not used here.
        getLocation()

        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(this, AlarmBroadcast::class.java)
        // Request code 0 and flags 0, so a later call from a recreated service matches the same
        // PendingIntent.
        val pi = PendingIntent.getBroadcast(this, 0, i, 0)
        // Repeats every freqSeconds * 1000 = 60000 ms from now, waking the device; being inexact,
        // the system may shift or batch deliveries.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AndroidLocationServices.freqSeconds * 1000.toLong(), pi)

    }

    /**
     * No permission check runs here; a SecurityException from the location calls lands in the
     * catch below, and the method returns whatever location already held.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        try {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true

                // Network is tried first; its last known fix, if any, keeps the GPS branch from
                // registering at all.
                if (isNetworkEnabled) {

                    locationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, AndroidLocationServices.MIN_TIME_BW_UPDATES, AndroidLocationServices.MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this
                    )
                    if (locationManager != null) {
                        location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (location != null) {
                            latitude = location!!.latitude
                            longitude = location!!.longitude
                            if (CheckPointApplication.instance != null) {
                                CheckPointApplication.lat = latitude
                                CheckPointApplication.lon = longitude
                            }
                        }
                    }
                }

                if (isGPSEnabled) {
                    // Example: network on but getLastKnownLocation returns null, so location stays
                    // null and GPS is also registered and queried; if the network call gave a fix,
                    // GPS is left alone.
                    if (location == null) {
                        locationManager!!.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                AndroidLocationServices.MIN_TIME_BW_UPDATES,
                                AndroidLocationServices.MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this
                        )

                        if (locationManager != null) {
                            location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            if (location != null) {
                                latitude = location!!.latitude
                                longitude = location!!.longitude
                                if (CheckPointApplication.instance != null) {
                                    CheckPointApplication.lat = latitude
                                    CheckPointApplication.lon = longitude
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return location
    }

    /**
     * Called from the inner GPS listener on each fix, on the thread that delivers it, which for
     * registrations made in onCreate is the main thread.
     */
    fun postData(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        if (CheckPointApplication.instance != null) {
            CheckPointApplication.lat = latitude
            CheckPointApplication.lon = longitude
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts every StrictMode thread check on the calling thread, and only
            // applies above API level 9.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)

        }
    }

    override fun onDestroy() {
        Log.e("TAG_ERROR", "onDestroy")
        super.onDestroy()
        // Stops future syncs; a run already in progress finishes, and requests already enqueued in
        // OkHttp still complete and can update the database.
        timer.cancel()
        // getLocation registers this service itself as a listener.
        locationManager?.removeUpdates(this)
        if (mLocationManager != null) {
            for (i in mLocationListeners.indices) {
                try {
                    // With neither location permission granted, this return leaves onDestroy at
                    // once, so no remaining listener is removed.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                    // Each removal is wrapped separately, so a failure on one listener still lets
                    // the next one be tried.
                    mLocationManager!!.removeUpdates(mLocationListeners[i])
                } catch (ex: Exception) {
                    Log.i("TAG_ERROR", "fail to remove location listener, ignore", ex)
                }

            }
        }
    }

    private fun initializeLocationManager() {
        Log.e("TAG_ERROR", "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE)
        // Fetched once from the application context and reused for every later call.
        if (mLocationManager == null) {
            mLocationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
    }

    /**
     * Keeps its own copy of the latest fix in mLastLocation and hands every fix to postData.
     */
    inner class LocationListener(provider: String) : android.location.LocationListener {
        internal var mLastLocation: Location = Location(provider)

        override fun onLocationChanged(location: Location) {
            // set copies the fields into the existing object, so mLastLocation keeps its identity.
            mLastLocation.set(location)
            postData(location)
        }

        override fun onProviderDisabled(provider: String) {
            Log.e("TAG_ERROR", "onProviderDisabled: $provider")
        }

        override fun onProviderEnabled(provider: String) {
            Log.e("TAG_ERROR", "onProviderEnabled: $provider")
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }
    }

    /**
     * Runs on the Timer thread, never on the main thread.
     */
    private inner class mainTask : TimerTask() {
        override fun run() {
            syncDespacho()
        }
    }


    /**
     * Any exception outside the per-request try, such as a database failure or a null usuario,
     * reaches the outer catch and ends the whole pass; the remaining dispatches wait 200 seconds
     * for the next run.
     */
    fun syncDespacho() {

        try {

            // The query runs here and again below; this first result only decides whether to stop
            // early.
            if (DataBaseHelper.getInstance().getDespachosPendientes(databaseHelper!!.getDao(Despachos::class.java)) == null) {
                Log.e("TAG_ERROR", "NO HAY DESPACHO PENDIENTE DE ENVIO")
                return
            }

            // Dispatches stored locally that are still waiting to be sent.
            val despachoPendiente = DataBaseHelper.getInstance().getDespachosPendientes(databaseHelper!!.getDao(Despachos::class.java))
                    ?: return

            if (despachoPendiente.size > 0) {

                // Upload each pending dispatch with up to ten pictures.
                var urlMain = "http://app.dispatch-sync.example:8080/service/v1/"
                // pais 1 selects the alternate host; a null user or any other country keeps the
                // default base, and both get "Registrar" appended.
                if (usuario != null) {
                    if (usuario?.pais == 1) {
                        urlMain = "http://app.dispatch-sync-pe.example:8080/service/v1/"
                    }
                }

                // Each dispatch is enqueued without waiting for the previous reply, so uploads run
                // in parallel and can finish in any order.
                for (despacho in despachoPendiente) {
                    var error = "Se ha generado la siguiente excepción: "
                    // Tracks only whether enqueue itself threw, not whether the server accepted
                    // the data.
                    var check = false
                    val pictures: List<Pictures>?
                    var picture1 = ""
                    var picture2 = ""
                    var picture3 = ""
                    var picture4 = ""
                    var picture5 = ""
                    var picture6 = ""
                    var picture7 = ""
                    var picture8 = ""
                    var picture9 = ""
                    var picture10 = ""

                    var cmtpicture1 = ""
                    var cmtpicture2 = ""
                    var cmtpicture3 = ""
                    var cmtpicture4 = ""
                    var cmtpicture5 = ""
                    var cmtpicture6 = ""
                    var cmtpicture7 = ""
                    var cmtpicture8 = ""
                    var cmtpicture9 = ""
                    var cmtpicture10 = ""

                    // attachPictureFull is called twice, so the picture query runs twice; it
                    // yields null or a non-empty list, and if it throws, the outer catch ends this
                    // pass.
                    pictures = if (attachPictureFull(despacho.id) != null) attachPictureFull(despacho.id) else null

                    // Slots fill by position: with 3 pictures, foto1 to foto3 get data and foto4
                    // to foto10 stay empty; pictures past the tenth are left out. Concatenating ""
                    // with a null value gives the text "null".
                    if (pictures != null) {
                        if (pictures.size > 0) {
                            picture1 = "" + pictures[0].base64
                            cmtpicture1 = "" + pictures[0].descripcion
                        }

                        if (pictures.size > 1) {
                            picture2 = "" + pictures[1].base64
                            cmtpicture2 = "" + pictures[1].descripcion
                        }

                        if (pictures.size > 2) {
                            picture3 = "" + pictures[2].base64
                            cmtpicture3 = "" + pictures[2].descripcion
                        }

                        if (pictures.size > 3) {
                            picture4 = "" + pictures[3].base64
                            cmtpicture4 = "" + pictures[3].descripcion
                        }

                        if (pictures.size > 4) {
                            picture5 = "" + pictures[4].base64
                            cmtpicture5 = "" + pictures[4].descripcion
                        }

                        if (pictures.size > 5) {
                            picture6 = "" + pictures[5].base64
                            cmtpicture6 = "" + pictures[5].descripcion
                        }

                        if (pictures.size > 6) {
                            picture7 = "" + pictures[6].base64
                            cmtpicture7 = "" + pictures[6].descripcion
                        }

                        if (pictures.size > 7) {
                            picture8 = "" + pictures[7].base64
                            cmtpicture8 = "" + pictures[7].descripcion
                        }

                        if (pictures.size > 8) {
                            picture9 = "" + pictures[8].base64
                            cmtpicture9 = "" + pictures[8].descripcion
                        }

                        if (pictures.size > 9) {
                            picture10 = "" + pictures[9].base64
                            cmtpicture10 = "" + pictures[9].descripcion
                        }
                    }

                    // All ten photo and comment fields are always sent, empty or not; usuario!!
                    // throws here when no user is stored.
                    val postBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("idDespacho", "" + despacho.idDespacho)
                            .addFormDataPart("Observacion", "" + despacho.observacion)
                            .addFormDataPart("foto1", picture1)
                            .addFormDataPart("comentarioFoto1", cmtpicture1)
                            .addFormDataPart("foto2", picture2)
                            .addFormDataPart("comentarioFoto2", cmtpicture2)
                            .addFormDataPart("foto3", picture3)
                            .addFormDataPart("comentarioFoto3", cmtpicture3)
                            .addFormDataPart("foto4", picture4)
                            .addFormDataPart("comentarioFoto4", cmtpicture4)
                            .addFormDataPart("foto5", picture5)
                            .addFormDataPart("comentarioFoto5", cmtpicture5)
                            .addFormDataPart("foto6", picture6)
                            .addFormDataPart("comentarioFoto6", cmtpicture6)
                            .addFormDataPart("foto7", picture7)
                            .addFormDataPart("comentarioFoto7", cmtpicture7)
                            .addFormDataPart("foto8", picture8)
                            .addFormDataPart("comentarioFoto8", cmtpicture8)
                            .addFormDataPart("foto9", picture9)
                            .addFormDataPart("comentarioFoto9", cmtpicture9)
                            .addFormDataPart("foto10", picture10)
                            .addFormDataPart("comentarioFoto10", cmtpicture10)
                            .addFormDataPart("usuario", usuario!!.usuario)
                            .addFormDataPart("clave", usuario!!.clave)
                            .addFormDataPart("Motivo", "" + despacho.idMotivo)
                            .addFormDataPart("secuencia", "" + despacho.secuencial)
                            .addFormDataPart("firma", "" + despacho.firma)
                            .addFormDataPart("SubMotivo", "" + despacho.idSubMotivos)
                            .build()

                    val request = Request.Builder()
                            .url(urlMain + "Registrar")
                            .post(postBody)
                            .build()

                    try {
                        // A new client with 80-second connect, write and read timeouts is built
                        // for each dispatch.
                        val okHttpClient = OkHttpClient.Builder()
                                .connectTimeout(80, TimeUnit.SECONDS)
                                .writeTimeout(80, TimeUnit.SECONDS)
                                .readTimeout(80, TimeUnit.SECONDS)
                                .build()

                        // enqueue returns at once; the callbacks run later on an OkHttp thread,
                        // after this loop may have moved on or finished.
                        okHttpClient.newCall(request).enqueue(object : Callback {
                            @Throws(IOException::class)
                            override fun onResponse(call: Call?, response: Response?) {
                                // The body can be read only once, so it is held in responseData
                                // for both printing and parsing.
                                val responseData = response?.body()?.string()
                                println(responseData)
                                // Only a 200 status is parsed; any other code is logged with its
                                // status message and the dispatch is left unchanged.
                                if (response!!.code() == 200) {
                                    val gson = GsonBuilder().create()
                                    // A body that is not JSON goes the way of a failed call; an empty one gives null.
                                    val model_rep = try { gson.fromJson(responseData, ResponseEntregaTerminada::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }

                                    // error is compared as text with "false"; a null model from an
                                    // empty body falls to the else branch.
                                    if (model_rep?.error == "false") {
                                        if (despacho != null) {
                                            despacho.estadoEnvio = 2
                                            // The write goes through the DAO of
                                            // CheckPointApplication.databaseHelper rather than
                                            // this service's databaseHelper.
                                            DataBaseHelper.getInstance().updateDespacho(despacho, CheckPointApplication.databaseHelper.getDao(Despachos::class.java))
                                        }
                                        Log.e("TAG_ERROR", "Se realizo sincronizacion perfecta")
                                    } else {
                                        Log.e("TAG_ERROR", "Hubo inconveniente al realizar la actualizacion")
                                    }
                                } else {
                                    Log.e("TAG_ERROR", "Se ha generado la siguiente excepción: " + response.message())
                                }
                            }

                            override fun onFailure(call: Call?, e: IOException?) {
                                Log.e("TAG_ERROR", "Se ha generado la siguiente excepción: " + e)
                            }
                        })
                        // Reached right after enqueue, so check is true even when the request
                        // later fails.
                        check = true

                    } catch (ex: Exception) {
                        error += ex.toString()
                    }

                    if (!check) {
                        Log.e("TAG_ERROR", error)
                    }
                    // Logged for every dispatch whatever the outcome, since the real result
                    // arrives later in the callback.
                    Log.e("TAG_ERROR", "Hubo inconveniente al realizar la actualizacion")

                }

            } else {
                Log.e("TAG_ERROR", "NO HAY DESPACHO PENDIENTE DE ENVIO")
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
        }

    }

    /**
     * Returns the pictures for the dispatch id, or null when none exist; an empty list is also
     * turned into null, so callers only test for null. The query runs twice.
     */
    fun attachPictureFull(idDespacho: Int): List<Pictures>? {
        val pictureFull: List<Pictures>?

        try {
            if (DataBaseHelper.getInstance().getPictureID(databaseHelper!!.getDao(Pictures::class.java), idDespacho) != null) {
                pictureFull = DataBaseHelper.getInstance().getPictureID(databaseHelper!!.getDao(Pictures::class.java), idDespacho)

                if (pictureFull != null && pictureFull.size > 0) {
                    return pictureFull
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
            // A failed read is not "no pictures": syncDespacho stops and the dispatch stays pending.
            throw e
        }

        return null
    }

    /**
     * Keeps the first stored user; on an empty list or a read error, usuario keeps its previous
     * value, null on first creation.
     */
    fun attachUser() {
        val usuarios: List<Usuario>?

        try {
            if (DataBaseHelper.getInstance().getUsuarios(databaseHelper!!.getDao(Usuario::class.java)) != null) {
                usuarios = DataBaseHelper.getInstance().getUsuarios(databaseHelper!!.getDao(Usuario::class.java))

                if (usuarios != null && usuarios.size > 0) {
                    this.usuario = usuarios[0]
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
        }

    }


    /**
     * Companion values are shared by every instance of the service, so binder outlives the
     * instance that created it.
     */
    companion object {

        /**
         * Minimum time between fixes for the GPS listener registered in onCreate, in milliseconds.
         */
        private val LOCATION_INTERVAL = 1000
        private val LOCATION_DISTANCE = 0f
        /**
         * Minimum distance and time used by the registrations in getLocation: 10 m, and 1000 * 60
         * * 1 = 60000 ms.
         */
        private val MIN_DISTANCE_CHANGE_FOR_UPDATES: Long = 10 // 10 meters
        private val MIN_TIME_BW_UPDATES = (1000 * 60 * 1).toLong() // 1 minute
        /**
         * Multiplied by 1000 in onCreate to give the 60000 ms alarm interval.
         */
        private var freqSeconds = 60 // next alarm in 1m
        private var binder: myBinder? = null
    }
}
