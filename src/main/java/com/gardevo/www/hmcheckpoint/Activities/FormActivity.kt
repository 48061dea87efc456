package com.gardevo.www.hmcheckpoint.Activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText

import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import com.gardevo.www.hmcheckpoint.Fragments.CategoriasDialogFragment
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Service.VisitaPreviaService
import com.gardevo.www.hmlogistic.Fragmentos.LugaresFragment

/**
 * The extra "tipo" picks the form: 0 new client, 1 edit client (the ClienteVisitaPrevia under
 * "cliente"), 2 new place, 3 edit place. Places are handled by LugaresFragment, which reads
 * "cliente" (the client's IdEntidad), "tipo" and "punto" from this activity's intent.
 */
class FormActivity : BaseActivity() {

    var tipo = 0
    var cliente: ClienteVisitaPrevia? = null
    var prefs: SharedPreferences? = null

    private var etNombre: EditText? = null
    private var etIdentificacion: EditText? = null
    private var etIdentificacionFiscal: EditText? = null
    private var etCodigoInterno: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        tipo = intent.getIntExtra("tipo",0)

        if(tipo == 2 || tipo == 3){
            setContentView(R.layout.form_lugar_layout)
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar?.title = if (tipo == 3) "Editar Lugar" else "Nuevo Lugar"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportFragmentManager.beginTransaction().replace(R.id.contenedorFormulario, LugaresFragment()).commit()
            return
        }

        setContentView(R.layout.form_cliente_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = if (tipo == 1) "Editar Cliente" else "Nuevo Cliente"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        etNombre = findViewById(R.id.nombreClienteet)
        etIdentificacion = findViewById(R.id.identificacionet)
        etIdentificacionFiscal = findViewById(R.id.identificacionFiscalet)
        etCodigoInterno = findViewById(R.id.codigoInternoet)

        // Edit mode starts from the client's saved values.
        if(tipo == 1){
            cliente = intent.getSerializableExtra("cliente") as ClienteVisitaPrevia
            etNombre?.setText(cliente!!.nombre)
            etIdentificacion?.setText(cliente!!.Identificacion)
            etIdentificacionFiscal?.setText(cliente!!.IdentificacionFiscal)
            etCodigoInterno?.setText(cliente!!.CodigoInterno)
        }

        // The category dialog comes last; its confirm calls callNewEntidad, its cancel closes
        // this form.
        findViewById<Button>(R.id.ingresarBtn).setOnClickListener {
            CategoriasDialogFragment().show(fragmentManager, "CategoriasDialogFragment")
        }
    }

    /**
     * Sends the client with the category and subcategory that CategoriasDialogFragment has just
     * stored: tipo 1 edits the client from the intent, any other tipo creates one.
     */
    fun callNewEntidad(){
        val country_flag = prefs!!.getString("country", "EC")!!
        val usuario = prefs!!.getString("usuario", "")!!
        val clave = prefs!!.getString("clave", "")!!
        val categoria = prefs!!.getInt("CategoriaSelectedNew", 0)
        val subcategoria = prefs!!.getInt("SubCategoriaSelectedNew", 0)

        showLoadingOver()
        if(tipo == 1){
            VisitaPreviaService.editarCliente(this, country_flag, usuario, clave, cliente!!.IdEntidad.toString(), etNombre?.text.toString(), categoria, subcategoria,
                    etIdentificacion?.text.toString(), etIdentificacionFiscal?.text.toString(), etCodigoInterno?.text.toString()) { complete ->
                goVisitaPrevia(complete)
            }
        }else{
            VisitaPreviaService.ingresarCliente(this, country_flag, usuario, clave, etNombre?.text.toString(), categoria, subcategoria,
                    etIdentificacion?.text.toString(), etIdentificacionFiscal?.text.toString(), etCodigoInterno?.text.toString()) { complete ->
                goVisitaPrevia(complete)
            }
        }
    }

    /**
     * On success CLEAR_TOP returns to the existing VisitaPrevia, which reloads its clients on
     * resume. On error the form stays open with the message.
     */
    fun goVisitaPrevia(complete: VisitasFeed){
        runOnUiThread {
            dismissLoadingOver()
            if(complete.error == "true"){
                showMessage(complete.mensaje)
            }else{
                showToast(complete.mensaje)
                val intent = Intent(this, VisitaPrevia::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
