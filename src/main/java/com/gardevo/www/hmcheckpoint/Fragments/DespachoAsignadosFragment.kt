/*
 * Shows the dispatches assigned to the logged-in user from the local database and keeps them in
 * step with the server. paint reads Despachos rows for an empty condition, a search text or one of
 * three filter keys, then fills the RecyclerView or shows an empty-state text. The search box, the
 * filter dialog and every server outcome all end in paint. loading sends the stored user and clave
 * through Retrofit. On a good answer it rewrites motivos, submotivos, order details and pictures
 * and upserts dispatches before repainting. attachUser must run before loading, because the
 * request reads its usuario field.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Adapters.DespachosAsignadosAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.ILogin
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Uses BaseFragment hooks for refresh, filter, retry, spinner and messages. The first paint after
 * creation reads only local data; the server is contacted only through onRefresh, doRetry or
 * onResume with the reload flag set.
 */
class DespachoAsignadosFragment : BaseFragment() {
    /**
     * Rebuilt on every paint that finds rows. Being lateinit, it stays unset until the first paint
     * that returns rows.
     */
    lateinit var adapter: DespachosAsignadosAdapter;
    private var currentFilter = 0;
    /**
     * First stored user, filled by attachUser; it stays null when the users table is empty or
     * unreadable.
     */
    private var usuario: Usuario? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // addLyout gets asignado_layout before any of its views are looked up below.
        addLyout(R.layout.asignado_layout)
        // The empty-state text starts hidden; paint decides whether to show it.
        requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
        currentFilter = 0
        // Loads the user before anything can reach loading, which reads it.
        attachUser();
        // The initial list comes from the local database only; no request is sent here.
        paint("");
        // Searching runs on the keyboard's search action, not on each keystroke.
        requireView().findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var consumido = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty box on search paints nothing here, because the TextWatcher below
                    // already repainted the full list when the box was emptied.
                    if (requireView().findViewById<EditText>(R.id.edtSearch).text.toString().length > 0) {
                        paint(requireView().findViewById<EditText>(R.id.edtSearch).text.toString());
                    }
                    // The keyboard is hidden and the action reported as consumed.
                    Utils.instance.hideSoftKeyBoard(activity!!, requireView().findViewById(R.id.edtSearch));
                    consumido = true
                } else {
                    // Any other editor action also hides the keyboard but returns false, so the
                    // default handling of that action still runs.
                    Utils.instance.hideSoftKeyBoard(activity!!, requireView().findViewById(R.id.edtSearch));
                }
                return consumido
            }
        })
        requireView().findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Clearing the box, whether by the user or by the filter dialog's setText(""),
                // shows the unfiltered list again; typing text alone never filters.
                if (requireView().findViewById<EditText>(R.id.edtSearch).text.toString().length == 0) {
                    paint("");
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Rebuilds the list for a condition: "" for all rows, a filter key, or any other text as a
     * search, all passed to getDespachos. The list and the empty text are both hidden first, so a
     * null result leaves neither visible.
     */
    @SuppressLint("SetTextI18n")
    fun paint(condicion: String) {
        // An answer that arrives after the view is gone has nothing to show.
        if (view == null) return
        // Ends any spinner that loading started, since every outcome of a sync ends up here.
        dismissLoadingIn()
        requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
        try {
            val datos = DataBaseHelper.getInstance().getDespachos(CheckPointApplication.databaseHelper.getDao(Despachos::class.java), condicion);
            if (datos != null) {
                if (datos.size > 0) {
                    // Returns to the top so a new result set is not shown part-way scrolled.
                    requireView().findViewById<NestedScrollView>(R.id.scroll).scrollTo(0, 0)
                    requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.VISIBLE;
                    // Only free text counts as a search. For example, searching "abc" with 3 hits
                    // sets currentFilter to -1, so the dialog shows no checked item afterwards.
                    if (!condicion.equals("") && !condicion.equals("filter_values_all") && !condicion.equals("filter_values_pendiente") && !condicion.equals("filter_values_terminado")) {
                        currentFilter = -1;
                    }
                    // A new adapter is made on each paint; tapping a row opens
                    // DetalleDespachoAsignadoActivity with that row under the "detalle_despacho"
                    // extra.
                    adapter = DespachosAsignadosAdapter(activity!!, datos, { despacho ->
                        var intent: Intent = Intent(activity, DetalleDespachoAsignadoActivity::class.java);
                        intent.putExtra("detalle_despacho", despacho)
                        activity!!.startActivity(intent);
                    });
                    // Adapter, layout manager and fixed size are all set again on every paint that
                    // finds rows.
                    requireView().findViewById<RecyclerView>(R.id.visitasRv).adapter = null;
                    requireView().findViewById<RecyclerView>(R.id.visitasRv).adapter = adapter;
                    requireView().findViewById<RecyclerView>(R.id.visitasRv).layoutManager = LinearLayoutManager(activity);
                    requireView().findViewById<RecyclerView>(R.id.visitasRv).setHasFixedSize(true);
                    adapter.notifyDataSetChanged();
                } else {
                    // A search with no rows keeps the list area visible and shows a message
                    // instead of the empty-state text.
                    if (!condicion.equals("") && !condicion.equals("filter_values_all") && !condicion.equals("filter_values_pendiente") && !condicion.equals("filter_values_terminado")) {
                        requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.VISIBLE
                        showMessage("NO SE ENCONTRARON RESULTADOS")
                    } else {
                        // A filter or the full list with no rows shows a text matching the filter;
                        // "" and filter_values_all share the assigned message.
                        if (condicion.equals("filter_values_pendiente")) {
                            requireView().findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                            requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.texto).text = "NO TIENE DESPACHOS PENDIENTES";
                        } else if (condicion.equals("filter_values_terminado")) {
                            requireView().findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                            requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.texto).text = "NO TIENE DESPACHOS TERMINADOS";
                        } else {
                            requireView().findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                            requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.texto).text = "NO TIENE DESPACHOS ASIGNADOS";
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failed read is handled by condition: a search reports no results, while the full
            // list or a filter shows the retry option.
            Log.e("TAG_ERROR", e.toString())
            if (!condicion.equals("") && !condicion.equals("filter_values_all") && !condicion.equals("filter_values_pendiente") && !condicion.equals("filter_values_terminado")) {
                requireView().findViewById<NestedScrollView>(R.id.scroll).visibility = View.VISIBLE
                showMessage("NO SE ENCONTRARON RESULTADOS")
            } else {
                showRetry();
            }
        }

    }

    /**
     * Refresh pulls from the server rather than only repainting local rows.
     */
    override fun onRefresh() {
        super.onRefresh()
        loading();
    }

    /**
     * The filter action opens the single-choice dialog below.
     */
    override fun onFilter() {
        super.onFilter()
        showListFilter();
    }

    /**
     * The three items map by position to the filter keys that paint understands.
     */
    fun showListFilter() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setIcon(R.drawable.icono)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))

        val items = arrayOf<CharSequence>("TODOS", "PENDIENTES", "TERMINADOS");

        // Creating and Building the Dialog
        builder.setSingleChoiceItems(items, currentFilter) { dialog, which ->
            requireView().findViewById<EditText>(R.id.edtSearch).setText("");
            // The setText("") above fires the TextWatcher, so if the box held text the full list
            // is painted once before the filter's own paint. Choosing the item already checked
            // only clears and closes. A different item stores its index and repaints, e.g. which =
            // 2 paints filter_values_terminado.
            if (currentFilter != which) {
                currentFilter = which;
                if (currentFilter == 0) {
                    paint("filter_values_all")
                } else if (currentFilter == 1) {
                    paint("filter_values_pendiente")
                } else if (currentFilter == 2) {
                    paint("filter_values_terminado")
                }

            }
            // The dialog closes after any tap, changed or not.
            dialog.dismiss()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Keeps the first stored user, if any. A failing read is logged and leaves usuario as it was.
     */
    fun attachUser() {
        try {
            // The users table is read twice, once for the null check and again for the rows.
            if (DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java)) != null) {
                var datos = DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.databaseHelper.getDao(Usuario::class.java))
                if (datos != null) {
                    if (datos.size > 0) {
                        usuario = datos[0];
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("TAG_ERROR", ex.toString());
        }
    }

    /**
     * Shows the spinner and syncs with the server. Each path ends in paint, which hides the
     * spinner, except the rejected-credentials branch, which returns before painting.
     */
    fun loading() {
        showLoadingIn()
        // Offline, the stored rows are painted and a toast explains why nothing was fetched.
        if (!isConnected()) {
            dismissLoadingIn()
            showToast(getString(R.string.lbl_no_internet));
            paint("");
        } else {
            try {
                // The base URL depends on the user's pais: 1 selects the second host, any other
                // value the first. With no stored user the !! throws, and the outer catch paints
                // local data.
                var domain = "http://api.service-a.example:8080/app/v1/"
                if (usuario!!.pais == 1) {
                    domain = "http://api.service-b.example:8080/app/v1/"
                }
                // A new Retrofit client is built on each call, with Gson converting the answer
                // into ILogin.dataLogin.
                val retro = Retrofit.Builder()
                        .baseUrl(domain)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(ILogin::class.java)


                // The request carries the stored usuario and clave; the answer arrives
                // asynchronously in one of the two callbacks below.
                retro.getLogin(usuario!!.usuario, usuario!!.clave).enqueue(object : Callback<ILogin.dataLogin> {
                    override fun onResponse(call: Call<ILogin.dataLogin>, response: Response<ILogin.dataLogin>) {
                        // An unsuccessful HTTP status skips all syncing and goes straight to the
                        // final paint.
                        if (response.isSuccessful()) {
                            try {
                                var datos = response.body();
                                if (datos != null) {
                                    if (datos.error != null) {
                                        // error must be present and false to sync; a null error
                                        // syncs nothing and just repaints.
                                        if (datos.error == false) {
                                            // A null motivos list leaves stored motivos alone; a
                                            // present one, even an empty one, wipes both motivo
                                            // tables first.
                                            if (datos.motivos != null) {
                                                DataBaseHelper.getInstance().deleteMotivos(CheckPointApplication.databaseHelper.getDao(Motivos::class.java));
                                                DataBaseHelper.getInstance().deleteSubMotivos(CheckPointApplication.databaseHelper.getDao(SubMotivos::class.java));
                                                for (dat in datos.motivos!!) {
                                                    DataBaseHelper.getInstance().saveMotivos(dat, CheckPointApplication.databaseHelper.getDao(Motivos::class.java));
                                                    if (dat.subMotivos != null) {
                                                        for (sub in dat.subMotivos!!) {
                                                            // Each submotivo is linked to its parent through the
                                                            // motivo id received from the server.
                                                            sub.idMotivo = dat.id;
                                                            DataBaseHelper.getInstance().saveSubMotivos(sub, CheckPointApplication.databaseHelper.getDao(SubMotivos::class.java));
                                                        }
                                                    }
                                                }
                                            }
                                            // A null despachos list leaves dispatches and order
                                            // details untouched.
                                            if (datos.despachos != null) {
                                                // Every order detail is wiped up front, and each
                                                // dispatch's details are saved again below under its
                                                // local id.
                                                DataBaseHelper.getInstance().deleteDetallePedido(CheckPointApplication.databaseHelper.getDao(DetallePedido::class.java));
                                                for (dat in datos.despachos!!) {
                                                    // Address and coordinates are copied from punto onto
                                                    // the dispatch, each only when punto has a value, so
                                                    // a null keeps what dat already held.
                                                    if (dat.punto.direccion != null) {
                                                        dat.direccion = dat.punto.direccion;
                                                    }
                                                    if (dat.punto.latitud != null) {
                                                        dat.latitud = dat.punto.latitud
                                                    }
                                                    if (dat.punto.longitud != null) {
                                                        dat.longitud = dat.punto.longitud
                                                    }
                                                    // State T is stored with estadoEnvio 2.
                                                    if (dat.estado != null && dat.estado!!.equals("T")) {
                                                        dat.estadoEnvio = 2;
                                                    }
                                                    var id: Int;
                                                    // An existing row is matched by idDespacho plus
                                                    // secuencial.
                                                    var despacho = DataBaseHelper.getInstance().getDespachosUnique(dat.idDespacho!!, dat.secuencial!!, CheckPointApplication.databaseHelper.getDao(Despachos::class.java));
                                                    if (despacho != null) {
                                                        if (despacho.size > 0) {
                                                            // On a match the local id is reused, so the update
                                                            // hits the same row and pictures and details attach
                                                            // to it.
                                                            var despachoBD = despacho.get(0)!!;
                                                            dat.id = despachoBD.id;
                                                            // For a dispatch not in state T the stored
                                                            // estadoEnvio wins. For example, estado P with a
                                                            // stored estadoEnvio of 1 keeps 1, while T always
                                                            // stores 2.
                                                            if (dat.estado != "T") {
                                                                dat.estadoEnvio = despachoBD.estadoEnvio;
                                                            }
                                                            id = dat.id;
                                                            DataBaseHelper.getInstance().updateDespacho(dat, CheckPointApplication.databaseHelper.getDao(Despachos::class.java));
                                                        } else {
                                                            // With no match a new row is saved, and the id
                                                            // saveDespachoID returns is used for its children.
                                                            id = DataBaseHelper.getInstance().saveDespachoID(dat, CheckPointApplication.databaseHelper.getDao(Despachos::class.java));
                                                        }
                                                    } else {
                                                        id = DataBaseHelper.getInstance().saveDespachoID(dat, CheckPointApplication.databaseHelper.getDao(Despachos::class.java));
                                                    }



                                                    // The server's photos replace the stored ones, whichever of the ten it sends.
                                                    if (listOf(dat.foto1, dat.foto2, dat.foto3, dat.foto4, dat.foto5, dat.foto6, dat.foto7, dat.foto8, dat.foto9, dat.foto10).any { it != null && it.length > 0 }) {
                                                        // Each stored picture of this dispatch is deleted by
                                                        // its own id before the new ones are saved.
                                                        DataBaseHelper.getInstance().getPictureID(CheckPointApplication.databaseHelper.getDao(Pictures::class.java), id)?.forEach {
                                                            DataBaseHelper.getInstance().deletePictureID(it.id, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                        };
                                                    }

                                                    // Each non-empty fotoN becomes a Pictures row for
                                                    // the local id, with its comentarioFotoN or "" as
                                                    // description. The ten blocks differ only in which
                                                    // pair of fields they read.
                                                    if (dat.foto1 != null && dat.foto1!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto1 != null) {
                                                            dat.comentarioFoto1!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        // Concatenating with "" yields a plain String from
                                                        // the nullable field.
                                                        picture.base64 = "" + dat.foto1
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto2 != null && dat.foto2!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto2 != null) {
                                                            dat.comentarioFoto2!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto2
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto3 != null && dat.foto3!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto3 != null) {
                                                            dat.comentarioFoto3!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto3
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto4 != null && dat.foto4!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto4 != null) {
                                                            dat.comentarioFoto4!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto4
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto5 != null && dat.foto5!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto5 != null) {
                                                            dat.comentarioFoto5!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto5
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto6 != null && dat.foto6!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto6 != null) {
                                                            dat.comentarioFoto6!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto6
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto7 != null && dat.foto7!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto7 != null) {
                                                            dat.comentarioFoto7!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto7
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto8 != null && dat.foto8!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto8 != null) {
                                                            dat.comentarioFoto8!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto8
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto9 != null && dat.foto9!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto9 != null) {
                                                            dat.comentarioFoto9!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto9
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    if (dat.foto10 != null && dat.foto10!!.length > 0) {
                                                        var desc = if (dat.comentarioFoto10 != null) {
                                                            dat.comentarioFoto10!!
                                                        } else {
                                                            ""
                                                        }
                                                        var picture = Pictures();
                                                        picture.idDespacho = id;
                                                        picture.base64 = "" + dat.foto10
                                                        picture.descripcion = desc;
                                                        DataBaseHelper.getInstance().savePicture(picture, CheckPointApplication.databaseHelper.getDao(Pictures::class.java));
                                                    }

                                                    // Details are rebuilt after the wipe above, each
                                                    // tied to the local id and the server's secuencial.
                                                    if (dat.detallePedido != null) {

                                                        for (det in dat.detallePedido!!) {
                                                            det.idDespacho = id;
                                                            det.secuencialDespacho = dat.secuencial;
                                                            DataBaseHelper.getInstance().saveDetallePedido(det, CheckPointApplication.databaseHelper.getDao(DetallePedido::class.java));
                                                        }

                                                    }
                                                }
                                            }
                                        } else {
                                            // The server's mensaje replaces the default error text
                                            // when present.
                                            var error: String = getString(R.string.lbl_error_default);
                                            if (datos.mensaje != null) {
                                                error = datos.mensaje!!
                                            }
                                            // Rejected credentials get a dialog instead of the
                                            // message. Confirming wipes every listed local table,
                                            // clears the first and ok flags and sends the user to
                                            // LoginActivity.
                                            if (datos.credencialesError != null && datos.credencialesError!!) {
                                                val builder = AlertDialog.Builder(activity!!)
                                                builder.setTitle(activity!!.resources.getString(R.string.app_name))
                                                builder.setMessage("Debe iniciar sesión nuevamente")
                                                builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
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
                                                    CheckPointApplication.first = false;
                                                    CheckPointApplication.ok = false;
                                                    dialog.dismiss()

                                                    // Starts LoginActivity and finishes this activity,
                                                    // so going back does not return to this list.
                                                    activity!!.runOnUiThread(object : Runnable {
                                                        override fun run() {
                                                            var intent = Intent(activity!!, LoginActivity::class.java)
                                                            startActivity(intent)
                                                            activity!!.finish()
                                                        }
                                                    })
                                                }

                                                val alert = builder.create()
                                                // Outside touches do not close the dialog, leaving
                                                // the button to answer it.
                                                alert.setCanceledOnTouchOutside(false)
                                                alert.show()
                                                // Skips showMessage and the final paint, leaving the
                                                // list as it was while the dialog is open.
                                                return;
                                            }
                                            // Any other server error is shown as a message before
                                            // the final repaint.
                                            showMessage(error);
                                        }
                                    }
                                }
                            }catch (ex: Exception) {
                                // A failure while syncing is logged and the stored rows are
                                // painted.
                                Log.e("TAG_ERROR", ex.toString())
                                paint("");
                            }
                        }
                        // Reached after success, server errors and unsuccessful statuses alike,
                        // every outcome of onResponse but the credentials return, so the list
                        // reflects the local database after the attempt.
                        paint("");
                    }

                    // A network failure falls back to the stored rows.
                    override fun onFailure(call: Call<ILogin.dataLogin>, t: Throwable) {
                        Log.e("TAG_ERROR", t.toString())
                        paint("");
                    }
                })
            } catch (ex: Exception) {
                // Errors while building or sending the request, including a missing user, also end
                // in a local paint.
                Log.e("TAG_ERROR", ex.toString())
                paint("");
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A reload flag set outside this class triggers one server sync on return, and clearing it
        // right after keeps later resumes from syncing again.
        if (CheckPointApplication.isReload) {
            loading();
            CheckPointApplication.isReload = false;
        }
    }

    /**
     * Retry repeats the full server sync, the same as refresh.
     */
    override fun doRetry() {
        super.doRetry()
        loading();
    }
}
