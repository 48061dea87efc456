/*
 * Shows one row per work summary: dispatcher name, date, a "done / planned" label and a donut
 * progress view filled with the completion percentage. The adapter inflates item_resumen_trabajo
 * rows, and Holder.bindResumen rewrites every field on each bind, so recycled rows keep nothing
 * from earlier items.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo

import kotlinx.android.synthetic.main.item_resumen_trabajo.view.*

class ItemResumenTrabajoAdapter  (
    val context: Context,
    val Resumen: List<ResumenTrabajo>
) : RecyclerView.Adapter<ItemResumenTrabajoAdapter.Holder>(){



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_resumen_trabajo,
            parent,
            false))
    }

    override fun getItemCount(): Int {
        return Resumen.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindResumen(context, Resumen[position])
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val percente = itemView.percente
        val nombreTV = itemView.nombreTv
        val fechaTV  = itemView.fechaTv
        val label = itemView.label

        fun bindResumen(context: Context, item: ResumenTrabajo){

            nombreTV.text = item.nombreDespachador
            fechaTV.text = item.fecha

            // With 3 done of 4 planned, the label reads "3 / 4".
            label.text = item.totalDespachosRealizados.toString() + " / " + item.totalDespachosPlanificadas
            var porcentajeNumerador = item.totalDespachosRealizados

            var porcentajeDenominador = item.totalDespachosPlanificadas

            // Float division keeps the fraction. 3 done of 4 planned gives 0.75 * 100 = 75.0,
            // whereas Int division 3 / 4 would give 0. Nothing planned counts as 0%.
            var porcentajeDonut = if (porcentajeDenominador == 0) 0f else (porcentajeNumerador.toFloat() / porcentajeDenominador) * 100
            // The donut text is the truncated whole percentage, so 2 of 3 (66.66…) shows "66",
            // while setProgress gets the unrounded value.
            percente.setDonut_progress(porcentajeDonut.toInt().toString())
            percente.setProgress(porcentajeDonut)
            percente.setTextColor(context.resources.getColor(R.color.colorPrimary))

            // Converts 14 scaled pixels to pixels, so the text follows the user's font scale; a
            // scaledDensity of 2.0 gives 28.
            val newTextSize = 14 * context.resources.displayMetrics.scaledDensity
            percente.setTextSize(newTextSize)
            percente.setFinishedStrokeColor(context.resources.getColor(R.color.colorPrimary))
            // A maximum of 100 makes the progress value read as a percentage on the donut.
            percente.setMax(100)

        }

    }


}
