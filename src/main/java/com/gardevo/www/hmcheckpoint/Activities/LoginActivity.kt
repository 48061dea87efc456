/*
 * Runs the sign-in screen: it picks a server region, checks the user name and password against the
 * backend for that region, and caches the response on the device before moving on. At start,
 * getCountry reads a stored Country row or fetches one. attachCountry then turns that row into the
 * currentCountry index, and selectCountry shows the matching flag. currentCountry is shared state:
 * it picks the base URL in login and recuperarLoading, and the user can change it through
 * listCountry. A successful login replaces the local ORMLite tables and preference entries, then
 * goHome routes the user by permission flags and user category. The password-recovery dialog built
 * by recuperarClave hands the typed text to recuperarLoading.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Clientes
import com.gardevo.www.hmcheckpoint.Entities.Country
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.ICountry
import com.gardevo.www.hmcheckpoint.Entities.ILogin
import com.gardevo.www.hmcheckpoint.Entities.IRecuperarClave
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.Utils
import com.j256.ormlite.dao.Dao
import com.stealthcopter.networktools.IPTools

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.new_login_layout.*
import kotlinx.android.synthetic.main.new_login_layout.user as userImageView

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Calls addLyout, showLoadingOver, dismissLoadingOver, isConnected, showToast and showMessage
 * without defining them here. Each network path pairs showLoadingOver with a dismissLoadingOver on
 * every exit, so the overlay does not stay up.
 */
class LoginActivity : BaseActivity() {

    /**
     * Labels from array_lbl_country, shown by listCountry as the choice list. This is null until
     * onCreate loads it, and listCountry does nothing while it is null.
     */
    private var listCountryName: Array<String>? = null
    /**
     * Flag drawables in the same order as listCountryName, so one currentCountry index selects
     * both a label and an image. The TypedArray is recycled and set to null in onDestroy, and
     * selectCountry skips the image while it is null.
     */
    private var listCountryImage: TypedArray? = null
    // Index into the country arrays; 1 selects the Peru servers
    var currentCountry: Int = 0
    /**
     * The input field inside the recovery dialog. It is reassigned each time recuperarClave
     * inflates a new dialog view. hideKeyboard uses its window token.
     */
    var editText: EditText? = null
    /**
     * The recovery dialog that is currently built. The positive-button handler reads its button
     * through this field, and recuperarLoading dismisses it before starting the request.
     */
    var dialog: android.support.v7.app.AlertDialog? = null

    /**
     * Sets up the screen, wires the country picker and recovery link, then starts resolving the
     * initial country.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportActionBar != null)
            supportActionBar!!.hide()
        addLyout(R.layout.new_login_layout)
        // On Lollipop and later, sets a near-white status bar and asks for the light-status-bar
        // style, which draws dark icons over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.parseColor("#F9F9F9")
        }
        // The version label is a fixed string, not read from the package info.
        txt_version!!.setText("v1.1.8")
        userImageView!!.setColorFilter(Color.parseColor("#484848"))
        // Both arrays are loaded before any listener can fire, because listCountry and
        // selectCountry index into them.
        listCountryName = resources.getStringArray(R.array.array_lbl_country)
        listCountryImage = resources.obtainTypedArray(R.array.array_img_country)
        // The flag and the arrow next to it open the same picker.
        img_current_pais!!.setOnClickListener { listCountry() }
        arrow!!.setOnClickListener { listCountry() }
        txt_recuperar!!.setOnClickListener { recuperarClave() }
        // getCountry may finish asynchronously, so currentCountry and the flag can change after
        // the screen is already visible.
        getCountry()
    }

    /**
     * Takes a View so it can act as a click handler. It starts login only when both fields hold
     * text, and otherwise shows the "complete the fields" toast.
     */
    fun ingresarAction(view: View) {
        if (validate()) {
            login()
        } else {
            showToast(getString(R.string.lbl_completar))
        }
    }

    /**
     * Checks only the untrimmed length, so a field holding only spaces passes. login then sends
     * the trimmed text, which is empty in that case.
     */
    fun validate(): Boolean {
        if (edtUsuario!!.text.length == 0)
            return false
        if (edtContrasenia!!.text.length == 0)
            return false
        return true
    }

