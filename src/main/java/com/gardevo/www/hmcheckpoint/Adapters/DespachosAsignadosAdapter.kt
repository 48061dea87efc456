/*
 * Shows the assigned deliveries as a timeline of rows. Each row carries a sequence number, the
 * client, an optional reason, a modification date and an address, and is coloured by state.
 * Tapping a row calls the itemClick callback. The map buttons convert the row's coordinates and
 * pass them to goToGoogleMaps or goToWaze. Both of those first call validateGPS, which shows a
 * prompt and stops the navigation while the GPS provider is off.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.R

/**
 * Adapter para el listado de despachos
 */
class DespachosAsignadosAdapter(val context: Context, val despachos: List<Despachos>, val itemClick: (Despachos)-> Unit) :
        RecyclerView.Adapter<DespachosAsignadosAdapter.Holder>() {

    /**
     * Crea la vista de cada fila de despacho
     * @param parent parent
     * @param viewType viewType
     * @return holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Inflating with attachToRoot set to false lets the RecyclerView add the row itself. The
        // holder receives the same itemClick the adapter was built with.
        val view = LayoutInflater.from(context).inflate(R.layout.despacho_asignados_list_item, parent, false)
        return Holder(view, itemClick)
    }

    /**
     * Devuelve el total de despachos
     * @return despachos.size
     */
    override fun getItemCount(): Int {
        return despachos.size
    }

    /**
     * Asigna los datos del despacho a la fila
     * @param holder, position
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The sequence is 1-based, so position 0 shows "1" and is the row that bindDespachos
        // treats as the first one.
        holder.bindDespachos(context, despachos[position], position+1)
    }

    /**
     * Each view is looked up once per holder and is null if the layout lacks that id. lineView and
     * mainCircleView use the same id, as do statusColor and secondaryView, so each pair refers to
     * a single view.
     */
    inner class Holder(itemView: View?, val itemClick: (Despachos)-> Unit) : RecyclerView.ViewHolder(itemView!!) {

        val tvHorallegada: TextView? = this.itemView.findViewById<TextView>(R.id.horaLlegadaTv)
        val tvSec: TextView? = this.itemView.findViewById<TextView>(R.id.secTv)
        val tvCliente: TextView? = this.itemView.findViewById<TextView>(R.id.clienteTv)
        val txtMotivo: TextView? = this.itemView.findViewById<TextView>(R.id.txtMotivo)
        val txtEstado: TextView? = this.itemView.findViewById<TextView>(R.id.txtEstado)
        val fechaModificacion: TextView? = this.itemView.findViewById<TextView>(R.id.fechaModificacion)
        val tvLugar: TextView? = this.itemView.findViewById<TextView>(R.id.lugarTv)
        val statusColor: View? = this.itemView.findViewById<View>(R.id.secondaryBackView)
        val gmapsButton: ImageButton? = this.itemView.findViewById<ImageButton>(R.id.gmapsImgBtn)
        val wazeButton: ImageButton? = this.itemView.findViewById<ImageButton>(R.id.wazeImgBtn)
        val lineView: View? = this.itemView.findViewById<View>(R.id.backViewMainCircle)
        val secondaryView: View? = this.itemView.findViewById<View>(R.id.secondaryBackView)
        val topLineView: View? = this.itemView.findViewById<View>(R.id.topLineView)
        val bottomLineView: View? = this.itemView.findViewById<View>(R.id.view2)
        val mainCircleView: View? = this.itemView.findViewById<View>(R.id.backViewMainCircle)

        @SuppressLint("ResourceAsColor")
        fun bindDespachos(context: Context, despacho: Despachos, seq: Int) {

            tvHorallegada?.text = despacho.horaLlegada
            tvSec?.text = "$seq"
            tvCliente?.text = despacho.nombreCliente

            /**MOTIVO: solo se muestra si tiene un valor*/
            if(despacho.motivo != null && despacho.motivo != "" && despacho.motivo != "0")
                // A motivo of "0" is treated the same as null or empty, and the label is cleared.
                txtMotivo?.text = "MOTIVO: ${despacho.motivo}"
            else
                txtMotivo?.text = ""

            // The label is hidden first and shown again only when a date is present, so a recycled
            // row never keeps the previous delivery's date.
            fechaModificacion?.visibility = View.GONE
            if(despacho.fechaModificacion != null && despacho.fechaModificacion != "" && despacho.fechaModificacion != "0"){
                fechaModificacion?.text = "MODIF.: ${despacho.fechaModificacion}"
                fechaModificacion?.visibility = View.VISIBLE
            }

            tvLugar?.visibility = View.GONE
            // The label stays hidden for an empty address. The length check runs only after
            // direccion has been found non-null.
            if(despacho.direccion != null && despacho.direccion?.length!! > 0) {
                tvLugar?.text = "${despacho.direccion}"
                tvLugar?.visibility = View.VISIBLE
            }

            /**CLICK LISTENER*/
            itemView.setOnClickListener { itemClick(despacho) }

            // These calls run in this order so that tvSec ends up drawn above both circle views
            // within their parent.
            lineView?.bringToFront()
            secondaryView?.bringToFront()
            tvSec?.bringToFront()

            /**El primer elemento no muestra la línea superior*/
            if (seq == 1) topLineView?.visibility = View.GONE else topLineView?.visibility = View.VISIBLE

            /**MAP BUTTONS: GOOGLE AND WAZE*/
            gmapsButton?.setOnClickListener {
                if(despacho.latitud != null && despacho.longitud != null){
                    try {
                        goToGoogleMaps(despacho.latitud!!.toDouble(), despacho.longitud!!.toDouble())
                    }catch (e: Exception){
                        Log.e("TAG_ERROR", "Error: $e")
                    }
                }
            }
            // This button uses the same null check and conversion as the Google Maps button, but
            // hands the coordinates to goToWaze.
            wazeButton?.setOnClickListener {
                if(despacho.latitud != null && despacho.longitud != null){
                    try {
                        goToWaze(despacho.latitud!!.toDouble(), despacho.longitud!!.toDouble())
                    }catch (e: Exception){
                        Log.e("TAG_ERROR", "Error: $e")
                    }
                }
            }

            /**Colores y texto según el estado*/
            if (despacho.estado != null && (despacho.estado == "T" || despacho.estado == "F")) {
                // Only an estado of "T" or "F" gets the completed look, and null or any other
                // value falls to the pending branch. Both branches restyle the same set of views,
                // so a recycled row never mixes the two looks. The !! calls throw if the layout
                // lacks any of these views.
                statusColor!!.setBackgroundResource(R.drawable.circle_status_complete)
                tvSec!!.setTextColor(Color.WHITE)

                topLineView!!.setBackgroundResource(R.color.colorDone)
                bottomLineView!!.setBackgroundResource(R.color.colorDone)
                mainCircleView!!.setBackgroundResource(R.drawable.circle_status)

                txtEstado!!.text = "TERMINADO"
                txtEstado.setTextColor(context.resources.getColor(R.color.Black))

            }else{
                statusColor!!.setBackgroundResource(R.drawable.circle_status_pendent)
                tvSec!!.setTextColor(Color.WHITE)

                topLineView!!.setBackgroundResource(R.color.colorPlan)
                bottomLineView!!.setBackgroundResource(R.color.colorPlan)
                mainCircleView!!.setBackgroundResource(R.drawable.circle_status_pendent_border)

                txtEstado!!.text = "PENDIENTE"
                txtEstado.setTextColor(context.resources.getColor(R.color.DarkRed))

            }
        }
    }

    /**SI TIENE GOOGLE MAPS-> IR***/
    fun goToGoogleMaps(latit: Double, longit: Double){
        try{
            //valida y activa el gps
            if(validateGPS()){
                var origen =  "" +  if(CheckPointApplication.lat != null && CheckPointApplication.lon != null) "${CheckPointApplication.lat}, ${CheckPointApplication.lon}" else ""
                // Only the destination goes into the URL. For example, latit -12.05 and longit
                // -77.04 give daddr=-12.05,-77.04. If no app can handle the intent, the
                // ActivityNotFoundException is only logged.
                var uri = "http://maps.google.com/maps/dir/?api=1&daddr=$latit,$longit"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                context.startActivity(intent)
            }
        }catch (err: ActivityNotFoundException) {
            Log.e("TAG_ERROR", err.toString())
        }
    }

    /**SI TIENE WAZE-> IR***/
    fun goToWaze(latit: Double, longit: Double){
        try{
            //valida y activa el gps
            if(validateGPS()){
                // If no installed app can open this link, the catch below opens the store page for
                // the com.waze package instead.
                var uri = "https://waze.com/ul?ll=$latit,$longit&navigate=yes"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                context.startActivity(intent)
            }
        }catch (err: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
            context.startActivity(intent)
        }
    }

    /**SI NO TIENE EL GPS PRENDIDO-> PIDELE QUE LO PRENDA***/
    fun validateGPS(): Boolean {
        // When GPS is off, the method shows the dialog and returns false at once, without waiting
        // for an answer, so the caller's navigation never runs on that tap. Choosing yes opens the
        // location settings screen, and the user must tap the map button again afterwards.
        // Choosing no only dismisses the dialog. The dialog cannot be cancelled by tapping outside
        // it.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage("" + context.resources.getString(R.string.lbl_active_gps))
                    .setCancelable(false)
                    .setPositiveButton("" + context.resources.getString(R.string.lbl_si)) { dialog, id ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                    .setNegativeButton("" + context.resources.getString(R.string.lbl_no)) { dialog, id ->
                        dialog.cancel()
                    }
                    .show()
            return false
        }else{
            return true
        }
    }
}
