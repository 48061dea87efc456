/*
 * Shows a list of DespachosRealizados records in a RecyclerView, one item_despacho_realizado row
 * per record, and hands a tapped record to the itemClick callback given by the caller.
 * onCreateViewHolder inflates a row and wraps it in a Holder that looks up its seven TextViews
 * once; onBindViewHolder passes that Holder the record at the bound position, and bindDespachos
 * writes the record's fields into the views.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Entities.DespachosRealizados
import com.gardevo.www.hmcheckpoint.R

class DespachosRealizadosAdapter (val context: Context, val despachos: List<DespachosRealizados>, val itemClick: (DespachosRealizados) -> Unit) : RecyclerView.Adapter<DespachosRealizadosAdapter.Holder>() {

    inner class Holder(itemView: View?, val itemClick: (DespachosRealizados) -> Unit) : RecyclerView.ViewHolder(itemView!!) {

        val tvSec = itemView?.findViewById<TextView>(R.id.secTv)

        val tvFecha = itemView?.findViewById<TextView>(R.id.fechaTv)

        val tvCliente = itemView?.findViewById<TextView>(R.id.clienteTv)

        val tvLugar = itemView?.findViewById<TextView>(R.id.lugarTv)

        val tvStatus = itemView?.findViewById<TextView>(R.id.statusTv)

        val tvHoraPlanLlegada = itemView?.findViewById<TextView>(R.id.valHoraPlanllegadaTv)

        val tvHoraRealLlegada = itemView?.findViewById<TextView>(R.id.valHoraRealLlegadaTv)

        @SuppressLint("ResourceAsColor")
        fun bindDespachos(context: Context, despacho: DespachosRealizados, seq: Int) {

            // Set again on every bind, so a recycled row reports the record it now shows rather
            // than one it showed earlier.
            itemView.setOnClickListener { itemClick(despacho) }

            // Concatenating with an empty string turns each field into text; a null field appears
            // as the word null.
            tvSec?.text = "" +despacho.secuencia
            tvFecha?.text = "" + despacho.fecha
            tvCliente?.text = "" +despacho.clienteNombre
            tvLugar?.text = "" +despacho.lugar
            tvStatus?.text = "" +despacho.estado
            tvHoraPlanLlegada?.text = "" + despacho.horaPlanLlegada
            tvHoraRealLlegada?.text = ""+despacho.horaRealLlegada
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DespachosRealizadosAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_despacho_realizado, parent, false)
        return Holder(view, itemClick)
    }

    override fun getItemCount(): Int {
        return despachos.count()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Passes a one-based sequence number as seq, so position 0 gives 1.
        holder?.bindDespachos(context, despachos[position], position+1)
    }
}
