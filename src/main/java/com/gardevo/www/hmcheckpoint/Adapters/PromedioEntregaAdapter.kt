/*
 * Shows one card per PromedioEntrega, each with a PlainPie chart and text lines, in a
 * RecyclerView. onCreateViewHolder inflates item_promedio_entregas, and onBindViewHolder passes
 * the item at that position to bindResumen. Binding sets the card background and pushes the
 * average into the pie. It then fills the dispatcher name, the average frequency and the total
 * number of deliveries.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import az.plainpie.PieView

import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmlogistic.Model.PromedioEntrega

class PromedioEntregaAdapter (val context: Context, val promedio:List<PromedioEntrega>):
        RecyclerView.Adapter<PromedioEntregaAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_promedio_entregas, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int{
        return promedio.count()
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.bindResumen(context, promedio[pos])
    }

    /**
     * Unlike the other holders, this one takes a non-null View, so no assertion is needed.
     */
    inner class Holder(itemView: View):  RecyclerView.ViewHolder(itemView) {

        val cardView = itemView.findViewById<CardView>(R.id.cardViewPromedio)
        val pieView = itemView.findViewById<PieView>(R.id.pieView)
        val nombreTv = itemView.findViewById<TextView>(R.id.nombreDespTv)
        val promedioFrecuenciaTv = itemView.findViewById<TextView>(R.id.promedioTv)
        val totalEntregasAFechaTv = itemView.findViewById<TextView>(R.id.entregasRealizadasTv)

        /**
         * getColor(int, Theme) exists from API 23, which this annotation names as the method's
         * target level.
         */
        @TargetApi(Build.VERSION_CODES.M)
        fun bindResumen(context: Context, item: PromedioEntrega ){
            // Passing a null theme resolves the White color without applying any theme attributes.
            cardView.setCardBackgroundColor(context.resources.getColor(R.color.White, null))
            // The same promedio value drives both the centre label and the pie fill. A promedio of
            // 75 shows "75" in the middle and passes 75 to setPercentage.
            pieView.setInnerText("${item.promedio}")
            pieView.setPercentage(item.promedio)
            nombreTv.text = item.nombreDespachador
            // Both labels are fixed Spanish text with the value appended, for example "Total de
            // entregas a la fecha: 12" when totalEntregas is 12.
            promedioFrecuenciaTv.text = "Promedio de entrega ${item.frecuenciaPromedio}"
            totalEntregasAFechaTv.text = "Total de entregas a la fecha: ${item.totalEntregas}"
        }
    }

}
