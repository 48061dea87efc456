/*
 * Lists the lines of an order (DetallePedido) in a RecyclerView using the pedido_list_detalle row
 * layout. onCreateViewHolder inflates a row, and onBindViewHolder fills it from the detail at that
 * position. Binding writes the description, the quantity and the unit into their value views.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.R

class ItemsPedidoAdapter (val context: Context, val Pedidos:List<DetallePedido>):
        RecyclerView.Adapter<ItemsPedidoAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.pedido_list_detalle, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int{
        return Pedidos.count()
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.bindVisita(context, Pedidos[pos])
    }

    /**
     * The non-null assertion makes a null view fail here rather than later during binding.
     */
    inner class Holder(itemView: View?):  RecyclerView.ViewHolder(itemView!!) {
        val tvItemDesc = itemView?.findViewById<TextView>(R.id.itemDescTv)
        val tvCan = itemView?.findViewById<TextView>(R.id.canTv)
        val tvValCan = itemView?.findViewById<TextView>(R.id.valCanTv)
        val tvUnd = itemView?.findViewById<TextView>(R.id.undTv)
        val tvValUnd = itemView?.findViewById<TextView>(R.id.valUndTv)
        val imgDoneLine = itemView?.findViewById<ImageView>(R.id.donelineImg)




        fun bindVisita(context: Context, item: DetallePedido ){
            tvItemDesc?.text = item.itemDesc
            // The templates turn cantidad and und into text, so a numeric value never reaches
            // setText as a resource id. A null value would appear as the text "null".
            tvValCan?.text = "${item.cantidad}"
            tvValUnd?.text = "${item.und}"
        }
    }

}
