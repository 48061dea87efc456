/*
 * Lists the ordered items of one dispatch from its DetalleDespachoAsignadoActivity host, reading
 * them from the local database by the dispatch id. onActivityCreated copies the dispatch and draws
 * once, and onResume draws again, so paint can run twice in a row and rebuilds the list from
 * scratch each time.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Adapters.ItemsPedidoAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.R
import kotlinx.android.synthetic.main.entrega_detalle_layout.*

class EntregaDetalleFragment : BaseFragment() {

    var despacho: Despachos? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addLyout(R.layout.entrega_detalle_layout)
        val activity = activity
        // With another host, or a null dispatch there, despacho stays null and this first paint is
        // skipped.
        if (activity is DetalleDespachoAsignadoActivity) {
            if (activity.despacho != null) {
                despacho = activity.despacho
                paint()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        paint()
    }

    // Hides both views first, then shows the list for a non-empty result or the text for an empty
    // one; any exception, including a null despacho at the !!, also shows the text.
    fun paint() {

        texto_mostrar.visibility = View.GONE
        detallePedidoRv.visibility = View.GONE
        try {
            if (DataBaseHelper.getInstance().getDetallePedidoID(CheckPointApplication.databaseHelper.getDao(DetallePedido::class.java), despacho!!.id) != null) {
                val listado = DataBaseHelper.getInstance().getDetallePedidoID(CheckPointApplication.databaseHelper.getDao(DetallePedido::class.java), despacho!!.id)
                if (listado != null && listado.isNotEmpty()) {
                    detallePedidoRv.visibility = View.VISIBLE
                    // Clearing the adapter first drops the one set by an earlier paint.
                    detallePedidoRv.adapter = null
                    detallePedidoRv.adapter = ItemsPedidoAdapter(activity!!, listado)
                    val mLayoutManager = LinearLayoutManager(activity)
                    detallePedidoRv.layoutManager = mLayoutManager
                    detallePedidoRv.setHasFixedSize(true)
                } else {
                    texto_mostrar.visibility = View.VISIBLE
                }
            }

        } catch (ex: Exception) {
            Log.e("TAG_ERROR", ex.toString())
            texto_mostrar.visibility = View.VISIBLE
        }

    }

}
