package com.gardevo.www.hmcheckpoint.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.R

/**
 * Adapter encargado de listar los registros que se realizan para los trabajo
 * */
class ResumenCumplimientoAdapter(
        val context: Context,
        val registros: List<RegistroCumplimiento>,
        val itemClick: (RegistroCumplimiento) -> Unit ): RecyclerView.Adapter<ResumenCumplimientoAdapter.Holder>(){

    /**
     * InnerClass Holder
     * Sirve como referencia al layout de cada una de los customs del list adapter*/
    inner class Holder(itemView: View?, val itemClick: (RegistroCumplimiento) -> Unit): RecyclerView.ViewHolder(itemView!!) {

        val txtAlias = itemView?.findViewById<TextView>(R.id.txtAlias)
        val txtCumplimiento = itemView?.findViewById<TextView>(R.id.txtCumplimiento)
        val no_visitados = itemView?.findViewById<TextView>(R.id.no_visitados)
        val alert = itemView?.findViewById<ImageView>(R.id.alert)
        val rango = itemView?.findViewById<TextView>(R.id.rango)
        val progress = itemView?.findViewById<RoundCornerProgressBar>(R.id.progress)

        @SuppressLint("ResourceAsColor")
        fun bindRegistros(context: Context, resitro: RegistroCumplimiento, seq: Int){
            txtAlias!!.text = "${resitro.alias}"
            // resto is the fractional part, for example 87.5 % 1 = 0.5 and 80.0 % 1 = 0.
            val resto = resitro.cumplimiento % 1
            var cumplimiento = ""

            // Holders are recycled, so the alert and the alias colour are reset on every bind.
            // Without this, a row reused after a zero row would stay red with the alert visible.
            alert!!.visibility = View.GONE

            txtAlias!!.setTextColor(Color.parseColor("#484848"))

            // Exactly zero compliance shows the alert icon and a red alias.
            if(resitro.cumplimiento == 0f){
                alert.visibility = View.VISIBLE
                txtAlias!!.setTextColor(Color.parseColor("#bc2c24"))
            }

            // Whole values show without decimals, so 80.0 gives "80%". Other values use two
            // decimals, so 87.456 gives "87.46%", with the decimal separator taken from the
            // default locale.
            if(resto == 0f){
                cumplimiento = "${resitro.cumplimiento.toInt()}"
            }
            else{
                cumplimiento = String.format("%.2f", resitro.cumplimiento)
            }

            txtCumplimiento!!.text = "$cumplimiento%"
            progress!!.progress = resitro.cumplimiento
            rango!!.text = "${resitro.real} / ${resitro.planificados} VIAJES"
            no_visitados!!.text = "NO VISITADOS: ${resitro.noVisitados}"

            // The listener is set on every bind, so a click reports the item currently shown
            // rather than the one first bound to this holder.
            itemView.setOnClickListener{itemClick(resitro)}

        }
    }

    /**
     * Crea el Holder, al que se le pasará la vista del layout file y un listener del click*/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView adds the view itself. Passing parent still
        // applies the row's layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.new_custom_requerimiento_list, parent, false)
        return Holder(view, itemClick)
    }

    /**
     * Define el tamaño del adapter*/
    override fun getItemCount(): Int {
        return registros.count()//para obtener el tamaño de la lista
    }

    /**
     * Relaciona el Holder con la posicion e item, para realizar el bind de los datos necesarios (más el listener click)*/
    override fun onBindViewHolder(holder: Holder, position: Int) {
        // seq is one-based: position 0 is passed as 1.
        holder.bindRegistros(context, registros[position], position +1)
    }
}
