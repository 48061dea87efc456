/*
 * Supervisor home that the splash opens for category 3 users, showing ResumenCumplimientoFragment
 * in R.id.container with a logout menu action. onCreate assigns the shared top-level prefs and
 * editor, sets up an untitled toolbar, then places the fragment. Logout follows the same
 * confirm-then-clear sequence as SupervisorMain, but empties fifteen tables. It also clears the
 * preferences, sets first and ok to false, and opens login.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.Fragments.ResumenCumplimientoFragment
import com.gardevo.www.hmcheckpoint.R

class SupervisorMainNewVersion : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_main_new_version)
        // Overwrites the same file-level vars that SupervisorMain uses; cerrarSesion reads the
        // editor from there.
        prefs = getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        editor = prefs!!.edit()
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // replace runs on every onCreate, so after a recreation the restored fragment is swapped
        // for a new instance; the tag lets it be found with findFragmentByTag.
        supportFragmentManager.beginTransaction().replace(R.id.container, ResumenCumplimientoFragment(), "ResumenCumplimientoFragment").commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_supervisor, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_off -> {
                cerrarSesion()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun cerrarSesion() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmar cierre de la sesión")
        builder.setMessage("Estas seguro de cerrar la sesión ?")
        // Order inside this handler: preferences first, then tables, then flags, then navigation.
        // Login therefore starts with an empty state.
        builder.setPositiveButton("Si") { _: DialogInterface, _: Int ->

            editor?.clear()
            // commit blocks until the preferences are written to disk, unlike apply.
            editor?.commit()

            CheckPointApplication.databaseHelper.cleanCountry()
            CheckPointApplication.databaseHelper.cleanDespachos()
            CheckPointApplication.databaseHelper.cleanDetallePedido()
            CheckPointApplication.databaseHelper.cleanMotivos()
            // Emptying the user table makes the splash route to login on the next launch.
            CheckPointApplication.databaseHelper.cleanUser()
            CheckPointApplication.databaseHelper.cleanPicture()
            CheckPointApplication.databaseHelper.cleanClientes()
            CheckPointApplication.databaseHelper.cleanUbicaciones()
            CheckPointApplication.databaseHelper.cleanDespachosRealizados()
            CheckPointApplication.databaseHelper.cleanRegistroCumplimiento()
            CheckPointApplication.databaseHelper.cleanTotale()
            CheckPointApplication.databaseHelper.cleanSubMotivos()
            // Along with the twelve calls above, these three detail tables bring the total to
            // fifteen.
            CheckPointApplication.databaseHelper.cleanDetallePlanificados()
            CheckPointApplication.databaseHelper.cleanDetalleReal()
            CheckPointApplication.databaseHelper.cleanDetalleNoPlanificado()

            // first is the flag goHome sets to true; both flags are reset before login.
            CheckPointApplication.first = false
            CheckPointApplication.ok = false


            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing this screen keeps back from returning to the cleared supervisor session.
            finish()
        }
        builder.setNegativeButton("No") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()

        }

        val dialog: AlertDialog = builder.create()

        // The buttons are colored only once shown, because getButton returns them only after the
        // dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        }

        dialog.show()

    }
}
