/*
 * Shows the dispatches already completed, reading them from the local database and refilling that
 * table from a remote API when it is empty or when a reload is requested. Setup loads the stored
 * user, whose credentials and region the download needs, and then calls paint. loading enqueues a
 * Retrofit call whose callback replaces the stored rows and calls paint again, so the list on
 * screen is always drawn from the database rather than from the response. The isFirstRequest flag
 * limits automatic downloads for an empty table to one per fragment instance.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageButton

import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.Adapters.DespachosRealizadosAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DespachosRealizados
import com.gardevo.www.hmcheckpoint.Entities.IDespachosRealizados
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import kotlinx.android.synthetic.main.realizados_layout.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DespachoRealizadosFragment : BaseFragment() {

    lateinit var adapter: DespachosRealizadosAdapter
    /**
     * Stays true until paint starts one automatic download for an empty table; after that, an
     * empty table shows the empty-state text instead.
     */
    private var isFirstRequest = true

    var despachoTotal: Despachos? = null
    private var usuario: Usuario? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout is added here, so the synthetic views visitasRv and texto can only be reached
        // from this point on.
        addLyout(R.layout.realizados_layout)
        visitasRv.visibility = View.GONE
        texto.visibility = View.GONE
        val activity = activity
        if (activity is MainActivity) {
            activity.runOnUiThread {
                val button = activity.findViewById<ImageButton>(com.gardevo.www.hmcheckpoint.R.id.filter_global)
                button.visibility = View.GONE
            }
        }
        // The user must be loaded before paint, because an empty table makes paint call loading,
        // which dereferences usuario.
        attachUser()
        paint()
    }


    /**
     * Rebuilds the list from the stored rows: a non-empty result gets a new adapter and a vertical
     * layout manager, an empty one either downloads or shows the text, and any exception offers a
     * retry.
     */
    fun paint() {
        // An answer that arrives after the view is gone has nothing to show.
        if (view == null) return
        visitasRv.visibility = View.GONE
        texto.visibility = View.GONE

        // Closes the spinner that loading opened, since paint is also the last step of the
        // download callback.
        dismissLoadingIn()
        try {
            if (DataBaseHelper.getInstance().getDespachoRealizados(CheckPointApplication.databaseHelper.getDao(DespachosRealizados::class.java)) != null) {
                val listado = DataBaseHelper.getInstance().getDespachoRealizados(CheckPointApplication.databaseHelper.getDao(DespachosRealizados::class.java))
                if (listado != null && listado.isNotEmpty()) {
                    adapter = DespachosRealizadosAdapter(activity!!, listado) { }
                    visitasRv.setAdapter(adapter)
                    val mLayoutManager = LinearLayoutManager(activity)
                    visitasRv.setLayoutManager(mLayoutManager)
                    visitasRv.setHasFixedSize(true)
                    adapter.notifyDataSetChanged()
                    visitasRv.visibility = View.VISIBLE
                } else {
                    // An empty local list triggers one download from the server before showing the empty text
                    if (isFirstRequest) {
                        loading()
                        isFirstRequest = false

                    } else {
                        texto.visibility = View.VISIBLE
                    }

                }
            }

        } catch (ex: Exception) {
            Log.e("TAG_ERROR", ex.toString())
            showRetry()
        }
    }

    /**
     * Fetches the completed dispatches for the stored user and saves them; with no connection it
     * closes the spinner, shows a toast and returns without calling paint.
     */
    fun loading() {
        showLoadingIn()

        if (!isConnected()) {
            dismissLoadingIn()
            showToast(getString(R.string.lbl_no_internet))
            return
        }

        try {
            var API_MIXERCON = "http://app.region-a.example:8080/api/v1/"
            // A pais value of 1 selects the second base URL; any other value keeps the first.
            if (usuario!!.pais == 1) {
                API_MIXERCON = "http://app.region-b.example:8080/api/v1/"
            }
            val retrofit = Retrofit.Builder().baseUrl(API_MIXERCON)
                    .addConverterFactory(GsonConverterFactory.create()).build()

            val iDespachosRealizados = retrofit.create(IDespachosRealizados::class.java)
            val call = iDespachosRealizados.getDespachosRealizados(usuario!!.usuario, usuario!!.clave)

            call.enqueue(object : Callback<IDespachosRealizados.dataDespachos> {
                override fun onResponse(call: Call<IDespachosRealizados.dataDespachos>, response: Response<IDespachosRealizados.dataDespachos>) {
                    if (response.isSuccessful) {
                        try {
                            val despachosRealizados = response.body()
                            // A body whose error flag is null is ignored and falls through to
                            // paint.
                            if (despachosRealizados != null && despachosRealizados.error != null) {
                                if (despachosRealizados.error!!) {
                                    var mensaje = getString(R.string.lbl_error_default)
                                    if (despachosRealizados.mensaje != null) {
                                        mensaje = despachosRealizados.mensaje!!
                                    }
                                    showMessage(mensaje)
                                } else {
                                    if (despachosRealizados.entregasRealizadas != null) {
                                        // Deleting the old rows before saving leaves the table
                                        // holding exactly the latest response; a null
                                        // entregasRealizadas leaves the table unchanged.
                                        DataBaseHelper.getInstance().deleteDespachosRealizados(CheckPointApplication.databaseHelper.getDao(DespachosRealizados::class.java))
                                        for (entrega in despachosRealizados.entregasRealizadas!!) {
                                            DataBaseHelper.getInstance().saveDespachosRealizados(entrega, CheckPointApplication.databaseHelper.getDao(DespachosRealizados::class.java))
                                        }

                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            Log.e("TAG_ERROR", ex.toString())
                            showRetry()
                        }
                    } else {
                        // An error status offers a retry, as a failed call does.
                        showRetry()
                        return
                    }
                    // Runs after the error branch, the success branch and a caught exception
                    // alike; if the table is still empty, isFirstRequest is already false, so
                    // paint shows the empty text.
                    paint()
                }

                override fun onFailure(call: Call<IDespachosRealizados.dataDespachos>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    showRetry()
                }
            })

        } catch (ex: Exception) {
            Log.e("TAG_ERROR", ex.toString())
            showRetry()
        }

    }

    /**
     * Takes the first stored user row; on an empty table or an exception, usuario stays null.
     */
    fun attachUser() {
        try {
            if (DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null) {
                val listado = DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
                if (listado != null && listado.isNotEmpty()) {
                    usuario = listado[0]
                }
            }
        } catch (ex: Exception) {
            Log.e("TAG_ERROR", ex.toString())
        }

    }

    override fun onRefresh() {
        super.onRefresh()
        loading()
    }

    override fun onResume() {
        super.onResume()
        // The application-wide flag lets another screen request a new download; clearing it stops
        // the next resume from repeating it.
        if (CheckPointApplication.isReloadRealizados) {
            loading()
            CheckPointApplication.isReloadRealizados = false
        }
    }

    override fun doRetry() {
        super.doRetry()
        loading()
    }

}
