/*
 * Lets the signed-in user change their password. The three form fields are checked locally, then
 * sent to a remote service through Retrofit. The reply leads either to an error message or to a
 * dialog that wipes the local tables and returns to login. attachUser runs first and stores a
 * Usuario, and loading() later reads that object's pais and ids to pick the server and fill the
 * request. After showLoadingOver, every exit from loading() ends with dismissLoadingOver.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.ICambioClave
import com.gardevo.www.hmcheckpoint.Entities.ICambioClave.dataCambio
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CambiarClaveFragment : BaseFragment() {

    /**
     * Set by attachUser from the first row of the user list. It stays null when the list is empty
     * or the read throws; the usuario!! reads in loading() then throw inside its try, and the
     * outer catch shows the default error.
     */
    private var usuario: Usuario? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addLyout(R.layout.cambiar_clave_layout)

        attachUser()

        //ocultando el boton del MainActivity
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.runOnUiThread {
                val refresh = mainActivity.findViewById<ImageButton>(R.id.refresh_global)
                refresh.visibility = View.GONE
            }
        }
        // Same check as above, this time hiding the filter button; when the host is any other
        // activity, both buttons stay visible.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.runOnUiThread {
                val filtro = (mainActivity).findViewById<ImageButton>(R.id.filter_global)
                filtro.visibility = View.GONE
            }
        }

        // The click checks run in order: empty fields first, then the match. For example, new
        // "abc" and confirmation "abd" pass validate but differ, so only the mismatch toast shows
        // and nothing is sent.
        view!!.findViewById<Button>(R.id.btn_enviar_clave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (validate()) {
                    if (this@CambiarClaveFragment.view!!.findViewById<EditText>(R.id.edt_new_pass).text.toString() == this@CambiarClaveFragment.view!!.findViewById<EditText>(R.id.edt_confirmar_pass).text.toString()) {
                        loading()
                    } else
                        showToast(getString(R.string.lbl_no_coinciden))
                } else
                    showToast(getString(R.string.lbl_completar_campos))
            }
        })
    }

    /**
     * Returns true only when the current, new and confirmation fields each hold at least one
     * character. Text is not trimmed, so a field holding only spaces counts as filled.
     */
    fun validate(): Boolean {

        if (view!!.findViewById<EditText>(R.id.edt_pass_actual).text.length == 0)
            return false

        if (view!!.findViewById<EditText>(R.id.edt_new_pass).text.length == 0)
            return false

        return if (view!!.findViewById<EditText>(R.id.edt_confirmar_pass).text.length == 0) false else true
    }

    fun loading() {
        // The overlay is shown before the connectivity check, so the offline branch has to dismiss
        // it itself before returning.
        showLoadingOver()

        if (!isConnected()) {
            dismissLoadingOver()
            showToast(getString(R.string.lbl_no_internet))
            return
        }

        try {
            // pais 1 uses the Peru server
            var url = "http://app.region-a.example:8080/"
            // Any pais other than 1, including an unset value, keeps the first base URL.
            if (usuario!!.pais == 1)
                url = "http://app.region-b.example:8080/"

            val retrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            val apiService = retrofit.create(ICambioClave::class.java!!)
            // Every argument is sent as a String: the ids as decimal text, the passwords as read
            // from the fields at this moment, and the fixed values as "4" and "2".
            val call = apiService.getCambioClave("" + usuario!!.idUsuario, "" + usuario!!.idSubUsuario, "" + view!!.findViewById<EditText>(R.id.edt_pass_actual).text.toString(),
                    "" + view!!.findViewById<EditText>(R.id.edt_new_pass).text.toString(), "" + 4,
                    "" + 2)

            call.enqueue(object : Callback<dataCambio> {

                override fun onResponse(call: Call<dataCambio>, response: Response<dataCambio>) {
                    // The branches below are reached only with a successful HTTP status and a body
                    // whose error flag is present. A null body, a null flag or a failed status all
                    // fall through to the default error after this block.
                    if (response.isSuccessful()) {
                        try {
                            dismissLoadingOver()
                            val apiResponse = response.body()
                            if (apiResponse != null && apiResponse.error != null) {
                                // error == false means the change was accepted; the server's
                                // mensaje, when present, replaces the default success text.
                                if (!apiResponse.error!!) {
                                    var mensaje = resources.getString(R.string.lbl_cambio_clave_correcta)
                                    if (apiResponse.mensaje != null) {
                                        mensaje = apiResponse.mensaje!!
                                    }

                                    val builder = AlertDialog.Builder(activity!!)
                                    builder.setTitle(this@CambiarClaveFragment.activity!!.resources.getString(R.string.app_name))
                                    builder.setMessage(mensaje)
                                    // on confirmation the local data is cleared and the user goes back to login
                                    builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                                        CheckPointApplication.databaseHelper.cleanCountry()
                                        CheckPointApplication.databaseHelper.cleanDespachos()
                                        CheckPointApplication.databaseHelper.cleanDetallePedido()
                                        CheckPointApplication.databaseHelper.cleanMotivos()
                                        CheckPointApplication.databaseHelper.cleanUser()
                                        CheckPointApplication.databaseHelper.cleanPicture()
                                        CheckPointApplication.databaseHelper.cleanClientes()
                                        CheckPointApplication.databaseHelper.cleanUbicaciones()
                                        CheckPointApplication.databaseHelper.cleanDespachosRealizados()
                                        CheckPointApplication.databaseHelper.cleanRegistroCumplimiento()
                                        CheckPointApplication.databaseHelper.cleanTotale()
                                        CheckPointApplication.databaseHelper.cleanSubMotivos()
                                        CheckPointApplication.first = false
                                        CheckPointApplication.ok = false

                                        dialogInterface.dismiss()
                                        activity!!.runOnUiThread {
                                            val intent = Intent(activity!!, LoginActivity::class.java)
                                            startActivity(intent)
                                            // Finishing the current activity removes it from the
                                            // back stack, so pressing back from login does not
                                            // reopen the cleared session.
                                            activity!!.finish()
                                        }
                                    }
                                    builder.show()
                                    // Returning here stops the fall-through to the default error
                                    // below; the data wipe and navigation wait for the OK tap.
                                    return
                                }
                                // Reached when error == true: the server's mensaje is shown when
                                // present, otherwise the default error text.
                                var error = resources.getString(R.string.lbl_error_default)
                                if (apiResponse.mensaje != null) {
                                    error = apiResponse.mensaje!!
                                }
                                showMessage(error)
                                return
                            }
                        } catch (e: Exception) {
                            // Any exception while reading the reply or building the dialog is
                            // logged and turned into the default error message.
                            Log.e("TAG_ERROR", e.toString())
                            dismissLoadingOver()
                            showMessage(activity!!.resources.getString(R.string.lbl_error_default))
                            return
                        }
                    }

                    dismissLoadingOver()
                    showMessage(activity!!.resources.getString(R.string.lbl_error_default))
                }

                // Called for network or conversion failures; the overlay is cleared the same way
                // as on the other error paths.
                override fun onFailure(call: Call<dataCambio>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    dismissLoadingOver()
                    showMessage(activity!!.resources.getString(R.string.lbl_error_default))
                }
            })

        } catch (e: Exception) {
            // Catches errors thrown while building the request, such as a null usuario, before any
            // callback is registered.
            Log.e("TAG_ERROR", e.toString())
            dismissLoadingOver()
            showMessage(activity!!.resources.getString(R.string.lbl_error_default))
        }

    }

    /**
     * Queries the user list twice, once as a null check and once to use. Only a non-empty list
     * sets usuario, and any exception is logged and leaves usuario unchanged.
     */
    fun attachUser() {
        try {
            if (DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null) {
                val list = DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
                if (list != null && list.size > 0)
                    usuario = list[0]
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
        }

    }
}
