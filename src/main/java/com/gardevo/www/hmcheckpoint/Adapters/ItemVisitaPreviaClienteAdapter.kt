/*
 * Shows a list of ClienteVisitaPrevia in a RecyclerView using the item_cliente row layout.
 * onCreateViewHolder inflates a row and hands it the click callback, and onBindViewHolder fills
 * that row from the client at the given position. A tap on the row passes the client to itemClick.
 * A tap on the edit icon opens the client edit form, but only when the adapter's context is a
 * VisitaPrevia activity.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Activities.VisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.R

class ItemVisitaPreviaClienteAdapter (val context: Context, val Clientes:List<ClienteVisitaPrevia>, val itemClick: (ClienteVisitaPrevia) -> Unit):
        RecyclerView.Adapter<ItemVisitaPreviaClienteAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cliente, parent, false)
        return Holder(view, itemClick)
    }

    override fun getItemCount(): Int{
        return Clientes.count()
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        // Passes the adapter's own itemClick again, and bindVisita uses this argument rather than
        // the holder's field.
        holder.bindVisita(context, Clientes[pos], pos, itemClick)
    }

    /**
     * The non-null assertion throws at construction if a null view is passed, so the safe calls
     * below never meet a null view.
     */
    inner class Holder(itemView: View?, val itemClick: (ClienteVisitaPrevia) -> Unit):  RecyclerView.ViewHolder(itemView!!) {
        val tvNombreCliente = itemView?.findViewById<TextView>(R.id.nombre_cliente_tv)
        val tvLugares = itemView?.findViewById<TextView>(R.id.lugares_tv)
        val ivEditar = itemView?.findViewById<ImageView>(R.id.editariv)

        fun bindVisita(context: Context, item: ClienteVisitaPrevia , pos: Int, itemClick: (ClienteVisitaPrevia) -> Unit){
            tvNombreCliente?.text = item.nombre
            // Builds the subtitle from the category and the size of ubicaciones; for category X
            // with three locations it reads "X - 3 Lugares".
            tvLugares?.text = "${item.categoriaEntidad} - ${item.ubicaciones.count()} Lugares"
            // Listeners are set again on every bind, so a recycled row reports the item now shown
            // and not the one it first held.
            itemView.setOnClickListener{itemClick(item)}


            ivEditar?.setOnClickListener{
                // The edit click does nothing when the context is not a VisitaPrevia, for example
                // when the adapter is built with the application context.
                if (context is VisitaPrevia) {
                    context.goEditClientForm(item)
                }
            }

        }
    }

}
