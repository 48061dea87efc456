/*
 * Shows a photo preview for one Pictures record and, depending on an integer status passed in the
 * launching intent, lets the user add it, edit its comment, or only view it. onCreate copies the
 * intent extras into the fields and, when the path is "-1", replaces it with the base64 text
 * stored in the database; paint then loads the image and sets which controls show. A text watcher
 * keeps comentario in step with the comment box, and the add and update actions read it when they
 * save. onCreate sets CheckPointApplication.ok to false, and each of the add, update and delete
 * actions sets it to true just before finish().
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.github.siyamed.shapeimageview.RoundedImageView
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao

import java.io.ByteArrayOutputStream

import studio.carbonylgroup.textfieldboxes.ExtendedEditText
import studio.carbonylgroup.textfieldboxes.SimpleTextChangedWatcher
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes

class PreviewImagenActivity : BaseActivity() {
    /**
     * Copied into Pictures.idDespacho when agregarAction builds a new record; defaults to 0 when
     * the extra is absent.
     */
    private  var  idDespacho:Int = 0
    var idPicture:Int = 0
    /**
     * Picks the mode in paint: 0 loads path as a file and shows the add button, 1 decodes path as
     * base64 with an editable comment, 2 decodes it with the comment disabled; any other value
     * leaves the layout as inflated.
     */
    private var status = 0
    /**
     * Holds a file path in status 0 but base64 image text in statuses 1 and 2, so the same field
     * is read two ways by paint and getFileToByte.
     */
    private var path ="";
    /**
     * Starts from the extra_comentario extra and is then overwritten by the text watcher on every
     * edit, so the saved description is whatever the box holds when a button is tapped.
     */
    private var comentario = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLyout(R.layout.preview_image_layout)
        if(supportActionBar != null){
            supportActionBar!!.hide()
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        if(supportActionBar != null){
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Cleared first, so the flag stays false unless an add, update or delete succeeds before
        // this screen closes.
        CheckPointApplication.ok = false
        val refresh_global = findViewById<View>(R.id.refresh_global) as ImageButton
        refresh_global.visibility = View.GONE
        val filter_global = findViewById<View>(R.id.filter_global) as ImageButton
        filter_global.visibility = View.GONE
        val linear = findViewById<View>(R.id.linear) as LinearLayout
        linear.visibility = View.GONE
        // All extras are read, and paint is called, only when path_picture is present; without it,
        // status stays 0, but paint never runs and the layout keeps its defaults.
        if(intent.getStringExtra("path_picture") != null){
            if(intent.getStringExtra("path_picture") != null){
                path = intent.getStringExtra("path_picture")!!
            }
            idDespacho = intent.getIntExtra("id_despacho",0)
            status = intent.getIntExtra("extra_status",0)
            if(intent.getStringExtra("extra_comentario") != null){
                comentario = intent.getStringExtra("extra_comentario")!!
            }

            intent.getIntExtra("extra_id_picture",0)
            idPicture = intent.getIntExtra("extra_id_picture",0)
            // "-1" means the picture is already stored and is loaded from the database
            if(path.equals("-1")){
                // The first element of the returned list supplies the stored base64; if the list
                // is null or empty, path stays "-1". The replacement is base64, which statuses 1
                // and 2 decode.
                if(DataBaseHelper.getInstance().getPictureIDPcture(CheckPointApplication.databaseHelper.getDao(Pictures::class.java),idPicture) != null){
                    val pictureIDPcture = DataBaseHelper.getInstance().getPictureIDPcture(CheckPointApplication.databaseHelper.getDao(Pictures::class.java),idPicture)!!
                    if(pictureIDPcture.size > 0){
                        path = pictureIDPcture[0].base64
                    }
                }
            }



            paint()
        }

        val txt_field_boxes_observaciones = findViewById<View>(R.id.text_field_boxes) as TextFieldBoxes
        // Registered after paint has already placed the stored comment in the box.
        txt_field_boxes_observaciones.setSimpleTextChangeWatcher(object : SimpleTextChangedWatcher {
            override fun onTextChanged(theNewText: String, isError: Boolean) {
                comentario = theNewText
            }
        })

    }

    /**
     * Does not read the database; it relies on onCreate having set status, path and comentario
     * first.
     */
    fun paint(){
        when (status) {

            0 -> {
                try{
                    // No load is attempted when path ends with the lbl_extension string resource;
                    // the controls below are still configured.
                    if(!path.endsWith(resources.getString(R.string.lbl_extension))){
                        Glide.with(this).load(path).into(findViewById<View>(R.id.imagen) as RoundedImageView)
                    }
                }catch (ex:Exception){
                    // A failed image load is only logged, so the screen still opens with its
                    // controls set.
                    Log.e("TAG_ERROR","" + ex.toString())
                }

                // In add mode, the linear group is hidden, the add button is shown, and the
                // comment box is editable.
                val linear = findViewById<View>(R.id.linear) as LinearLayout
                linear.visibility = View.GONE
                val btn_agregar = findViewById<View>(R.id.btn_agregar) as Button
                btn_agregar.visibility = View.VISIBLE
                val txt_field_boxes_observaciones = findViewById<View>(R.id.text_field_boxes) as TextFieldBoxes
                txt_field_boxes_observaciones.isEnabled = true
            }
            1 -> {
                try{
                    if(!path.endsWith(resources.getString(R.string.lbl_extension))){
                        // Base64.DEFAULT matches the flag used by getFileToByte when the text was
                        // produced; Glide then loads the raw bytes.
                        val decodedString = Base64.decode(path, Base64.DEFAULT)
                        Glide.with(this)
                            .load(decodedString) // or URI/path
                            .into(findViewById<View>(R.id.imagen) as RoundedImageView)
                    }
                }catch (ex:Exception){
                    Log.e("TAG_ERROR","" + ex.toString())
                }
                // In edit mode, the add button is hidden, the linear group is shown, and the
                // stored comment is put back into the box.
                val linear = findViewById<View>(R.id.linear) as LinearLayout
                linear.visibility = View.VISIBLE
                val btn_agregar = findViewById<View>(R.id.btn_agregar) as Button
                btn_agregar.visibility = View.GONE
                val txt_field_boxes_observaciones = findViewById<View>(R.id.text_field_boxes) as TextFieldBoxes
                txt_field_boxes_observaciones.isEnabled = true
                val et = findViewById<View>(R.id.extended_edit_text) as ExtendedEditText
                val editable = Editable.Factory.getInstance().newEditable(comentario)
                et.text = editable
            }
            // Read-only mode: both the linear group and the add button are hidden and the comment
            // box is disabled, though the comment is still shown.
            2 -> {
                try{
                    if(!path.endsWith(resources.getString(R.string.lbl_extension))){
                        val decodedString = Base64.decode(path, Base64.DEFAULT)
                        Glide.with(this)
                            .load(decodedString) // or URI/path
                            .into(findViewById<View>(R.id.imagen) as RoundedImageView)
                    }
                }catch (ex:Exception){
                    Log.e("TAG_ERROR","" + ex.toString())
                }
                val linear = findViewById<View>(R.id.linear) as LinearLayout
                linear.visibility = View.GONE
                val btn_agregar = findViewById<View>(R.id.btn_agregar) as Button
                btn_agregar.visibility = View.GONE
                val txt_field_boxes_observaciones = findViewById<View>(R.id.text_field_boxes) as TextFieldBoxes
                txt_field_boxes_observaciones.isEnabled = false
                val et = findViewById<View>(R.id.extended_edit_text) as ExtendedEditText
                val editable = Editable.Factory.getInstance().newEditable(comentario)
                et.text = editable
            }
        }
    }

    /**
     * Turns the file at path into compressed base64 and saves it as a new Pictures row with the
     * current comment. The button is disabled at once to block repeat taps and is enabled again
     * only on the failure paths, since success closes the screen.
     */
    fun agregarAction(v: View) {
        try {
            v.isEnabled = false
            val str64 = getFileToByte(path)
            if(str64 != null){
                val pictures = Pictures()
                pictures.idDespacho = idDespacho
                pictures.base64 = str64
                pictures.descripcion = comentario
                val daos = CheckPointApplication.databaseHelper.getDao(Pictures::class.java)
                // The DAO is cast to the generic type that savePicture takes.
                DataBaseHelper.getInstance().savePicture(pictures, daos as Dao<Pictures, Int>)
                CheckPointApplication.ok = true
                finish()
            }else{
                showMessage(getString(R.string.error_guardar_image))
                v.isEnabled = true
            }
        }catch (ex:Exception){
            Log.e("TAG_ERROR",ex.toString())
            v.isEnabled = true
            showMessage(getString(R.string.error_guardar_image))
        }
    }

    /**
     * Looks up the stored picture by idPicture and changes only its descripcion to the current
     * comment; the image data is not touched. A null lookup shows the update error and enables the
     * button again.
     */
    fun actualizarAction(v: View) {
        try {
            v.isEnabled = false
            if(attachPicture(idPicture) != null){
                val pictureActual = attachPicture(idPicture)
                pictureActual!!.descripcion = comentario
                DataBaseHelper.getInstance().updatePicture(pictureActual,CheckPointApplication.databaseHelper.getDao(Pictures::class.java))
                CheckPointApplication.ok = true
                finish()
            }else{
                showMessage(getString(R.string.error_actualizar_image))
                v.isEnabled = true
            }
        }catch (ex:Exception){
            Log.e("TAG_ERROR",ex.toString())
            v.isEnabled = true
            showMessage(getString(R.string.error_actualizar_image))
        }
    }
    /**
     * Deletes only after the user picks the positive button in a confirmation dialog.
     */
    fun removerAction(v: View) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(getString(R.string.lbl_confirmar))
        builder.setMessage(getString(R.string.lbl_confirmar_borrar_foto))
        builder.setPositiveButton(getString(R.string.lbl_si)) { dialog, which ->
            // Delete the picture once the user confirms
            dialog.dismiss()
            // Dialog button callbacks already run on the main thread, so this block runs
            // immediately.
            runOnUiThread {
                try {
                    v.isEnabled = false
                    DataBaseHelper.getInstance().deletePictureID(idPicture,CheckPointApplication.databaseHelper.getDao(Pictures::class.java))
                    CheckPointApplication.ok = true
                    finish()

                }catch (ex:Exception){
                    Log.e("TAG_ERROR",ex.toString())
                    v.isEnabled = true
                    showMessage(getString(R.string.error_eliminar_image))
                }
            }
        }
        // Display a negative button on alert dialog
        builder.setNegativeButton(getString(R.string.lbl_no)){dialog,which ->
            dialog.dismiss()
        }

        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on interface
        dialog.show()
    }

    /**
     * Returns base64 text of the image at filePath after fixing its EXIF rotation, or null if any
     * step throws. If the file cannot be decoded, bitmap is null, the !! below throws, and the
     * catch returns null. For example, ORIENTATION_ROTATE_90 goes to rotateImage(bitmap, 90),
     * while flipped, transposed or undefined orientations keep the bitmap as it is.
     */
    fun getFileToByte(filePath:String):String?{
        var encodedString: String? = null
        try{

            val bitmap = BitmapFactory.decodeFile(filePath)
            val ei = ExifInterface(filePath)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

            var rotatedBitmap: Bitmap? = null
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = TransformationUtils.rotateImage(bitmap, 90)

                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = TransformationUtils.rotateImage(bitmap, 180)

                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = TransformationUtils.rotateImage(bitmap, 270)

                ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap = bitmap
                else -> rotatedBitmap = bitmap
            }

            val baos = ByteArrayOutputStream()
            // JPEG quality 10 out of 100 trades heavy loss for a short stored string.
            rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG,10,baos)
            val b = baos.toByteArray()
            // Base64.DEFAULT inserts line breaks into the output; paint decodes it with the same
            // flag.
            encodedString = Base64.encodeToString(b, Base64.DEFAULT)
            return encodedString
        }catch (ex:Exception){
            Log.e("TAG_ERROR",ex.toString())
            showMessage(getString(R.string.error_guardar_image))
        }
        return  encodedString
    }

    /**
     * The Up arrow behaves like Back and saves nothing, so ok keeps the false set in onCreate.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns the first match from getPictureIdentifer, or null when the query returns null,
     * returns an empty list, or throws (the exception is only logged).
     */
    fun attachPicture(id:Int): Pictures? {
        var picture: Pictures? = null
        try {
            val list:List<Pictures>? = if (DataBaseHelper.getInstance().getPictureIdentifer(CheckPointApplication.databaseHelper.getDao(Pictures::class.java), id) != null) DataBaseHelper.getInstance().getPictureIdentifer(CheckPointApplication.databaseHelper.getDao(Pictures::class.java), id) else null
            if (list != null && list.size > 0) {
                picture = list[0]
            }
        }catch (ex:Exception){
            Log.e("TAG_ERROR",ex.toString())
        }
        return picture
    }


}
