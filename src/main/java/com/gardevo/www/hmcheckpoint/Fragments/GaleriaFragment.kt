/*
 * Shows the pictures stored for one dispatch as a grid inside the detail activity, or a text label
 * when there are none. On creation it takes the dispatch from the host activity, draws the grid,
 * wires the activity's refresh button and then checks each picture. When a picture's base64 field
 * ends with a configured extension, a background thread downloads text from that field used as a
 * URL, stores it back in the database and redraws on the UI thread. paint is the one place that
 * reads the pictures again and rebuilds the grid, and it also runs on each resume.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Activities.PreviewImagenActivity
import com.gardevo.www.hmcheckpoint.Adapters.GridAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection

class GaleriaFragment : BaseFragment() {
    /**
     * Set from the host activity in onActivityCreated; paint and validateTxt read it with !!
     * inside try blocks, so while it is null both end up showing the empty text.
     */
    var despacho: Despachos ?= null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addLyout(R.layout.galeria_layout)

        if(activity is DetalleDespachoAsignadoActivity){
            val act: DetalleDespachoAsignadoActivity = (activity as DetalleDespachoAsignadoActivity)
            if(act.despacho != null){
                despacho = (activity as DetalleDespachoAsignadoActivity).despacho
                paint()
            }
        }

        // Wired only when the host layout has a refresh_global button; a click asks the activity
        // to validate.
        if((activity as DetalleDespachoAsignadoActivity).findViewById<ImageButton>(R.id.refresh_global) != null)
            (activity as DetalleDespachoAsignadoActivity).findViewById<ImageButton>(R.id.refresh_global).setOnClickListener(
                { view ->
                    (activity as DetalleDespachoAsignadoActivity).validate()
                })

        // Runs after paint, so the grid first shows what is stored and is redrawn as downloads
        // finish.
        validateTxt()

    }

    override fun onRefresh() {
        super.onRefresh()
    }

    override fun onResume() {
        super.onResume()
        paint()
    }

    fun validateTxt(){
        try {
            val dbHelper = DataBaseHelper.getInstance()
            var dao: Dao<Pictures, Int> =
                CheckPointApplication.getDatabaseHelper()!!.getDao(Pictures :: class.java)
            // Loads the pictures that belong to this dispatch's id.
            val listPiictures = dbHelper.getPictureID(dao, despacho!!.id)

            if(listPiictures != null && listPiictures!!.size > 0){
                for(item: Pictures in listPiictures){
                    if(item.base64 != null) {
                        // A picture whose base64 field points to a text file is downloaded and replaced by the file's content
                        if (item.base64.endsWith("" + this!!.activity!!.getResources().getString(R.string.lbl_extension))) {
                            // Starts one thread per matching picture, so these threads finish and
                            // redraw in no fixed order.
                            Thread {
                                try {
                                    val url = URL("" + item.base64)
                                    val connection: URLConnection = url.openConnection()
                                    val strBuilder = StringBuilder()
                                    // use closes the reader, and with it the stream, on success or error.
                                    BufferedReader(InputStreamReader(connection.getInputStream())).use { br ->
                                        var line: String? = ""
                                        line = br.readLine()
                                        while (line != null) {
                                            strBuilder.append(line)
                                            line = br!!.readLine()
                                        }
                                    }

                                    // An empty response leaves the stored field unchanged and
                                    // causes no redraw.
                                    if (strBuilder.toString().length > 0) {
                                        item.base64 = "" + strBuilder!!.toString()

                                        val db: DataBaseHelper = DataBaseHelper.getInstance()
                                        var dao: Dao<Pictures, Int> =
                                                CheckPointApplication.getDatabaseHelper()!!.getDao(Pictures::class.java)
                                        db.updatePicture(item, dao)

                                        // activity is null once the fragment is detached, and then
                                        // the redraw is skipped.
                                        if (this.activity != null) {
                                            this.activity!!.runOnUiThread {
                                                paint()
                                            }
                                        }
                                    }
                                } catch (e: IOException) {
                                    // Only I/O errors are caught here; any other exception ends
                                    // just this thread.
                                    Log.e("TAG_ERROR", "Error: " + e.localizedMessage)
                                    e.printStackTrace()
                                }
                            }.start()
                        }
                    }
                }

                // Redraws at once with the stored values; each thread redraws again after it
                // replaces a field.
                paint()
            }

        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
            paint()
        }
    }

    /**
     * Hides both the grid and the empty text, then shows one of them: the grid with a new adapter
     * when the query returns at least one picture, otherwise the text, which is also shown when
     * the query or adapter throws.
     */
    fun paint(){
        // An answer that arrives after the view is gone has nothing to show.
        if (view == null) return
        view!!.findViewById<TextView>(R.id.texto).visibility = View.GONE
        view!!.findViewById<GridView>(R.id.grid).visibility = View.GONE
        try {
            val dbHelper = DataBaseHelper.getInstance()
            var dao: Dao<Pictures, Int> =
                CheckPointApplication.getDatabaseHelper()!!.getDao(Pictures :: class.java)

            val listPiictures = dbHelper.getPictureID(dao, despacho!!.id)

            if (listPiictures != null && listPiictures.size > 0) {

                view!!.findViewById<GridView>(R.id.grid).visibility = View.VISIBLE
                // The adapter is cleared and then replaced, so the grid is rebuilt from the list
                // just read.
                view!!.findViewById<GridView>(R.id.grid).adapter = null
                view!!.findViewById<GridView>(R.id.grid).adapter = GridAdapter(this!!.activity!!, listPiictures)
                // The 2 is the column count used below to turn the item count into rows.
                setGridViewHeightBasedOnChildren(view!!.findViewById<GridView>(R.id.grid), 2)

                view!!.findViewById<GridView>(R.id.grid).onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, i, l ->

                        val intent = Intent(this!!.activity, PreviewImagenActivity::class.java)
                        intent.putExtra("path_picture", "-1")
                        // A dispatch with estadoEnvio 0 passes status 1 to the preview; any other
                        // value passes 2.
                        if(despacho!!.estadoEnvio == 0)
                            intent.putExtra("extra_status", 1)
                        else
                            intent.putExtra("extra_status", 2)

                        intent.putExtra("id_despacho", despacho!!.id)
                        // Position i indexes the same list given to the adapter, so the extras
                        // match the tapped cell.
                        intent.putExtra("extra_comentario", "" + listPiictures.get(i).descripcion)
                        intent.putExtra("extra_id_picture", listPiictures.get(i).id)
                        startActivity(intent)
                    }

            } else {
                view!!.findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
            }
        }catch (e: Exception){
            Log.e("TAG_ERROR", e.toString())
            view!!.findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
        }
    }

    // Sizes the grid to the total height of its rows so it can sit inside a scrolling parent
    fun setGridViewHeightBasedOnChildren(gridView: GridView, columns: Int) {
        val adapter = gridView.adapter
        // With no adapter there is nothing to measure, and the height stays as it was.
        if (adapter == null) {
            return
        }
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(gridView.width, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = 0
        // Rows round up: 5 items in 2 columns give 5 / 2 = 2, plus one for the remainder, so 3
        // rows.
        var rows = adapter.count / columns
        var item: View? = null
        if (adapter.count % columns > 0) {
            rows++
        }
        for (i in 0 until rows) {
            // Measures adapter positions 0 to rows - 1, passing the previous view back as the
            // convert view, and adds each measured height as one row.
            item = adapter.getView(i, item, gridView)
            if (i == 0)
                item!!.layoutParams = ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            item!!.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += item!!.measuredHeight
        }
        val params = gridView.layoutParams
        // Adds one horizontal spacing plus one vertical spacing per row: 3 rows of 100 px with 8
        // px spacings give 300 + 8 + 24 = 332.
        params.height = (totalHeight + gridView.horizontalSpacing + gridView.verticalSpacing * (rows))
        gridView.layoutParams = params
        gridView.requestLayout()
    }
}
