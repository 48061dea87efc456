/*
 * Shows compliance records (RegistroCumplimiento) from the local database, filtered by a date
 * string, a percentage-range choice and free search text. The filter dialog, the search box's text
 * watcher and the keyboard search action all lead into paint. paint queries DataBaseHelper with
 * fechBuscar, currentFiltro and the search text, then rebuilds the RecyclerView and the count
 * label. currentFiltro and isSearch are shared between these handlers. Tapping a row opens
 * DetalleResumenCumplmiento with the date and the record's idActivo.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Activities.DetalleResumenCumplmiento
import com.gardevo.www.hmcheckpoint.Adapters.ResumenCumplimientoAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao

class AliasFragment : BaseFragment(){

    var adapter: ResumenCumplimientoAdapter? = null
    /**
     * Index into list_of_items for the filter dialog's checked row, also passed to the query. It
     * is -1 while search text drives the query, and the dialog then shows no row checked.
     */
    var currentFiltro = 0
    val list_of_items = arrayOf("  TODOS", "  0 - 25%", "  26 - 75%", "  76 - 100%")
    /**
     * Date last passed to paint, starting empty. The search handlers reuse it, and the row click
     * sends it to the detail screen.
     */
    var fechBuscar = ""
    var isFirst=true
    // Set to false when the search text is cleared programmatically, so the text watcher skips one search
    var isSearch = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addLyout(R.layout.alias_layout)

        hide()
        isSearch = true

        // The cast assumes that the fragment registered under this tag is a
        // ResumenCumplimientoFragment.
        if (activity!!.supportFragmentManager.findFragmentByTag("ResumenCumplimientoFragment") != null){
            val fragment = activity!!.supportFragmentManager.findFragmentByTag("ResumenCumplimientoFragment") as ResumenCumplimientoFragment
            fragment.loading()
        }

        view!!.findViewById<TextView>(R.id.filtro).setOnClickListener {
            listFiltro()}

        view!!.findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (isSearch) {
                    // A search only runs once three or more characters are typed, so "ab" queries
                    // nothing and "abc" queries with currentFiltro -1. Deleting all text goes back
                    // to filter 0 with an empty search.
                    if (s!!.length >= 3) {
                        currentFiltro = -1
                        paint(fechBuscar,view!!.findViewById<EditText>(R.id.edtSearch).text.toString())
                    } else if (s.length == 0) {
                        currentFiltro = 0
                        paint(fechBuscar,"")
                    }
                }
                // This is reset after every change, so the skip requested by listFiltro covers
                // exactly one onTextChanged call.
                isSearch = true
            }
        })

        // Unlike the watcher, the keyboard search action queries at any non-zero length, then
        // hides the soft keyboard. The listener returns true for every action, so it consumes all
        // of them.
        view!!.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {


                isSearch = true
                if (view!!.findViewById<EditText>(R.id.edtSearch).text.length == 0){
                    currentFiltro = 0
                    paint(fechBuscar,"")
                }else{
                    currentFiltro = -1
                    paint(fechBuscar,view!!.findViewById<EditText>(R.id.edtSearch).text.toString())
                }
                val inputManager = activity!!
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                        view!!.findViewById<EditText>(R.id.edtSearch).windowToken,0)
            }
            true
        }
    }


    fun listFiltro(){
        val builder: AlertDialog.Builder  = AlertDialog.Builder(activity!!)
        builder.setIcon(R.drawable.icono)
        builder.setTitle(  getString(R.string.lbl_seleccione_filtra))
        // Picking a row stores its index as currentFiltro and clears the search box. isSearch must
        // be false before setText(""). Otherwise the watcher would see length 0, reset
        // currentFiltro to 0 and run a second query that discards the choice.
        builder.setSingleChoiceItems(list_of_items, currentFiltro, DialogInterface.OnClickListener { di, i ->
            currentFiltro = i
            di.dismiss()
            isSearch = false
            view!!.findViewById<EditText>(R.id.edtSearch).setText("")
            paint(fechBuscar,"")
        })
        builder.setNeutralButton(getString(R.string.lbl_cancelar)) { di, _ -> di.cancel() }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Any exception, such as view being null before the layout exists, is swallowed so this call
     * never throws.
     */
    fun hide() {
        try {
            view!!.findViewById<TextView>(R.id.texto).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.lista).visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    /**
     * Clears the count, shows loading, hides both the list and the empty-state text, then queries.
     * A non-empty result gets a new adapter and the list is shown. A null or empty result shows
     * texto instead. An exception is logged and leads to showRetry, and dismissLoadingIn is
     * skipped in that case.
     */
    fun paint(fecha: String, search:String)  {
        this@AliasFragment.fechBuscar = fecha
        view!!.findViewById<TextView>(R.id.cantidad).text = ""
        showLoadingIn()
        view!!.findViewById<TextView>(R.id.texto).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.lista).visibility = View.GONE
        try {
            showLoadingIn()

            val lista = DataBaseHelper.instance.getRegistroCumplimientobyFilter(CheckPointApplication.databaseHelper.getDao<Dao<RegistroCumplimiento, Int>, RegistroCumplimiento>(RegistroCumplimiento::class.java), fecha, currentFiltro, search)
            if (lista != null) {
                if (lista.size > 0) {
                    // fechBuscar is read when the row is tapped, not when paint ran, so a later
                    // paint with another date changes what is sent.
                    val click = { registro: RegistroCumplimiento ->
                        val detail = Intent(activity, DetalleResumenCumplmiento::class.java)
                        detail.putExtra("fecha", "" + fechBuscar)
                        detail.putExtra("IdActivo", "" + registro.idActivo)
                        activity!!.startActivity(detail)
                    }

                    adapter = ResumenCumplimientoAdapter(activity!!,lista,click)
                    // The adapter is set to null before the new one is attached, and a fresh
                    // LinearLayoutManager is created on each paint.
                    activity!!.runOnUiThread{
                        view!!.findViewById<RecyclerView>(R.id.lista).adapter = null
                        view!!.findViewById<RecyclerView>(R.id.lista).adapter = adapter
                        val mLayoutManager = LinearLayoutManager(activity)
                        mLayoutManager.isAutoMeasureEnabled = false
                        view!!.findViewById<RecyclerView>(R.id.lista).layoutManager = mLayoutManager
                        view!!.findViewById<RecyclerView>(R.id.lista).setHasFixedSize(false)
                        view!!.findViewById<RecyclerView>(R.id.lista).isNestedScrollingEnabled = true
                        adapter!!.notifyDataSetChanged()
                        view!!.findViewById<TextView>(R.id.texto).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.lista).visibility = View.VISIBLE
                    }

                    if (lista.size > 0){
                        // For example, 12 records give the text " 12 UNIDADES".
                        view!!.findViewById<TextView>(R.id.cantidad).text = " "+lista.size+" UNIDADES"
                    }else{
                        view!!.findViewById<TextView>(R.id.cantidad).text = ""
                    }

                } else {
                    view!!.findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.lista).visibility = View.GONE
                }

            } else {
                view!!.findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.lista).visibility = View.GONE
            }
            dismissLoadingIn()
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
            showRetry()
        }

    }

    /**
     * Only delegates to BaseFragment's retry handling.
     */
    override fun doRetry() {
        super.doRetry()

    }

}
