/*
 * Shows one dispatch's delivery details inside DetalleDespachoAsignadoActivity and runs the steps
 * that close it: pick a reason and sub-reason, write a comment, sign, then post everything to the
 * server. onActivityCreated hides the action buttons, and once the host activity holds a dispatch,
 * paint fills the labels, wires the buttons and fetches any stored signature. The finish button
 * opens finalizar, whose accept button leads to fimrarAction, then validateFirma, then
 * sendDespacho. The fields comentarioGeneral, motivoSelect and subMotivoSelect carry the dialog
 * choices between these steps. sendDespacho saves the dispatch locally with estadoEnvio 1 before
 * trying the network, and sets it to 2 only after the server answers with error "false".
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import com.jaredrummler.materialspinner.MaterialSpinner

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import studio.carbonylgroup.textfieldboxes.SimpleTextChangedWatcher
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes

/**
 * Fragment that calls addLyout to set its layout, showLoadingOver and dismissLoadingOver around
 * network work, and isConnected and showMessage for the send. The photo button and paint cast
 * activity to DetalleDespachoAsignadoActivity, so that is the host it works with.
 */
class EntregaFragment : BaseFragment() {

    /**
     * Dispatch being shown. It is copied from the host activity in onActivityCreated and later
     * changed and saved by sendDespacho. Most methods dereference it with !!, so they need paint
     * to have run first; attachPicture and attachPictureFull catch the resulting exception while
     * it is still null and only log it.
     */
    var despacho: Despachos? = null
    /**
     * Photos stored for this dispatch. They are filled by attachPicture or attachPictureFull and
     * read by sendDespacho to fill up to ten photo fields.
     */
    private var pictures: List<Pictures>? = null
    /**
     * First user returned by the local database, set by attachUser. sendDespacho reads its pais,
     * usuario and clave with !!, so it must be set by then.
     */
    private var usuario: Usuario? = null
    /**
     * Comment typed in the finish dialog. It is reset to empty each time finalizar opens and is
     * sent both as the dispatch's observacion and as the Observacion form field.
     */
    var comentarioGeneral: String = ""
    /**
     * Chosen sub-reason. finalizar starts it as an empty SubMotivos, so a reason with no
     * sub-reasons still has a non-null object whose id gets sent.
     */
    var subMotivoSelect: SubMotivos? = null
    /**
     * Chosen reason. finalizar sets it to a fresh Motivos and then to the first stored reason, so
     * it is non-null when the accept button and sendDespacho read it.
     */
    var motivoSelect: Motivos? = null

