/*
 * Handles a password-recovery link opened into this screen. onCreate reads the link from the
 * launching intent, splits its query with splitQuery and decrypts the "o" parameter with CodDecod.
 * A ConfirmarRestauracion.php link opens showPopUp, where the user types and confirms a new
 * password. Any other link already holds both user and password and goes straight to loading.
 * loading sends the ids, the password and the device IPv4 address through an INuevaClave Retrofit
 * call and, on success, moves to LoginActivity. The id fields must be set in onCreate before
 * showPopUp, because the dialog's send button reads them later.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.gardevo.www.hmcheckpoint.Entities.INuevaClave
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.CodDecod
import com.stealthcopter.networktools.IPTools

import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.io.UnsupportedEncodingException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OlvideClaveActivity : BaseActivity() {

    var edit_nueva: EditText? = null
    var edit_confirmar: EditText? = null
    var dialog: AlertDialog? = null
    /**
     * Full text of the opening link, kept because loading checks it again later to choose the
     * server host.
     */
    var urlstr = ""
    /**
     * Holds the last enqueued request; each loading call replaces it.
     */
    private var call: Call<INuevaClave.dataRecuperar>? = null
    private var codif : CodDecod? = null
    /**
     * Decrypted user id from the link, stays empty if decryptar returns null, and is what the
     * dialog's send button passes to loading.
     */
    var idUsuarioRecuperar = ""
    /**
     * Copied undecrypted from the idsub parameter, and only the ConfirmarRestauracion branch sets
     * it, so the direct branch sends an empty string.
     */
    var idSubUsuarioRecuperar = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (supportActionBar != null) {
            val actionBar = supportActionBar
            actionBar?.hide()
        }

        addLyout(R.layout.activity_olvideo_clave)

        // intent.data is null when the screen starts without a link, and then only an error dialog
        // is shown, whose OK button closes the screen.
        val uri = intent.data

        if (uri != null) {
            urlstr = uri.toString()

            if (urlstr.contains("ConfirmarRestauracion.php?o=")) {
                try {
                    val url = URL(urlstr)
                    val params = splitQuery(url)
                    codif = CodDecod()
                    // params["o"]!! throws if the link has no o parameter. That and any other
                    // failure here lands in the catch blocks below, which only print the trace,
                    // leaving the layout shown with no dialog.
                    val idDescifrado = codif!!.decryptar(params["o"]!!)
                    if (idDescifrado != null) {
                        idUsuarioRecuperar = idDescifrado
                    }
                    if(params["idsub"]!= null) {
                        idSubUsuarioRecuperar = params["idsub"]!!
                    }
                    showPopUp()
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val url = URL(urlstr)
                    val params = splitQuery(url)
                    codif = CodDecod()
                    // El parámetro cifrado trae "usuario|clave"
                    val datos =
                        codif!!.decryptar(params["o"]!!).split( "\\|".toRegex() ).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // A decrypted value without "|" gives a one-element array, so datos[1] throws
                    // and is caught below. Trailing empty pieces are dropped, so "abc|" becomes
                    // ["abc"] and fails the same way.
                    idUsuarioRecuperar = datos[0]
                    loading(datos[0], idSubUsuarioRecuperar, datos[1])

                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setMessage(resources.getString(R.string.lbl_error_default))
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            builder.show()
        }

    }

    @Throws(UnsupportedEncodingException::class)
    fun splitQuery(url: URL): Map<String, String> {
        val query_pairs = LinkedHashMap<String, String>()
        val query = url.query
        val pairs = query.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            val idx = pair.indexOf("=")
            query_pairs[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] =
                URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
        }
        return query_pairs
    }

    /**
     * CARGAR POP UP DE RECUPERAR CONTRASEÑA
     */
    fun showPopUp() {
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater

        builder.setIcon(R.drawable.icono)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.lbl_recuperar_clave_nueva))
        val view = inflater.inflate(R.layout.alert_dialog_recuperar, null)

        edit_nueva = view.findViewById(R.id.edit_nueva)
        edit_confirmar = view.findViewById(R.id.edit_confirmar)


        builder.setView(view)
        // A null listener here, with the real one attached through getButton in onShowListener,
        // keeps the dialog open when validation fails; a listener given to the builder would
        // dismiss it after every click.
        builder.setPositiveButton(getString(R.string.lbl_enviar), null)
        builder.setNegativeButton(getString(R.string.lbl_cancelar)) { _, _ ->
            hideKeyboard()
            finish()
        }

        dialog = builder.create()
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        // Consumes the back key by returning true, so backPress decides how the dialog and the
        // screen close.
        dialog!!.setOnKeyListener { _, keyCode, _ ->
            var result = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                result = true
                backPress()
            }
            result
        }

        dialog!!.setOnShowListener {
            val button = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                hideKeyboard()
                if (validate()) {
                    val dato = edit_nueva!!.text.toString()
                    // The two fields must match exactly with no trimming, so a trailing space in
                    // one counts as a mismatch.
                    if (dato == edit_confirmar!!.text.toString()) {
                        loading(idUsuarioRecuperar, idSubUsuarioRecuperar, edit_nueva!!.text.toString())
                    } else {
                        runOnUiThread {
                            Toast.makeText(this, getString(R.string.lbl_no_coinciden), Toast.LENGTH_LONG).show()
                        }
                    }

                } else {
                    runOnUiThread {
                        Toast.makeText(this, getString(R.string.lbl_completar_campos), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        dialog!!.show()
    }

    fun loading(idUsuario: String, idSubusuario: String, clave: String) {
        // When offline, no request is sent and the dialog, if open, stays up so the user can
        // retry.
        if (!isConnected(this)) {
             dismissLoadingOver()
             showToast(getString(R.string.lbl_no_internet))
             return
        }
        showLoadingOver()

        try {
            // A second host is used when the opened link contains "peru" anywhere in its text.
            var baseUrl  = "http://app.service.example:8080/"
            if (urlstr.contains("peru")) {
                baseUrl =  "http://app.region-pe.example:8080/"
            }
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            var ip = ""

            // ip stays empty when no local IPv4 address is found, and the request is still sent.
            if (IPTools.getLocalIPv4Address() != null) {
                val local = IPTools.getLocalIPv4Address()
                ip = local.hostAddress
            }

            val service = retrofit.create(INuevaClave::class.java)
            call = service.getRecuperar(idUsuario, idSubusuario, clave, ip, "4","2")

            // Every path through these callbacks calls dismissLoadingOver, pairing it with the
            // showLoadingOver above.
            call!!.enqueue(object : Callback<INuevaClave.dataRecuperar> {
                override fun onResponse(call: Call<INuevaClave.dataRecuperar>, response: Response<INuevaClave.dataRecuperar>) {
                    // Only a 2xx response whose body has error == false counts as success. error
                    // == true shows the server's mensaje or a default, while a non-2xx status, a
                    // null body or a null error flag falls through to the generic message at the
                    // end.
                    if (response.isSuccessful) {
                        try {
                            dismissLoadingOver()
                            val info = response.body()
                            if (info != null) {
                                if (info.error != null) {
                                    if (info.error == false) {
                                        var result = getString(R.string.lbl_cambio_clave_correcta)
                                        // A non-null server mensaje replaces the default success
                                        // text.
                                        if (info.mensaje != null) result = info.mensaje.toString()

                                        runOnUiThread {
                                            // The input dialog is closed before the result dialog
                                            // appears, so only the result's OK button is left to
                                            // press.
                                            if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
                                        }

                                        val builder = AlertDialog.Builder(this@OlvideClaveActivity)
                                        builder.setTitle(resources.getString(R.string.app_name))
                                        builder.setMessage(result)
                                        builder.setPositiveButton(android.R.string.ok) { _, _ ->
                                            val intent = Intent(this@OlvideClaveActivity, LoginActivity::class.java)
                                            // CLEAR_TOP removes activities above an existing
                                            // LoginActivity, and NO_HISTORY keeps the login screen
                                            // out of the back stack once the user leaves it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                            startActivity(intent)
                                            finish()
                                        }
                                        builder.show()
                                        return

                                    } else {
                                        var msgError = getString(R.string.lbl_error_default)
                                        if (info.mensaje != null) msgError = info.mensaje.toString()
                                        showMessage(msgError)
                                        return
                                    }
                                }
                            }

                        } catch (ex: Exception) {
                            // A failure while reading the body, such as a bad mensaje conversion,
                            // ends in the same generic error message.
                            Log.e("TAG_ERROR", ex.toString())
                            dismissLoadingOver()
                            showMessage(resources.getString(R.string.lbl_error_default))
                            return
                        }
                    }

                    dismissLoadingOver()
                    showMessage(resources.getString(R.string.lbl_error_default))
                }

                override fun onFailure(call: Call<INuevaClave.dataRecuperar>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    dismissLoadingOver()
                    showMessage(resources.getString(R.string.lbl_error_default))
                }
            })

        } catch (ex: Exception) {
            // Catches failures thrown while building the client or the call, before anything is
            // enqueued.
            Log.e("TAG_ERROR", ex.toString())
            dismissLoadingOver()
            showMessage(resources.getString(R.string.lbl_error_default))
        }
    }

    /**
     * Checks only for emptiness, so whitespace counts as filled; it returns false when the dialog
     * views were never created.
     */
    fun validate(): Boolean {
        if (edit_nueva == null || edit_confirmar == null) return false
        if (edit_nueva!!.text.toString().isEmpty()) return false
        return edit_confirmar!!.text.toString().isNotEmpty()
    }

    /**
     * Closes the dialog first, if showing, and then the screen.
     */
    fun backPress() {
        hideKeyboard()
        if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
        finish()
    }

    /**
     * Any exception, such as a null field when showPopUp never ran, is logged and ignored, so
     * callers can always call this.
     */
    fun hideKeyboard() {
        try {
            if (window != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(edit_nueva!!.windowToken, 0)
                imm.hideSoftInputFromWindow(edit_confirmar!!.windowToken, 0)
            }
        } catch (ex: Exception) {
            Log.e("TAG_ERROR", "" + ex.toString())
        }
    }

}