    /**
     * Sends the credentials to the server chosen by currentCountry. On a successful answer it
     * rebuilds the local cache from the response and calls goHome. On any failure it shows a
     * message and stays on this screen.
     */
    fun login() {
        // The overlay goes up before the connectivity check, so the offline branch must dismiss it
        // again.
        showLoadingOver()
        if (!isConnected(this@LoginActivity)) {
            dismissLoadingOver()
            showToast(getString(R.string.lbl_no_internet))
            return
        }
        try {
            // Uses one OkHttp client with 80-second connect, write and read timeouts, so a slow
            // login waits up to that long per phase before onFailure runs.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(80, TimeUnit.SECONDS)
                .writeTimeout(80, TimeUnit.SECONDS)
                .readTimeout(80, TimeUnit.SECONDS).build()
            // currentCountry 1 selects the second server, and every other value, including the
            // default 0, selects the first.
            val url: String
            if (currentCountry == 1)
                url = "http://app.region-two.example:8080/service/v1/"
            else
                url = "http://app.region-one.example:8080/service/v1/"
            // The Gson converter maps the JSON body onto ILogin.dataLogin.
            val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val mWebService = retrofit.create(ILogin::class.java)
            // The trimmed user and password are sent. enqueue returns at once, and Retrofit
            // delivers onResponse or onFailure on the Android main thread, which is why the
            // callbacks can touch views directly.
            mWebService.getLogin(edtUsuario!!.text.toString().trim(), edtContrasenia!!.text.toString().trim())
                .enqueue(object : Callback<ILogin.dataLogin> {
                    override fun onResponse(call: Call<ILogin.dataLogin>, response: Response<ILogin.dataLogin>) {
                        // A 2xx reply whose body is null, or whose error flag is null, skips this
                        // block and ends at the generic error message below.
                        if (response!!.isSuccessful) {
                            try {
                                val loginModel = response.body()
                                if (loginModel != null && loginModel.error != null) {
                                    // error == false means the login was accepted. error == true
                                    // goes to the server-message branch further down.
                                    if (!loginModel.error!!) {
                                        // Builds the local user record from the typed credentials.
                                        // Each server field is copied only when it is non-null, so
                                        // missing fields keep the Usuario defaults.
                                        val usuario: Usuario = Usuario()
                                        usuario.usuario = edtUsuario!!.text.toString().trim()
                                        usuario.clave = edtContrasenia!!.text.toString().trim()
                                        if (loginModel.idUsuario != null) {
                                            usuario.idUsuario = loginModel!!.idUsuario!!
                                        }
                                        if (loginModel.idSubUsuario != null) {
                                            usuario.idSubUsuario = loginModel.idSubUsuario!!
                                        }
                                        if (loginModel.uid != null) {
                                            usuario.uid = loginModel.uid!!
                                        }
                                        if (loginModel.tipoUsuario != null) {
                                            usuario.tipoUsuario = loginModel.tipoUsuario!!
                                        }
                                        if (loginModel.categoriaUsuario != null) {
                                            usuario.categoriaUsuario = loginModel.categoriaUsuario!!
                                        }
                                        if (loginModel.descripcion != null) {
                                            usuario.descripcion = loginModel.descripcion!!
                                        }
                                        // Stores the region index, for example 1 when the Peru
                                        // servers were used, together with empty device, IMEI and
                                        // push identifiers.
                                        usuario.pais = currentCountry
                                        usuario.idDevice = ""
                                        usuario.imei = ""
                                        usuario.pushID = ""

                                        // deleteUsuario runs before saveUsuario. goHome later
                                        // reads the first entry returned by getUsuarios to decide
                                        // the next screen.
                                        var dao: Dao<Usuario, Int> =
                                            CheckPointApplication.databaseHelper!!.getDao(Usuario::class.java!!)
                                        DataBaseHelper.instance!!.deleteUsuario(dao)
                                        dao = CheckPointApplication.databaseHelper!!.getDao(Usuario::class.java!!)
                                        DataBaseHelper.instance!!.saveUsuario(usuario, dao)

                                        // These summaries live only in application-wide fields and
                                        // are not written to the database.
                                        if (loginModel.ResumenTrabajo != null) {
                                            CheckPointApplication.listResumenTrabajo = loginModel.ResumenTrabajo!!
                                        }
                                        if (loginModel.PromedioEntrega != null) {
                                            CheckPointApplication.listPromedioEntrega = loginModel.PromedioEntrega!!
                                        }

                                        // Both reason tables are cleared only when the response
                                        // carries a motivos list. If that list is absent, the rows
                                        // from an earlier login stay.
                                        if (loginModel.motivos != null) {
                                            var daoMotivos: Dao<Motivos, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(Motivos::class.java!!)
                                            DataBaseHelper.instance!!.deleteMotivos(daoMotivos)
                                            var daoSubMotivos: Dao<SubMotivos, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(SubMotivos::class.java!!)
                                            DataBaseHelper.instance!!.deleteSubMotivos(daoSubMotivos)
                                            for (mMotivo in loginModel.motivos!!) {
                                                daoMotivos = CheckPointApplication.databaseHelper!!.getDao(Motivos::class.java!!)
                                                DataBaseHelper.instance!!.saveMotivos(mMotivo, daoMotivos)
                                                if (mMotivo.subMotivos != null) {
                                                    for (mSubMotivo in mMotivo.subMotivos!!) {
                                                        // Each sub-reason is tagged with mMotivo.id as it
                                                        // reads after saveMotivos has run for its parent.
                                                        mSubMotivo.idMotivo = mMotivo.id
                                                        daoSubMotivos =
                                                            CheckPointApplication.databaseHelper!!.getDao(SubMotivos::class.java!!)
                                                        DataBaseHelper.instance!!.saveSubMotivos(mSubMotivo, daoSubMotivos)
                                                    }
                                                }
                                            }
                                        }
                                        // Dispatches, order details and pictures are cleared
                                        // together before any dispatch is written. The clients
                                        // branch below runs only when despachos is null.
                                        if (loginModel.despachos != null) {
                                            var mIdDespacho: Int
                                            var daoDespacho: Dao<Despachos, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(Despachos::class.java!!)
                                            DataBaseHelper.instance!!.deleteDespachos(daoDespacho)
                                            var daoPedido: Dao<DetallePedido, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(DetallePedido::class.java!!)
                                            DataBaseHelper.instance!!.deleteDetallePedido(daoPedido)
                                            var daoPicture: Dao<Pictures, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                            DataBaseHelper.instance!!.deletePicture(daoPicture)
                                            for (model in loginModel.despachos!!) {
                                                // Copies address and coordinates from the nested
                                                // punto object onto the flat dispatch fields, and
                                                // only for values that are present.
                                                if (model.punto.direccion != null) {
                                                    model.direccion = model.punto.direccion
                                                }
                                                if (model.punto.latitud != null) {
                                                    model.latitud = model.punto.latitud
                                                }
                                                if (model.punto.longitud != null) {
                                                    model.longitud = model.punto.longitud
                                                }
                                                // State "T" marks the dispatch with estadoEnvio 2.
                                                // Other states keep whatever estadoEnvio the
                                                // response gave.
                                                if (model.estado != null && model.estado == "T") {
                                                    model.estadoEnvio = 2
                                                }
                                                daoDespacho =
                                                    CheckPointApplication.databaseHelper!!.getDao(Despachos::class.java!!)
                                                // The local id returned here links this dispatch's
                                                // pictures and order-detail rows.
                                                mIdDespacho =
                                                    DataBaseHelper.instance!!.saveDespachoID(model, daoDespacho)
                                                // The ten photo slots repeat one pattern. A slot
                                                // with a non-empty string becomes one Pictures row
                                                // linked to this dispatch, with the string as base64
                                                // and the matching comment, or "" when the comment
                                                // is null. For example, foto1 = "abc" with
                                                // comentarioFoto1 null yields base64 "abc" and
                                                // descripcion "".
                                                if (model.foto1 != null && model.foto1!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto1 != null)
                                                        mComentario = model.comentarioFoto1!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    // Concatenating with "" stores the photo text as a
                                                    // String, and the null check above means "null" is
                                                    // not written.
                                                    mPicture.base64 = "" + model.foto1
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto2 != null && model.foto2!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto2 != null)
                                                        mComentario = model.comentarioFoto2!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto2
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto3 != null && model.foto3!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto3 != null)
                                                        mComentario = model.comentarioFoto3!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto3
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto4 != null && model.foto4!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto4 != null)
                                                        mComentario = model.comentarioFoto4!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto4
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto5 != null && model.foto5!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto5 != null)
                                                        mComentario = model.comentarioFoto5!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto5
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto6 != null && model.foto6!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto6 != null)
                                                        mComentario = model.comentarioFoto6!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto6
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto7 != null && model.foto7!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto7 != null)
                                                        mComentario = model.comentarioFoto7!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto7
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto8 != null && model.foto8!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto8 != null)
                                                        mComentario = model.comentarioFoto8!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto8
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                if (model.foto9 != null && model.foto9!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto9 != null)
                                                        mComentario = model.comentarioFoto9!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto9
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                // The tenth slot is the last one handled. Any photo
                                                // fields beyond foto10 in the response are not
                                                // stored.
                                                if (model.foto10 != null && model.foto10!!.length > 0) {
                                                    var mComentario = ""
                                                    if (model.comentarioFoto10 != null)
                                                        mComentario = model.comentarioFoto10!!
                                                    val mPicture = Pictures()
                                                    mPicture.idDespacho = mIdDespacho
                                                    mPicture.base64 = "" + model.foto10
                                                    mPicture.descripcion = mComentario
                                                    daoPicture =
                                                        CheckPointApplication.databaseHelper!!.getDao(Pictures::class.java!!)
                                                    DataBaseHelper.instance!!.savePicture(
                                                        mPicture,
                                                        daoPicture
                                                    )
                                                }
                                                // Each order line takes both the local dispatch id
                                                // and the dispatch's secuencial, so it can be
                                                // matched either way.
                                                if (model.detallePedido != null) {
                                                    for (pedido in model.detallePedido!!) {
                                                        pedido.idDespacho = mIdDespacho
                                                        pedido.secuencialDespacho = model.secuencial
                                                        daoPedido =
                                                            CheckPointApplication.databaseHelper!!.getDao(DetallePedido::class.java!!)
                                                        DataBaseHelper.instance!!.saveDetallePedido(pedido, daoPedido)
                                                    }
                                                }
                                            }
                                        } else if (loginModel.clientes != null) {
                                            // Reached only when despachos is null and clientes is
                                            // present. Client and location tables are cleared
                                            // before the new rows are written.
                                            var daoClientes: Dao<Clientes, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(Clientes::class.java!!)
                                            DataBaseHelper.instance!!.deleteClientes(daoClientes)
                                            var daoUbicaciones: Dao<Ubicaciones, Int> =
                                                CheckPointApplication.databaseHelper!!.getDao(Ubicaciones::class.java!!)
                                            DataBaseHelper.instance!!.deleteUbicaciones(daoUbicaciones)
                                            var mIdCliente: Int
                                            for (cliente in loginModel.clientes!!) {
                                                // numUbicaciones holds the list size, for example 3
                                                // for three locations. When the list is null it
                                                // keeps its default.
                                                if (cliente.ubicaciones != null)
                                                    cliente.numUbicaciones = cliente.ubicaciones!!.size
                                                daoClientes =
                                                    CheckPointApplication.databaseHelper!!.getDao(Clientes::class.java!!)
                                                // The returned local client id becomes idCliente on
                                                // each of this client's locations.
                                                mIdCliente =
                                                    DataBaseHelper.instance!!.saveClientesID(cliente, daoClientes)
                                                if (cliente.ubicaciones != null) {
                                                    for (ubicacion in cliente.ubicaciones!!) {
                                                        ubicacion.idCliente = mIdCliente
                                                        daoUbicaciones =
                                                            CheckPointApplication.databaseHelper!!.getDao(Ubicaciones::class.java!!)
                                                        DataBaseHelper.instance!!.saveUbicaciones(
                                                            ubicacion,
                                                            daoUbicaciones
                                                        )
                                                    }
                                                }
                                            }

                                            /** CODE: Almacenar Usuario**/
                                            val gson = GsonBuilder().setPrettyPrinting().create()
                                            // The whole response is serialized to pretty-printed
                                            // JSON. That one string is stored under datosLogin and
                                            // UsuarioFeed below.
                                            val json = gson.toJson(loginModel)
                                            val feed = GsonBuilder().create().fromJson(json,
                                                VisitasFeed::class.java)
                                            // getPreferences opens this activity's own private
                                            // preference file. commit writes it synchronously
                                            // before the next step.
                                            val prefs = getPreferences(Context.MODE_PRIVATE)
                                            // Save to Preference
                                            val editor = prefs.edit()
                                            editor.putString("datosLogin", json)
                                            editor.commit()
                                            // Save CheckPoint
                                            var country = "EC"
                                            if (currentCountry == 1)
                                                country = "PE"
                                            // A separately named preference file receives the
                                            // user, password, region code and response JSON. apply
                                            // writes it asynchronously.
                                            val prefsCheckPoint =
                                                getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
                                            val editorCheck = prefsCheckPoint.edit()
                                            editorCheck?.putString("usuario", usuario.usuario)
                                            editorCheck?.putString("clave", usuario.clave)
                                            if (editorCheck != null) {
                                                editorCheck!!.putString("country", country)
                                            }
                                            editorCheck?.putString("UsuarioFeed", json)
                                            editorCheck?.apply()
                                        } else {
                                            // Reached when both despachos and clientes are null.
                                            // The raw JSON is logged at error level and stored
                                            // under datosLogin in the PREFERENCE_SUPERVISOR file,
                                            // not in the activity file used above.
                                            val gson = GsonBuilder().setPrettyPrinting().create()
                                            val json = gson.toJson(loginModel)
                                            Log.e("TAG_ERROR", json)
                                            val feed = GsonBuilder().create().fromJson(
                                                json,
                                                VisitasFeed::class.java
                                            )
                                            val prefs = getSharedPreferences("PREFERENCE_SUPERVISOR", Context.MODE_PRIVATE)
                                            // Save to Preference
                                            val editor = prefs.edit()
                                            editor.putString("datosLogin", json)
                                            editor.commit()
                                        }
                                        // Every accepted login ends here, after the database and
                                        // preference writes, then leaves through goHome.
                                        dismissLoadingOver()
                                        goHome()
                                    } else {
                                        // A rejected login shows the server's mensaje when present
                                        // and the default error text otherwise, and the user stays
                                        // on the form.
                                        dismissLoadingOver()
                                        var mensaje: String = getString(R.string.lbl_error_default)
                                        if (loginModel.mensaje != null)
                                            mensaje = loginModel.mensaje!!
                                        showMessage(mensaje)
                                    }
                                    // Returns so the generic error after this block is not shown
                                    // as well.
                                    return
                                }
                            } catch (e: Exception) {
                                // Any exception while reading the body or writing the database
                                // lands here. Tables already cleared or rows already saved before
                                // the exception are not rolled back.
                                Log.e("TAG_ERROR", e.toString())
                                dismissLoadingOver()
                                showMessage(getString(R.string.lbl_error_default))
                                return
                            }

                        }
                        // Reached for a non-2xx status, a null body or a null error flag.
                        dismissLoadingOver()
                        showMessage(getString(R.string.lbl_error_default))
                    }

                    // Called for transport errors such as the 80-second timeouts or an unreachable
                    // host.
                    override fun onFailure(call: Call<ILogin.dataLogin>, t: Throwable) {
                        Log.e("TAG_ERROR", t.toString())
                        dismissLoadingOver()
                        showMessage(getString(R.string.lbl_error_default))
                    }
                })
        } catch (e: Exception) {
            // Catches exceptions thrown while building the client or enqueuing the request, before
            // any callback runs.
            Log.e("TAG_ERROR", e.toString())
            dismissLoadingOver()
            showMessage(getString(R.string.lbl_error_default))
        }

    }

    /**
     * Picks the next screen. When both the location and camera preference flags are set, it routes
     * by the stored user's category. Otherwise it sends the user to whichever permission screen is
     * still needed.
     */
    fun goHome() {
        // Sets the application-wide first and isReload flags before leaving, which the next
        // screens can read.
        CheckPointApplication.first = true
        CheckPointApplication.isReload = false
        if (Utils.instance!!.getPreferenceLocation(this) &&
            Utils.instance!!.getPreferenceCamera(this)
        ) {
            try {
                val usuarioDao = CheckPointApplication.databaseHelper!!
                    .getDao<Dao<Usuario, Int>, Usuario>(Usuario::class.java)
                // Reads the stored users and looks only at the first one. Category 5 opens
                // VisitaPrevia, category 3 opens the supervisor menu, and any other category or an
                // empty list falls through to MainActivity.
                if (DataBaseHelper.instance!!.getUsuarios(usuarioDao!!) != null) {
                    val usuarioDao = CheckPointApplication.databaseHelper!!
                        .getDao<Dao<Usuario, Int>, Usuario>(Usuario::class.java)
                    val lista = DataBaseHelper.instance!!.getUsuarios(usuarioDao!!)
                    if (lista != null && lista.size > 0) {
                        if (lista!![0].categoriaUsuario == 5) {
                            startActivity(Intent(this, VisitaPrevia::class.java))
                            finish()
                            return
                        } else if (lista!![0].categoriaUsuario == 3) {
                            mainMenuSupervisor()
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                // A database error is logged and also falls through to MainActivity.
                e.printStackTrace()
                Log.e("TAG_ERROR", e.toString())
            }
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            // With location set but camera not set, the camera screen opens. Without location, the
            // location screen opens whatever the camera flag says.
            if (Utils.instance!!.getPreferenceLocation(this)) {
                startActivity(Intent(this, CamarePermissionActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, LocationPermissionActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Opens the supervisor home and finishes this activity, so Back does not return to the login
     * form.
     */
    fun mainMenuSupervisor() {
        startActivity(Intent(this, SupervisorMainNewVersion::class.java))
        finish()
    }

    /**
     * Shows a single-choice list with the current region pre-selected. Tapping a row sets
     * currentCountry, refreshes the flag and closes the list, while the neutral button leaves the
     * region unchanged. The choice is held only in memory; a new activity instance recomputes it
     * through getCountry.
     */
    fun listCountry() {
        if (listCountryName == null)
            return
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.drawable.icono)
        builder.setTitle(getString(R.string.lbl_seleccionar_pais))
        // which is the row index, and it matches the index of both arrays, so it can be stored
        // directly.
        builder.setSingleChoiceItems(listCountryName, currentCountry) { dialog, which ->
            currentCountry = which
            selectCountry()
            dialog.dismiss()
        }
        builder.setNeutralButton(getString(R.string.lbl_cancelar)) { dialog, which -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Uses a stored Country row when one exists. Otherwise, when online, it fetches the country
     * and stores it. Each path, including the offline and failure paths, ends in attachCountry, so
     * the flag is always set.
     */
    fun getCountry() {
        try {
            val countryDao = CheckPointApplication.databaseHelper!!
                .getDao<Dao<Country, Int>, Country>(Country::class.java)
            if (DataBaseHelper.instance!!.getCountry(countryDao!!) != null) {
                val countryDao = CheckPointApplication.databaseHelper!!
                    .getDao<Dao<Country, Int>, Country>(Country::class.java)
                val lista = DataBaseHelper.instance!!.getCountry(countryDao!!)
                // Any non-empty stored list skips the network call entirely, so the region is
                // looked up only once per installation until that table is cleared.
                if (lista!!.size > 0) {
                    attachCountry()
                    return
                }
            }
        } catch (e: Exception) {
            // A database error here is printed and then treated like an empty table, falling
            // through to the network lookup.
            e.printStackTrace()
        }
        // The loading overlay is shown only when a network lookup is needed.
        showLoadingOver()
        if (!isConnected(this@LoginActivity)) {
            dismissLoadingOver()
            attachCountry()
            return
        }
        try {
            // This request uses Retrofit's default client, so it does not have the 80-second
            // timeouts that login sets.
            val getCountry =
                Retrofit.Builder().baseUrl("http://ip-api.com/")
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(ICountry::class.java)
            getCountry.getCountry().enqueue(object : Callback<Country> {
                override fun onResponse(call: Call<Country>, response: Response<Country>) {
                    if (response!!.isSuccessful) {
                        try {
                            // The overlay is dismissed as soon as a successful reply arrives,
                            // before the body is stored.
                            dismissLoadingOver()
                            val country = response.body()
                            if (country != null) {
                                var countryDao = CheckPointApplication.databaseHelper!!
                                    .getDao<Dao<Country, Int>, Country>(Country::class.java)
                                // The stored country is replaced only when the body is non-null. A
                                // null body leaves the earlier row in place, and attachCountry
                                // still runs.
                                DataBaseHelper.instance!!.deleteCountry(countryDao!!)
                                countryDao = CheckPointApplication.databaseHelper!!
                                    .getDao<Dao<Country, Int>, Country>(Country::class.java)
                                DataBaseHelper.instance!!.saveCountry(country, countryDao)
                            }
                            attachCountry()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            dismissLoadingOver()
                            attachCountry()
                        }

                        // Both branches end in attachCountry, so this return only ends the
                        // callback.
                        return
                    } else {
                        dismissLoadingOver()
                        attachCountry()
                    }
                }

                // On a network failure the region falls back to whatever attachCountry finds,
                // which is 0 when nothing is stored.
                override fun onFailure(call: Call<Country>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    dismissLoadingOver()
                    attachCountry()
                }
            })
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
            dismissLoadingOver()
            attachCountry()
        }

    }

    /**
     * Resets currentCountry to 0, then sets it to 1 only when the first stored row has countryCode
     * "PE". For example, "PE" gives 1, while "EC", null or no rows give 0. This overwrites any
     * earlier picker choice.
     */
    fun attachCountry() {
        currentCountry = 0
        try {
            val countryDao = CheckPointApplication.databaseHelper!!
                .getDao<Dao<Country, Int>, Country>(Country::class.java)
            if (DataBaseHelper.instance!!.getCountry(countryDao!!) != null) {
                val countryDao = CheckPointApplication.databaseHelper!!
                    .getDao<Dao<Country, Int>, Country>(Country::class.java)
                val lista = DataBaseHelper.instance!!.getCountry(countryDao!!)
                if (lista != null && lista.size > 0) {
                    if (lista[0].countryCode != null && lista[0].countryCode == "PE") {
                        currentCountry = 1
                    }
                }
            }
            selectCountry()
        } catch (e: Exception) {
            e.printStackTrace()
            // The flag is refreshed even after a database error, using the value 0 set at the top.
            selectCountry()
        }
    }

    /**
     * Builds the recovery dialog around an inflated field. The positive button gets a null
     * listener here and its real handler in onShow. That way a click with empty input shows a
     * toast and leaves the dialog open, instead of closing it the way a builder-supplied listener
     * would.
     */
    fun recuperarClave() {
        val builder = AlertDialog.Builder(this@LoginActivity)
        val inflater = layoutInflater
        builder.setIcon(R.drawable.icono)
        builder.setTitle(getString(R.string.lbl_recuperar_clave_title))
        builder.setMessage(getString(R.string.lbl_recuperar_clave))
        val dialogView = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        editText = dialogView.findViewById<EditText>(R.id.editText)
        builder.setView(dialogView)
        builder.setPositiveButton(getString(R.string.lbl_enviar), null)
        builder.setNegativeButton(getString(R.string.lbl_cancelar)) { dialog, id ->
            hideKeyboard()
            dialog.dismiss()
        }
        dialog = builder.create()
        // Touching outside does not close the dialog, so it can only close through its buttons or
        // a started request.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                // getButton returns the button only after the dialog is shown, which is why the
                // handler is attached in OnShowListener.
                val button = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {
                    hideKeyboard()
                    // The text is sent untrimmed, and any non-empty value, including plain spaces,
                    // starts the request.
                    if (editText!!.text.length > 0) {
                        recuperarLoading(editText!!.text.toString())
                    } else {
                        runOnUiThread { Toast.makeText(this@LoginActivity, getString(R.string.lbl_completar_campos), Toast.LENGTH_LONG).show() }
                    }
                }
            }
        })
        dialog!!.show()
    }

    /**
     * Closes the recovery dialog and sends the typed user or e-mail to the recovery endpoint of
     * the current region. The local IPv4 address and the fixed arguments "4" and "2" go with it,
     * and the server's message or a default text is shown as the result.
     */
    fun recuperarLoading(userMail: String) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        showLoadingOver()
        if (!isConnected(this@LoginActivity)) {
            dismissLoadingOver()
            showToast(getString(R.string.lbl_no_internet))
            return
        }
        try {
            // Same region rule as login, 1 for the second server and anything else for the first,
            // but at the server root rather than the service path.
            var url = "http://app.region-one.example:8080/"
            if (currentCountry == 1)
                url = "http://app.region-two.example:8080/"
            val mWebService =
                Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(IRecuperarClave::class.java)
            // The IP stays an empty string when IPTools finds no local IPv4 address.
            var ipAddress = ""
            if (IPTools.getLocalIPv4Address() != null) {
                val inetAddress = IPTools.getLocalIPv4Address()
                ipAddress = inetAddress!!.hostAddress
            }
            mWebService.getRecuperar(userMail, ipAddress, "4", "2").enqueue(object : Callback<IRecuperarClave.dataRecuperar> {
                override fun onResponse(call: Call<IRecuperarClave.dataRecuperar>, response: Response<IRecuperarClave.dataRecuperar>) {
                    if (response!!.isSuccessful) {
                        try {
                            dismissLoadingOver()
                            val recuperar = response.body()
                            // error == false shows the success text and error == true shows the
                            // default error, and in both cases the server's mensaje replaces the
                            // default when present. A null body or a null flag falls through to
                            // the generic error.
                            if (recuperar != null && recuperar.error != null) {
                                if (!recuperar.error!!) {
                                    var mensaje: String = getString(R.string.lbl_cambio_clave_correcta)
                                    if (recuperar.mensaje != null)
                                        mensaje = recuperar.mensaje!!
                                    showMessage(mensaje)
                                } else {
                                    var mensaje: String = getString(R.string.lbl_error_default)
                                    if (recuperar.mensaje != null)
                                        mensaje = recuperar.mensaje!!
                                    showMessage(mensaje)
                                }
                                return
                            }
                        } catch (e: Exception) {
                            Log.e("TAG_ERROR", e.toString())
                            dismissLoadingOver()
                            showMessage(resources.getString(R.string.lbl_error_default))
                            return
                        }

                    }
                    // Reached for a non-2xx status, a null body or a null error flag.
                    dismissLoadingOver()
                    showMessage(resources.getString(R.string.lbl_error_default))
                }

                override fun onFailure(call: Call<IRecuperarClave.dataRecuperar>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    dismissLoadingOver()
                    showMessage(resources.getString(R.string.lbl_error_default))
                }
            })
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
            dismissLoadingOver()
            showMessage(resources.getString(R.string.lbl_error_default))
        }
    }

    /**
     * Hides the soft keyboard that belongs to the recovery field's window. Before recuperarClave
     * has run, editText is null, and the resulting exception is caught and logged.
     */
    fun hideKeyboard() {
        try {
            if (window != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText!!.windowToken, 0)
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", "" + e.toString())
        }
    }

    /**
     * Clears the image background and shows the flag at index currentCountry. getResourceId
     * returns 0 when that slot holds no resource, for example an index past the end of the array.
     * After onDestroy the array is null and the image is left as it is.
     */
    fun selectCountry() {
        img_current_pais!!.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent))
        listCountryImage?.let { img_current_pais!!.setImageResource(it.getResourceId(currentCountry, 0)) }
    }

    /**
     * Recycles the TypedArray after super.onDestroy and sets it to null, so a late callback that
     * reaches selectCountry skips the image instead of touching the recycled array.
     */
    override fun onDestroy() {
        super.onDestroy()
        listCountryImage?.recycle()
        listCountryImage = null
    }
}
