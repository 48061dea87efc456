/*
 * Lists AuxDetalleCumplimiento entries in a RecyclerView using the custom_detalle_planificado row,
 * showing a point name with its desde and hasta values, and passes a tapped entry to the caller's
 * itemClick callback. Holder finds the three TextViews when the row is created, and bindRegistros
 * refills them each time onBindViewHolder supplies the entry at a position.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Entities.AuxDetalleCumplimiento
import com.gardevo.www.hmcheckpoint.R

class DetallePlanificadosAdapter(val context: Context, val detalles: List<AuxDetalleCumplimiento>, val itemClick: (AuxDetalleCumplimiento) -> Unit): RecyclerView.Adapter<DetallePlanificadosAdapter.Holder>() {

    inner class Holder(itemView: View?, val itemClick: (AuxDetalleCumplimiento) -> Unit) : RecyclerView.ViewHolder(itemView!!) {

        val txtPunto = itemView?.findViewById<TextView>(R.id.txtPunto)
        val txtDesde = itemView?.findViewById<TextView>(R.id.txtDesde)
        val txtHasta = itemView?.findViewById<TextView>(R.id.txtHasta)

        @SuppressLint("ResourceAsColor")
        fun bindRegistros(context: Context, detalle: AuxDetalleCumplimiento, seq: Int) {
            // Cleared first because rows are recycled: a null field below then leaves its view
            // blank instead of keeping the previous entry's text.
            txtPunto!!.text = ""
            txtDesde!!.text = ""
            txtHasta!!.text = ""

            // Each field is written only when non-null, so a missing value shows as empty rather
            // than as the word null.
            if (detalle.nombrePunto != null)
                txtPunto!!.text = "" + detalle.nombrePunto
            if(detalle.desde != null)
                txtDesde!!.text = ""+detalle.desde
            if(detalle.hasta != null)
                txtHasta!!.text = ""+detalle.hasta
            itemView.setOnClickListener { itemClick(detalle) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetallePlanificadosAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_detalle_planificado, parent, false)
        return Holder(view, itemClick)
    }

    override fun getItemCount(): Int {
        return detalles.count()
    }

    override fun onBindViewHolder(holder: DetallePlanificadosAdapter.Holder, position: Int) {
        holder?.bindRegistros(context, detalles[position], position+1)
    }

}
