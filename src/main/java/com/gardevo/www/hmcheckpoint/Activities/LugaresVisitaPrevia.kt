package com.gardevo.www.hmcheckpoint.Activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import com.gardevo.www.hmcheckpoint.Adapters.ItemLugaresClienteAdapter
import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.R


/**
 * The places of the ClienteVisitaPrevia that VisitaPrevia puts under "cliente". A row opens the
 * place on MapsActivity; the edit icon and the add button open FormActivity (tipo 3 and 2).
 */
class LugaresVisitaPrevia : BaseActivity() {

    var cliente: ClienteVisitaPrevia? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lugares_visita_previa_layout)
        cliente = intent.getSerializableExtra("cliente") as ClienteVisitaPrevia

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = cliente!!.nombre
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val rvLugares = findViewById<RecyclerView>(R.id.rvLugares)
        rvLugares.layoutManager = LinearLayoutManager(this)
        // The adapter gets this activity as its context, so its edit icon can call goForm.
        rvLugares.adapter = ItemLugaresClienteAdapter(this, cliente!!.ubicaciones) { item ->
            val intent = Intent(this, MapsActivity::class.java)
            intent.putExtra("punto", item)
            startActivity(intent)
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val intent = Intent(this, FormActivity::class.java)
            intent.putExtra("tipo",2)
            intent.putExtra("cliente",cliente!!.IdEntidad)
            startActivity(intent)
        }
    }

    // Edit form for one place: LugaresFragment reads the client id, tipo 3 and the place.
    fun goForm(punto: Ubicaciones){
        val intent = Intent(this, FormActivity::class.java)
        intent.putExtra("tipo",3)
        intent.putExtra("cliente",cliente!!.IdEntidad)
        intent.putExtra("punto",punto)
        startActivity(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
