/*
 * Shows a list of places, each row with a name, an address and an optional static map image. The
 * adapter inflates item_lugares rows and hands each one to Holder.bindVisita, which sets the texts
 * and listeners. Map loading goes from getImgStaticMap, which switches the views to a loading
 * state, to showImageTwo, which downloads the bitmap on a background thread and posts the result
 * to the UI thread. The shared imgs array remembers per position whether a map is showing, and
 * that decides whether tapping the text block opens the item or retries the download.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.StrictMode
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Activities.LugaresVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.R

import java.io.IOException
import java.io.InputStream
import java.net.URL

import kotlinx.android.synthetic.main.item_lugares.view.*

class ItemLugaresClienteAdapter (
    val context: Context,
    val Ubicaciones: List<Ubicaciones>,
    val itemClick: (Ubicaciones) -> Unit
) : RecyclerView.Adapter<ItemLugaresClienteAdapter.Holder>(){

    private val TAG = "MainActivity"
    // One flag per list position: 1 once that row's bitmap has been shown, 0 otherwise; the array
    // is sized once, from the list length at construction.
    val imgs = IntArray(Ubicaciones.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_lugares,
            parent,
            false),itemClick)
    }

    override fun getItemCount(): Int {
        return Ubicaciones.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindVisita(context, Ubicaciones[position], position, itemClick)
    }

    inner class Holder(itemView: View,  val itemClick: (Ubicaciones) -> Unit): RecyclerView.ViewHolder(itemView) {

        val tvCalle: TextView? = itemView.calleTv
        val tvDescription: TextView? = itemView.descripcionTv
        val ivMapa: ImageView? = itemView.mapaIv
        val rlMapa: RelativeLayout? = itemView.contenedormapaRl
        val ivIniciarMapa: ImageView? = itemView.iniciarmapaIv
        val ivEditar: ImageView? = itemView.editarIv
        val pbMapa: ProgressBar? = itemView.mapaPb
        val llContenedor: LinearLayout? = itemView.contenedortextoLl

        /**
         * Rows are recycled, so every bind resets the texts, listeners and map visibility for the
         * new item, and the listeners capture this item and position.
         */
        fun bindVisita(context: Context, item: Ubicaciones, position: Int, itemClick: (Ubicaciones) -> Unit){
            tvCalle?.text = item.nombre
            tvDescription?.text = item.direccion

            itemView.setOnClickListener { itemClick(item) }

            ivIniciarMapa?.setOnClickListener { itemClick(item)}

            // The edit icon only does something when the adapter's context is a
            // LugaresVisitaPrevia; with any other context the tap is ignored.
            ivEditar?.setOnClickListener {
                if (context is LugaresVisitaPrevia) context.goForm(item)
            }

            // Only row 0 starts its map download while binding; every other row hides its whole
            // map area until its text block is tapped.
            if(position == 0){
                getImgStaticMap(item, position)
            }else{
                pbMapa?.visibility = View.GONE
                ivMapa?.visibility = View.GONE
                rlMapa?.visibility = View.GONE
            }

            llContenedor?.setOnClickListener {
                // If the map for this position has already loaded, tapping the text acts like a
                // row click; otherwise, including after a failed load, it starts the download
                // again.
                if(imgs[position] == 1){
                    itemClick(item)
                }else{
                    getImgStaticMap(item, position)
                }
            }

            // Cambiar color a progress bar
            val progressBarDrawable = pbMapa?.indeterminateDrawable?.mutate()
            // mutate() gives this bar its own drawable, so the colour filter does not carry over
            // to other views sharing the same drawable state.
            progressBarDrawable?.setColorFilter(context.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            pbMapa?.setProgressDrawable(progressBarDrawable)
        }



        fun getImgStaticMap(item: Ubicaciones, position: Int){
            pbMapa?.visibility = View.VISIBLE
            ivMapa?.visibility = View.GONE
            rlMapa?.visibility = View.VISIBLE
            // An empty staticUrl means there is no map to fetch, so the container is hidden
            // instead of left showing a spinner.
            if(item.staticUrl != ""){
                showImageTwo(item.staticUrl, position)
            }else{
                pbMapa?.visibility = View.GONE
                ivMapa?.visibility = View.GONE
                rlMapa?.visibility = View.GONE
            }
        }

        fun showImageTwo(staticUrl: String, position: Int) {
            // The blocking URL read runs on its own thread, so binding or tapping a row never
            // waits on the network; the views are set back on the UI thread. permitAll is the
            // policy of that download thread alone.
            Thread {
                val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                StrictMode.setThreadPolicy(policy)
                try {
                    val url = URL(staticUrl);
                    val bitmap = (url.content as InputStream).use { BitmapFactory.decodeStream(it) }
                    // The bitmap and flag are applied through post because views may only be
                    // changed on the UI thread.
                    itemView.post {
                        ivMapa?.setImageBitmap(bitmap)
                        pbMapa?.visibility = View.GONE
                        ivMapa?.visibility = View.VISIBLE
                        rlMapa?.visibility = View.VISIBLE
                        imgs[position] = 1
                    }
                } catch (e: IOException) {
                    Log.e(TAG, e.message);
                    // Resetting the flag to 0 means the next tap on the text block retries the
                    // download rather than opening the item.
                    itemView.post {
                        pbMapa?.visibility = View.VISIBLE
                        ivMapa?.visibility = View.GONE
                        rlMapa?.visibility = View.GONE
                        imgs[position] = 0
                    }
                }
            }.start()
        }
    }
}