    /**
     * Sets the layout and loads the user first. It then hides and disables the photo, finish and
     * signature buttons; only a host DetalleDespachoAsignadoActivity that holds a dispatch leads
     * to paint, which shows and enables them again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addLyout(R.layout.entrega_layout)
        attachUser()
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.INVISIBLE
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.INVISIBLE
        view!!.findViewById<Button>(R.id.btnFirma).visibility = View.GONE
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).isEnabled = false
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).isEnabled = false
        if (activity is DetalleDespachoAsignadoActivity) {
            if ((activity as DetalleDespachoAsignadoActivity).despacho != null) {
                despacho = (activity as DetalleDespachoAsignadoActivity).despacho
                paint()
            }
        }
    }

    /**
     * Fills the detail labels from despacho and turns on the finish and photo buttons, then hides
     * them again when estadoEnvio is anything other than 0. Each label is set only when its field
     * is non-null, so null fields keep the layout's text. When firmaConformidad ends with the
     * lbl_extension string, the signature button appears, the text at that address is fetched on a
     * worker thread, and the button opens a dialog that shows it.
     */
    fun paint() {
        // Tints the camera icon white before it is shown.
        DrawableCompat.setTint(view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).drawable, ContextCompat.getColor(activity!!, R.color.White))
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).setOnClickListener {
            finalizar()
        }
        // Taking a photo is handed to the host activity's validate.
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).setOnClickListener {
            (activity as DetalleDespachoAsignadoActivity).validate()
        }
        // paint needs despacho set, which onActivityCreated checks before calling it; the block
        // runs on that dispatch.
        despacho!!.also { item ->
            item.nombreCliente?.also { text ->
                view!!.findViewById<TextView>(R.id.nomclienteTv).text = "$text"
            }
            item.direccion?.also { text ->
                view!!.findViewById<TextView>(R.id.descLugarTv).text = "$text"
            }
            item.fechaEmisionDocumento?.also { date ->
                view!!.findViewById<TextView>(R.id.valemitidoTv).text = "$date"
            }
            item.nroDocumento?.also { nro ->
                view!!.findViewById<TextView>(R.id.valpedidonroTv).text = "$nro"
            }
            item.estado?.also { text ->
                view!!.findViewById<TextView>(R.id.valStatusTv).text = "$text"
            }
            item.duracion?.also { text ->
                view!!.findViewById<TextView>(R.id.valduracionTv).text = "$text"
            }
            // Runs after the buttons were made visible, so only a dispatch still at 0 keeps them.
            // sendDespacho sets 1 before sending and 2 after success, and either value hides them
            // here.
            despacho?.also { des ->
                des.estadoEnvio?.also { est ->
                    if (est != 0) {
                        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.INVISIBLE
                        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.INVISIBLE
                    }
                }
            }
            despacho!!.also { det ->
                det.firmaConformidad?.also { firma ->
                    var firmaBase64 = ""
                    // An empty firma, or one not ending in the extension string, gets no signature
                    // button and no download. firmaBase64 is written by the worker thread and read
                    // on click, so a click before the download ends finds it unchanged.
                    if (firma.length > 0) {
                        if (firma.endsWith("${resources.getString(R.string.lbl_extension)}")) {
                            view!!.findViewById<Button>(R.id.btnFirma).visibility = View.VISIBLE
                            // Downloads the stored signature content in the background; the detail
                            // may close meanwhile, so the loading is touched only while the view is there.
                            val thread = Thread {
                                try {
                                    activity?.runOnUiThread {
                                        if (view != null) showLoadingOver()
                                    }
                                    // The stored firmaConformidad value itself is the address that
                                    // is opened.
                                    val url = "${despacho!!.firmaConformidad}"
                                    val conection = URL(url).openConnection()
                                    val sb = StringBuilder()
                                    // use closes the reader, and with it the stream, on success or error.
                                    BufferedReader(InputStreamReader(conection.getInputStream())).use { bis ->
                                        var line = bis.readLine()
                                        // Lines are appended with no separator, so any line breaks
                                        // in the answer are dropped from firmaBase64.
                                        while (line != null) {
                                            sb.append("$line")
                                            line = bis.readLine()
                                        }
                                    }

                                    // firmaBase64 is replaced only when at least one character was
                                    // read.
                                    if (sb.toString().length > 0) {
                                        firmaBase64 = sb.toString()
                                    }
                                    // An empty answer also ends the loading shown above.
                                    activity?.runOnUiThread {
                                        if (view != null) dismissLoadingOver()
                                    }
                                } catch (ex: IOException) {
                                    // A connection or read failure is only logged. The signature
                                    // button stays visible and the loading view is dismissed
                                    // below.
                                    Log.e("TAG_ERROR", "Error: ${ex.localizedMessage}")
                                    ex.printStackTrace()
                                    activity?.runOnUiThread {
                                        if (view != null) dismissLoadingOver()
                                    }
                                }
                            }

                            // The download starts before the click listener is set, so the
                            // listener reads firmaBase64 in whatever state the thread has reached.
                            thread.start()
                            // Each click builds a new dialog with its own inflated layout.
                            view!!.findViewById<Button>(R.id.btnFirma).setOnClickListener {
                                val dialogBuilder = AlertDialog.Builder(activity!!)
                                dialogBuilder.setIcon(activity!!.resources.getDrawable(R.drawable.icono))
                                dialogBuilder.setTitle("${activity!!.resources.getString(R.string.app_name)}")
                                val layerView = layoutInflater.inflate(R.layout.custom_alert_firma, null)
                                dialogBuilder.setView(layerView)
                                val alertDialog = dialogBuilder.create()
                                val imageFirma = layerView.findViewById<ImageView>(R.id.imageFirma)
                                val btnConfirm = layerView.findViewById<TextView>(R.id.aceptar)
                                try {

                                    // The text is decoded and shown only when it no longer ends
                                    // with the extension string; otherwise the dialog opens with
                                    // the image view as inflated. Invalid Base64 makes
                                    // Base64.decode throw IllegalArgumentException, which the
                                    // catch below only logs.
                                    if (!firmaBase64.endsWith("${resources.getString(R.string.lbl_extension)}")) {
                                        val imageBytes = Base64.decode(firmaBase64, Base64.DEFAULT)
                                        Glide.with(this@EntregaFragment).load(imageBytes).into(imageFirma)
                                    }
                                } catch (e: Exception) {
                                    Log.e("TAG_ERROR", "${e.toString()}")
                                }
                                btnConfirm.setOnClickListener {
                                    alertDialog.dismiss()
                                }
                                // Touching outside does not close the dialog; the aceptar label
                                // dismisses it.
                                alertDialog.setCanceledOnTouchOutside(false)
                                alertDialog.show()
                            }

                        }
                    }
                }
            }



        }


    }

    /**
     * Reads all users through the helper's DAO and keeps the first. An empty or null result leaves
     * usuario unchanged, and any exception is only logged. The query runs twice: once for the null
     * check and once for the value.
     */
    fun attachUser() {
        try {
            if (DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.getDatabaseHelper().getDao(Usuario::class.java)) != null) {
                val users = DataBaseHelper.getInstance().getUsuarios(CheckPointApplication.getDatabaseHelper().getDao(Usuario::class.java))
                if (users != null) {
                    if (users!!.size > 0) {
                        usuario = users[0]
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", "$e")
        }
    }

    /**
     * Opens the finish dialog. spinner1 lists every stored reason, spinner2 lists the sub-reasons
     * of the reason chosen in spinner1, and the text box updates comentarioGeneral on each change.
     * The first reason and its first sub-reason are preselected, so accepting without touching the
     * spinners still sends them. Accept closes the dialog and calls fimrarAction; cancel only
     * closes it.
     */
    fun finalizar() {
        // Fresh defaults each time the dialog opens, so choices from an earlier opening do not
        // carry over.
        comentarioGeneral = ""
        motivoSelect = Motivos()
        subMotivoSelect = SubMotivos()
        var motivos: List<Motivos>? = null
        var subMotivos: List<SubMotivos>? = null
        var items: ArrayList<String>? = null
        // When the query returns null, items stays null and spinner1 stays hidden, leaving
        // motivoSelect as an empty Motivos.
        if (DataBaseHelper.getInstance().getMotivos(CheckPointApplication.getInstance().getMotivoDao()!!) != null) {
            motivos = DataBaseHelper.getInstance().getMotivos(CheckPointApplication.getInstance().getMotivoDao()!!)
            items = ArrayList<String>()
            motivos!!.forEach { item ->
                items.add("${item.motivo}")
            }
        }
        val dialogBuilder = AlertDialog.Builder(activity!!)
        val layerView = layoutInflater.inflate(R.layout.custom_finalizar_layout, null)
        val spinner1 = layerView.findViewById<MaterialSpinner>(R.id.spinner1)
        val spinner2 = layerView.findViewById<MaterialSpinner>(R.id.spinner2)
        // spinner2 starts hidden and becomes visible only when the current reason has at least one
        // sub-reason.
        spinner2!!.visibility = View.GONE
        val textFieldBoxes = layerView.findViewById<TextFieldBoxes>(R.id.txtComentarios)
        textFieldBoxes.setSimpleTextChangeWatcher(object : SimpleTextChangedWatcher {
            override fun onTextChanged(theNewText: String, isError: Boolean) {
                comentarioGeneral = theNewText
            }

        })
        spinner1.visibility = View.GONE
        if (items != null && items.size > 0) {
            spinner1.visibility = View.VISIBLE
            spinner1.setItems(items)
            // Matches the first item spinner1 shows, since items was built from motivos in the
            // same order.
            motivoSelect = motivos!!.get(0)
            subMotivoSelect = SubMotivos()
            if (DataBaseHelper.getInstance().getSubMotivosByIdMotivo(CheckPointApplication.getInstance().getSubMotivosDao()!!, motivoSelect!!.getId()) != null) {
                subMotivos = DataBaseHelper.getInstance().getSubMotivosByIdMotivo(CheckPointApplication.getInstance().getSubMotivosDao()!!, motivoSelect!!.getId())
                val itemSubMotivos = ArrayList<String>()
                subMotivos!!.forEach { item ->
                    itemSubMotivos.add("${item.subMotivo}")
                }
                spinner2!!.visibility = View.GONE
                if (itemSubMotivos != null && itemSubMotivos.size > 0) {
                    spinner2!!.visibility = View.VISIBLE
                    spinner2!!.setItems(itemSubMotivos)
                    // A position in spinner2 is the same index in subMotivos, because both lists
                    // are built in the same order.
                    subMotivoSelect = subMotivos!!.get(0)
                    spinner2!!.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any?> {
                        override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                            // The listener reads the subMotivos variable at click time, not the
                            // list it had when the listener was set, so it follows the latest
                            // reason's sub-reasons.
                            if (subMotivos != null) {
                                subMotivoSelect = subMotivos!!.get(position)
                            }
                        }

                    })
                }
            }
            // Example: reasons A (id 3) and B (id 5). Opening preselects A and A's first
            // sub-reason. Choosing B at position 1 sets motivoSelect to B, resets subMotivoSelect
            // to an empty SubMotivos, and reloads spinner2 with B's sub-reasons and a new
            // listener, or hides spinner2 if B has none.
            spinner1.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any?> {
                override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                    if (motivos != null) {
                        motivoSelect = motivos!!.get(position)
                        // Reset first so that a reason without sub-reasons does not keep the
                        // previous reason's sub-reason.
                        subMotivoSelect = SubMotivos()
                        if (DataBaseHelper.getInstance().getSubMotivosByIdMotivo(CheckPointApplication.getInstance().getSubMotivosDao()!!, motivoSelect!!.getId()) != null) {
                            subMotivos = DataBaseHelper.getInstance().getSubMotivosByIdMotivo(CheckPointApplication.getInstance().getSubMotivosDao()!!, motivoSelect!!.getId())
                            val itemSubMotivos = ArrayList<String>()
                            subMotivos!!.forEach { item ->
                                itemSubMotivos.add("${item.subMotivo}")
                            }
                            spinner2!!.visibility = View.GONE
                            if (itemSubMotivos != null && itemSubMotivos.size > 0) {
                                spinner2!!.visibility = View.VISIBLE
                                spinner2!!.setItems(itemSubMotivos)
                                subMotivoSelect = subMotivos!!.get(0)
                                spinner2!!.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any?> {
                                    override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                                        if (subMotivos != null) {
                                            subMotivoSelect = subMotivos!!.get(position)
                                        }
                                    }

                                })
                            }
                        }
                    }
                }

            })
        }
        dialogBuilder.setView(layerView)
        // motivoSelect is non-null here because finalizar assigned it before building the dialog.
        dialogBuilder.setPositiveButton("${getString(R.string.lbl_aceptar)}") { dialog, _ ->
            dialog.dismiss()
            Log.e("TAG_ERROR", "comentario general: $comentarioGeneral motivo: ${motivoSelect!!.motivo}")
            fimrarAction()
        }
        dialogBuilder.setNegativeButton("${getString(R.string.lbl_cancelar)}") { dialog, _ ->
            dialog.dismiss()


        }
        val alertDialog = dialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Re-reads the stored photos each time the fragment resumes, so photos added while it was
     * paused update the photo button.
     */
    override fun onResume() {
        super.onResume()
        attachPicture()
    }

    /**
     * Loads the dispatch's photos with getPictureShort and hides the photo button when exactly ten
     * are stored, showing it for any other count. It then hides both buttons again if estadoEnvio
     * is not 0. Any exception, including a null despacho before paint has run, is logged and
     * ignored.
     */
    fun attachPicture() {
        try {
            if (DataBaseHelper.getInstance().getPictureShort(CheckPointApplication.getDatabaseHelper().getDao(Pictures::class.java), despacho!!.id) != null) {
                pictures = DataBaseHelper.getInstance().getPictureShort(CheckPointApplication.getDatabaseHelper().getDao(Pictures::class.java), despacho!!.id)
                if (pictures != null) {
                    // Ten is also the number of photo slots sendDespacho can post.
                    if (pictures!!.size == 10) {
                        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.GONE
                    } else {
                        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.VISIBLE
                    }
                }
            }
            // This check runs after the count check, so a dispatch at estadoEnvio 1 or 2 keeps
            // both buttons hidden even with fewer than ten photos.
            if (despacho != null) {
                despacho!!.also { des ->
                    des.estadoEnvio?.also { est ->
                        if (est != 0) {
                            view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.INVISIBLE
                            view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", "$e")
        }
    }

    /**
     * Same steps as attachPicture, but loads through getPictureID. sendDespacho calls it just
     * before building the form, so pictures then holds the list whose getBase64 and getDescripcion
     * values are posted.
     */
    fun attachPictureFull() {
        try {
            if (DataBaseHelper.getInstance().getPictureID(CheckPointApplication.getDatabaseHelper().getDao(Pictures::class.java), despacho!!.id) != null) {
                pictures = DataBaseHelper.getInstance().getPictureID(CheckPointApplication.getDatabaseHelper().getDao(Pictures::class.java), despacho!!.id)
                if (pictures != null) {
                    if (pictures!!.size == 10) {
                        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.GONE
                    } else {
                        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.VISIBLE
                    }
                }
            }
            if (despacho != null) {
                despacho!!.also { des ->
                    des.estadoEnvio?.also { est ->
                        if (est != 0) {
                            view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.INVISIBLE
                            view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", "$e")
        }
    }

    /**
     * Stamps the dispatch with estadoEnvio 1 plus the dialog's comment, reason, sub-reason and
     * signature, and saves it. It then hides the action buttons and the activity's global refresh
     * button and sets both reload flags in CheckPointApplication. Without a connection it stops
     * there with the pending-send message. Otherwise it posts a multipart form to Registrar, and
     * on error "false" it saves estadoEnvio 2 and finishes the activity after the user confirms;
     * other outcomes show a message while the activity is attached.
     */
    fun sendDespacho(firma: String) {
        if (despacho != null) {
            despacho!!.run {
                estadoEnvio = 1
                observacion = "$comentarioGeneral"
                idMotivo = motivoSelect!!.getId()
                // The empty SubMotivos set by finalizar is non-null, so its getIdSubMotivo is
                // stored; 0 is used only when subMotivoSelect is null.
                idSubMotivos = if (subMotivoSelect != null) {
                    subMotivoSelect!!.getIdSubMotivo()
                    subMotivoSelect!!.getIdSubMotivo()

                } else {
                    0
                }
                this.firma = firma
            }
            // Saved before any network attempt, so an offline or failed send still keeps the
            // dispatch with its data at estadoEnvio 1.
            DataBaseHelper.getInstance().updateDespacho(despacho!!, CheckPointApplication.getDatabaseHelper().getDao(Despachos::class.java))
        }
        view!!.findViewById<ImageButton>(R.id.terminarImgBtn).visibility = View.INVISIBLE
        view!!.findViewById<ImageButton>(R.id.tomarFotoImgBtn).visibility = View.INVISIBLE
        activity!!.run {
            findViewById<ImageButton>(R.id.refresh_global).visibility
            findViewById<ImageButton>(R.id.refresh_global).visibility = View.GONE
        }
        CheckPointApplication.isReloadRealizados = true
        CheckPointApplication.isReload = true
        // The loading view shown here is dismissed on each return path that follows: offline just
        // below, or from a callback on failure, a non-200 status, unparseable JSON or a final
        // answer, or from the catch.
        showLoadingOver()
        if (!isConnected()) {
            dismissLoadingOver()
            showMessage("${activity!!.resources.getString(R.string.lbl_pendiente_envio)}")
            return
        }
        // Reloads pictures after the offline return, so only a real send runs this query.
        attachPictureFull()
        // Server base URL depends on the user's country
        val url = if (usuario!!.pais == 1) {
            "http://pe.app.example:8080/service/v1/"
        } else {
            "http://app.example:8080/service/v1/"
        }

        // Ten fixed slots: photo i goes to field foto(i+1) and its description to
        // comentarioFoto(i+1). Slots past the list size stay empty, and photos beyond the tenth
        // are not sent. Example: three photos fill foto1 to foto3 and leave foto4 to foto10 empty.
        val fotoList = Array(10) { "" }
        val comentariosFoto = Array(10) { "" }
        if (pictures != null) {
            pictures.also { foto ->
                foto?.also { fotos ->
                    if (fotos.size > 0) {
                        // The string template turns a null getBase64 or getDescripcion into the
                        // text "null".
                        fotoList[0] = "${fotos[0].getBase64()}"
                        comentariosFoto[0] = "${fotos[0].getDescripcion()}"
                    } else {
                        fotoList[0] = ""
                        comentariosFoto[0] = ""
                    }
                    if (fotos.size > 1) {
                        fotoList[1] = "${fotos[1].getBase64()}"
                        comentariosFoto[1] = "${fotos[1].getDescripcion()}"
                    } else {
                        fotoList[1] = ""
                        comentariosFoto[1] = ""
                    }
                    if (fotos.size > 2) {
                        fotoList[2] = "${fotos[2].getBase64()}"
                        comentariosFoto[2] = "${fotos[2].getDescripcion()}"
                    } else {
                        fotoList[2] = ""
                        comentariosFoto[2] = ""
                    }
                    if (fotos.size > 3) {
                        fotoList[3] = "${fotos[3].getBase64()}"
                        comentariosFoto[3] = "${fotos[3].getDescripcion()}"
                    } else {
                        fotoList[3] = ""
                        comentariosFoto[3] = ""
                    }
                    if (fotos.size > 4) {
                        fotoList[4] = "${fotos[4].getBase64()}"
                        comentariosFoto[4] = "${fotos[4].getDescripcion()}"
                    } else {
                        fotoList[4] = ""
                        comentariosFoto[4] = ""
                    }

                    if (fotos.size > 5) {
                        fotoList[5] = "${fotos[5].getBase64()}"
                        comentariosFoto[5] = "${fotos[5].getDescripcion()}"
                    } else {
                        fotoList[5] = ""
                        comentariosFoto[5] = ""
                    }

                    if (fotos.size > 6) {
                        fotoList[6] = "${fotos[6].getBase64()}"
                        comentariosFoto[6] = "${fotos[6].getDescripcion()}"
                    } else {
                        fotoList[6] = ""
                        comentariosFoto[6] = ""
                    }

                    if (fotos.size > 7) {
                        fotoList[7] = "${fotos[7].getBase64()}"
                        comentariosFoto[7] = "${fotos[7].getDescripcion()}"
                    } else {
                        fotoList[7] = ""
                        comentariosFoto[7] = ""
                    }
                    if (fotos.size > 8) {
                        fotoList[8] = "${fotos[8].getBase64()}"
                        comentariosFoto[8] = "${fotos[8].getDescripcion()}"
                    } else {
                        fotoList[8] = ""
                        comentariosFoto[8] = ""
                    }

                    if (fotos.size > 9) {
                        fotoList[9] = "${fotos[9].getBase64()}"
                        comentariosFoto[9] = "${fotos[9].getDescripcion()}"
                    } else {
                        fotoList[9] = ""
                        comentariosFoto[9] = ""
                    }

                }
            }
        }
        // Same rule as idSubMotivos above: the sub-reason id as text, or empty when
        // subMotivoSelect is null.
        val subMotivo: String = if (subMotivoSelect != null) {
            subMotivoSelect!!.getIdSubMotivo()
            "${subMotivoSelect!!.getIdSubMotivo()}"

        } else {
            ""
        }
        // One multipart request carries the dispatch id and sequence, the comment, the ten photo
        // slots, the user's usuario and clave, the reason and sub-reason ids, and the Base64 JPEG
        // signature.
        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("idDespacho", "${despacho!!.idDespacho}")
                .addFormDataPart("Observacion", "$comentarioGeneral")
                .addFormDataPart("foto1", "${fotoList[0]}")
                .addFormDataPart("comentarioFoto1", "${comentariosFoto[0]}")
                .addFormDataPart("foto2", "${fotoList[1]}")
                .addFormDataPart("comentarioFoto2", "${comentariosFoto[1]}")
                .addFormDataPart("foto3", "${fotoList[2]}")
                .addFormDataPart("comentarioFoto3", "${comentariosFoto[2]}")
                .addFormDataPart("foto4", "${fotoList[3]}")
                .addFormDataPart("comentarioFoto4", "${comentariosFoto[3]}")
                .addFormDataPart("foto5", "${fotoList[4]}")
                .addFormDataPart("comentarioFoto5", "${comentariosFoto[4]}")
                .addFormDataPart("foto6", "${fotoList[5]}")
                .addFormDataPart("comentarioFoto6", "${comentariosFoto[5]}")
                .addFormDataPart("foto7", "${fotoList[6]}")
                .addFormDataPart("comentarioFoto7", "${comentariosFoto[6]}")
                .addFormDataPart("foto8", "${fotoList[7]}")
                .addFormDataPart("comentarioFoto8", "${comentariosFoto[7]}")
                .addFormDataPart("foto9", "${fotoList[8]}")
                .addFormDataPart("comentarioFoto9", "${comentariosFoto[8]}")
                .addFormDataPart("foto10", "${fotoList[9]}")
                .addFormDataPart("comentarioFoto10", "${comentariosFoto[9]}")
                .addFormDataPart("usuario", usuario!!.usuario)
                .addFormDataPart("clave", usuario!!.clave)
                .addFormDataPart("Motivo", "${motivoSelect!!.getId()}")
                .addFormDataPart("secuencia", "${despacho!!.secuencial}")
                .addFormDataPart("firma", "$firma")
                .addFormDataPart("SubMotivo", "$subMotivo")
                .build()

        // The endpoint is the base URL chosen by usuario.pais with Registrar appended.
        val request = Request.Builder()
                .url("$url" + "Registrar")
                .post(body)
                .build()
        try {
            // A new client for each send, with 80-second connect, write and read timeouts.
            val okclien = OkHttpClient.Builder()
                    .connectTimeout(80, TimeUnit.SECONDS)
                    .writeTimeout(80, TimeUnit.SECONDS)
                    .readTimeout(80, TimeUnit.SECONDS)
                    .build()
            // enqueue runs the call on OkHttp's own threads, so both callbacks switch to the UI
            // thread before touching views.
            okclien.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread {
                        dismissLoadingOver()
                        showMessage("${activity!!.resources.getString(R.string.lbl_pendiente_envio)}")
                    }

                }

                override fun onResponse(call: Call?, response: Response?) {
                    // A response body can be read only once, so it is kept in resp for printing
                    // and parsing.
                    val resp = response?.body()?.string()
                    println("${resp}")
                    // Any status other than 200 shows the HTTP status message and leaves
                    // estadoEnvio at 1.
                    if (response!!.code() != 200) {
                        activity?.runOnUiThread {
                            dismissLoadingOver()
                            showMessage("Se ha generado la siguiente excepción: ${response.message()}")
                        }
                        return
                    }
                    val gson = GsonBuilder().create()
                    // A body that is not JSON is handled as a failed send; an empty one gives null.
                    val terminado = try { gson.fromJson<ResponseEntregaTerminada>(resp, ResponseEntregaTerminada::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                    activity?.runOnUiThread {
                        dismissLoadingOver()
                        // Success needs getError to return exactly the text false. A null answer
                        // or any other value takes the else branch.
                        if (terminado?.getError().equals("false")) {
                            if (despacho != null) {
                                despacho!!.run {
                                    estadoEnvio = 2
                                }
                                DataBaseHelper.getInstance().updateDespacho(despacho!!, CheckPointApplication.getDatabaseHelper().getDao(Despachos::class.java))
                            }
                            var mensaje = "${activity!!.resources.getString(R.string.lbl_envio_correctamente)}"
                            if (terminado != null) {
                                if (terminado.getMensaje() != null) {
                                    mensaje = "${terminado.getMensaje()}"
                                }
                            }
                            // The activity finishes only when the user presses accept, after the
                            // reload flags are set again.
                            AlertDialog.Builder(activity!!)
                                    .setTitle("${activity!!.resources.getString(R.string.app_name)}")
                                    .setMessage("$mensaje")
                                    .setPositiveButton(R.string.lbl_aceptar) { dialog, which ->
                                        CheckPointApplication.isReload = true
                                        CheckPointApplication.isReloadRealizados = true
                                        activity!!.finish()
                                    }.setIcon(activity!!.resources.getDrawable(R.drawable.icono))
                                    .show()
                            return@runOnUiThread
                        } else {
                            // With a parsed answer, the server's message is shown when present,
                            // and otherwise the pending-send message.
                            terminado?.also { term ->
                                if (term.getMensaje() != null) {
                                    showMessage("${term.getMensaje()}")
                                    return@runOnUiThread
                                } else {
                                    showMessage("${activity!!.resources.getString(R.string.lbl_pendiente_envio)}")
                                    return@runOnUiThread
                                }
                            }
                            // Reached only with a null answer, because a non-null terminado
                            // already returned in the block above.
                            if (terminado == null) {
                                showMessage("${activity!!.resources.getString(R.string.lbl_pendiente_envio)}")
                            }
                        }
                    }
                }

            })
        } catch (e: Exception) {
            // Catches errors while building the client or queuing the call. Exceptions thrown
            // inside the callbacks happen later on another thread and are not caught here.
            activity?.run {
                runOnUiThread {
                    dismissLoadingOver()
                    showMessage("${activity!!.resources.getString(R.string.lbl_pendiente_envio)}")
                }
            }
        }
    }

    /**
     * Opens the signature pad dialog. The clear label wipes the pad, and the save label passes the
     * pad to validateFirma and then closes this dialog. Touching outside the dialog does not close
     * it.
     */
    fun fimrarAction() {
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setIcon(activity!!.resources.getDrawable(R.drawable.icono))
        dialogBuilder.setTitle("${activity!!.resources.getString(R.string.app_name)}")
        val layerView = layoutInflater.inflate(R.layout.signature_layout, null)
        dialogBuilder.setView(layerView)
        val alertDialog = dialogBuilder.create()
        val signature = layerView.findViewById<SignaturePad>(R.id.signature_pad)
        val lblLimpiar = layerView.findViewById<TextView>(R.id.lblLimpiar)
        val lblGrabar = layerView.findViewById<TextView>(R.id.lblGrabar)
        lblLimpiar.setOnClickListener {
            signature?.run {
                clear()
            }
        }
        lblGrabar.setOnClickListener {
            if (alertDialog != null) {
                validateFirma(signature)
                alertDialog.dismiss()
            }

        }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

    }

    /**
     * An empty pad shows a prompt whose accept button reopens the signature dialog. A drawn pad is
     * turned into a Base64 JPEG string and passed to sendDespacho.
     */
    fun validateFirma(signature: SignaturePad) {
        if (signature.isEmpty) {
            val dialogBuilder = AlertDialog.Builder(activity!!)
            dialogBuilder.setTitle("${activity!!.resources.getString(R.string.app_name)}")
            dialogBuilder.setIcon(activity!!.resources.getDrawable(R.drawable.icono))
            dialogBuilder.setMessage("Por favor, ingrese su firma de conformidad para poder continuar!!")
            dialogBuilder.setPositiveButton("${activity!!.resources.getString(R.string.lbl_aceptar)}") { dialog, which ->
                fimrarAction()
            }
            dialogBuilder.show()
        } else {
            // signatureBitmap gives the pad's drawing as a bitmap. It is encoded twice: once for
            // the log line and once for sending.
            val bmpOut: Bitmap = signature.signatureBitmap
            Log.e("TAG_ERROR", "firma: ${BitMapToString(bmpOut)}")
            sendDespacho("${BitMapToString(bmpOut)}")

        }
    }

    /**
     * Compresses at JPEG quality 100 and returns the bytes as Base64 with DEFAULT flags, which
     * wrap the output into lines of 76 characters.
     */
    fun BitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }
}
