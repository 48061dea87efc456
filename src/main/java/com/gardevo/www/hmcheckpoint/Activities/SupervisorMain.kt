/*
 * Supervisor screen with a tabbed pager of fragments and a logout menu action. onCreate stores the
 * shared preferences and their editor in the file-level prefs and editor vars, connects
 * SupervisorPagerAdapter to viewpager_main and tabs_main, then reads the "sesion" and "pais"
 * extras. The off action opens a confirmation dialog. Its "Si" button clears the preferences,
 * empties the local tables through databaseHelper, resets the application flags and returns to
 * login. Interaction callbacks from the hosted fragments are accepted and ignored.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.gardevo.www.hmcheckpoint.Adapters.SupervisorPagerAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.Entities.LoginBody
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmlogistic.Fragmentos.entregaRealizada
import com.gardevo.www.hmlogistic.Fragmentos.promedioEntrega
import com.gardevo.www.hmlogistic.Fragmentos.reporteGeneralDespachos
import com.gardevo.www.hmlogistic.Fragmentos.resumenTrabajo
import kotlinx.android.synthetic.main.activity_supervisor_main.*

class SupervisorMain : BaseActivity(), resumenTrabajo.OnFragmentInteractionListener, promedioEntrega.OnFragmentInteractionListener, entregaRealizada.OnFragmentInteractionListener, reporteGeneralDespachos.OnFragmentInteractionListener {

	var session: LoginBody? = null
	var pais: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_supervisor_main)
		// These are top-level vars shared with SupervisorMainNewVersion, so whichever activity ran
		// onCreate last owns them.
		prefs = getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
		editor = prefs!!.edit()
		val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
		toolbar.title = ""
		setSupportActionBar(toolbar)

		val adapter = SupervisorPagerAdapter(supportFragmentManager)

		viewpager_main.adapter = adapter
		// setupWithViewPager builds one tab per adapter page and takes the tab titles from the
		// adapter.
		tabs_main.setupWithViewPager(viewpager_main)
		// Normal and selected tab text are both white, so text color does not mark the selected
		// tab.
		tabs_main.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))

		// A non-null cast, so the caller must supply a LoginBody under "sesion" or onCreate
		// throws.
		session = intent.getSerializableExtra("sesion") as LoginBody
		pais = intent.getStringExtra("pais")
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_supervisor, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		when (item.itemId) {
			// Returning true consumes the menu event so the superclass never handles it.
			R.id.action_off -> {
				cerrarSesion()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	// Nothing is cleared until the positive button is pressed; "No" only dismisses the dialog.
	fun cerrarSesion(){
		val builder: AlertDialog.Builder = AlertDialog.Builder(this)
		builder.setTitle("Confirmar cierre de la sesión")
		builder.setMessage("Estas seguro de cerrar la sesión ?")
		builder.setPositiveButton("Si",  { dialogInterface: DialogInterface, i: Int ->

					editor?.clear()
					// commit writes synchronously, so the preferences are empty before the tables
					// are cleared.
					editor?.commit()

					// Twelve local tables are emptied here, one call each.
					CheckPointApplication.databaseHelper.cleanCountry()
					CheckPointApplication.databaseHelper.cleanDespachos()
					CheckPointApplication.databaseHelper.cleanDetallePedido()
					CheckPointApplication.databaseHelper.cleanMotivos()
					// With the user table empty, the splash runnable finds no user on the next
					// launch and goes to login.
					CheckPointApplication.databaseHelper.cleanUser()
					CheckPointApplication.databaseHelper.cleanPicture()
					CheckPointApplication.databaseHelper.cleanClientes()
					CheckPointApplication.databaseHelper.cleanUbicaciones()
					CheckPointApplication.databaseHelper.cleanDespachosRealizados()
					CheckPointApplication.databaseHelper.cleanRegistroCumplimiento()
					CheckPointApplication.databaseHelper.cleanTotale()
					CheckPointApplication.databaseHelper.cleanSubMotivos()

					// This resets the flag that goHome in SplashActivity sets to true.
					CheckPointApplication.first = false
					CheckPointApplication.ok = false


					val intent: Intent = Intent(this, LoginActivity::class.java)
					startActivity(intent)
					finish()
				})
		builder.setNegativeButton("No",  { dialogInterface: DialogInterface, i: Int ->
					dialogInterface.dismiss()

				})

		val dialog:AlertDialog = builder.create()

		// The colors are set in the show listener because getButton returns the dialog's buttons
		// only once the dialog is shown.
		dialog.setOnShowListener {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
		}

		dialog.show()

	}

	override fun onFragmentInteraction(uri: Uri) {


	}


}
