/*
 * Shows a read-only list of ItemVisitaRealizada in a RecyclerView using the
 * item_despacho_realizado row layout. onCreateViewHolder inflates a row, and onBindViewHolder
 * copies seven fields of the item at that position into the row's text views. No click handling is
 * attached, so rows only display data. The list is held as given, so the adapter reads the visit's
 * values each time a row is bound.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Entities.ItemVisitaRealizada
import com.gardevo.www.hmcheckpoint.R

class ItemVisitaRealizadaAdapter (val context: Context, val Visitas:List<ItemVisitaRealizada>):
        RecyclerView.Adapter<ItemVisitaRealizadaAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_despacho_realizado, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int{
        return Visitas.count()
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.bindVisita(context, Visitas[pos])
    }

    /**
     * Throws at construction if the inflated view is null. After that the safe calls on the
     * looked-up views only matter when an id is missing from the layout.
     */
    inner class Holder(itemView: View?):  RecyclerView.ViewHolder(itemView!!) {
        val tvSec= itemView?.findViewById<TextView>(R.id.secTv)
        val tvFecha = itemView?.findViewById<TextView>(R.id.fechaTv)
        val tvCliente = itemView?.findViewById<TextView>(R.id.clienteTv)
        val tvLugar = itemView?.findViewById<TextView>(R.id.lugarTv)
        val tvStatus= itemView?.findViewById<TextView>(R.id.statusTv)
        /**
         * Planned and actual arrival times are shown side by side as strings, exactly as the item
         * holds them.
         */
        val tvHoraPlanLlegada = itemView?.findViewById<TextView>(R.id.valHoraPlanllegadaTv)
        val tvHoraRealLlegada = itemView?.findViewById<TextView>(R.id.valHoraRealLlegadaTv)



        fun bindVisita(context: Context, item: ItemVisitaRealizada ){
            // The string template turns secuencia into text, so an Int is shown as a number rather
            // than passed to setText as a string resource id.
            tvSec?.text = "${item.secuencia}"
            tvFecha?.text = item.fecha
            tvCliente?.text = item.clienteNombre
            tvLugar?.text = item.lugar
            tvStatus?.text = item.estado
            tvHoraPlanLlegada?.text = item.horaPlanLlegada
            tvHoraRealLlegada?.text = item.horaRealLlegada

        }
    }

}
