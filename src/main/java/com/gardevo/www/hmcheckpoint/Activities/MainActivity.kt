/*
 * MainActivity runs a navigation drawer whose items either swap fragments into the mainContent
 * container and set the header title, or start a logout. onCreate wires the toolbar and drawer
 * toggle and then calls setValues. setValues loads the first stored Usuario into the drawer header
 * and shows the assigned-dispatch list. onCreate then starts AndroidLocationServices unless
 * isMyServiceRunning reports it active, and onDestroy stops that service. The currentMenu field
 * remembers which screen is shown, so tapping that item again changes nothing.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.Fragments.CambiarClaveFragment
import com.gardevo.www.hmcheckpoint.Fragments.DespachoAsignadosFragment
import com.gardevo.www.hmcheckpoint.Fragments.DespachoRealizadosFragment
import com.gardevo.www.hmcheckpoint.ProviderService.AndroidLocationServices
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * The listener is called on the UI thread, so each runOnUiThread block below runs at once
     * rather than being queued. This is why retorno is already false when logout returns, and a
     * false result leaves the logout item unselected in the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var retorno = true
        // Every item except logout and the current one first removes all attached fragments. The
        // password screen below is added rather than replaced, so without this it would stay
        // stacked under the next screen. Logout and the current item skip this so the current
        // screen stays visible (logout while the dialog asks for confirmation).
        if (item.itemId != R.id.nav_cerrar_sesion && item.itemId != currentMenu) {
            val fragmentManager=this.supportFragmentManager
            if (fragmentManager.fragments!=null){
                for (fragment in fragmentManager.fragments){
                    fragmentManager.beginTransaction().remove(fragment).commit()
                }
            }

        }
        // currentMenu is null only until setValues runs. After that, a tap on the item already
        // shown falls through to closing the drawer and returning true.
        if (currentMenu == null || currentMenu!! != item.itemId) {
            when (item.itemId) {
                R.id.nav_despacho_asignados -> runOnUiThread {
                    currentMenu = R.id.nav_despacho_asignados
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.mainContent, DespachoAsignadosFragment()).commit()
                    this.findViewById<TextView>(R.id.title_header).text = ""
                }
                // The title is set here and in the other screen branches, while the assigned list
                // clears it to an empty string.
                R.id.nav_cambiar_clave ->runOnUiThread{
                    currentMenu=R.id.nav_cambiar_clave
                    supportFragmentManager.beginTransaction()
                            .add(R.id.mainContent,CambiarClaveFragment()).commit()
                    this.findViewById<TextView>(R.id.title_header).text = getString(R.string.lbl_cambiar_clave)
                }
                // Logout leaves currentMenu untouched, so cancelling the dialog keeps the current
                // screen and its menu state.
                R.id.nav_cerrar_sesion->runOnUiThread {
                    cerrarSesion()
                    retorno = false
                }
                R.id.nav_despachos_realizados->runOnUiThread {
                    currentMenu = R.id.nav_despachos_realizados
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.mainContent, DespachoRealizadosFragment()).commit()
                    this.findViewById<TextView>(R.id.title_header).text = getString(R.string.lbl_despachos_realizados)
                }
            }
        }
        // The drawer is closed in every case, including a repeated tap and logout.
        runOnUiThread {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        return retorno
    }

    /**
     * Holds the menu item id of the screen on display, compared against item.itemId on each
     * selection.
     */
    private var currentMenu: Int? = null
    /**
     * Holds the first row of the Usuario table, and stays null when the table is empty or the
     * lookup throws.
     */
    private var usuario: Usuario? = null
    /**
     * The result is written to usuario rather than returned. Any exception, such as a failing
     * getDao, is only logged, which leaves usuario as it was.
     */
    fun attachUser() {
        try {
            val dataBase = DataBaseHelper.getInstance()
            val databaseHelper = CheckPointApplication.databaseHelper
            var dao: Dao<Usuario, Int> = databaseHelper.getDao(Usuario::class.java)
            if (dataBase.getUsuarios(dao) != null) {
                val list = dataBase.getUsuarios(dao)
                if (list != null && list.isNotEmpty()) {
                    usuario = list[0]
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG_ERROR", e.toString())
        }

    }

    /**
     * Must run after the layout is set, because it looks up nav_view and the header views. The
     * header texts are filled only when attachUser found a user; otherwise they keep their layout
     * values.
     */
    fun setValues() {
        attachUser()
        val navView = findViewById<NavigationView>(R.id.nav_view)
        if (usuario != null) {
            val tvNombre = navView.getHeaderView(0).findViewById<TextView>(R.id.cuentaUsuario)
            val tvDescripcion = navView.getHeaderView(0).findViewById<TextView>(R.id.descripcionUsuario)
            tvNombre.text = usuario!!.usuario
            tvDescripcion.text = usuario!!.descripcion
        }
        // Checks position 0 so the highlighted drawer entry matches the DespachoAsignadosFragment
        // shown just after.
        navView.menu.getItem(0).isChecked=true
        supportFragmentManager.beginTransaction()
                .replace(R.id.mainContent, DespachoAsignadosFragment()).commit()
        // Set after the transaction so a later tap on the assigned-dispatch item is treated as a
        // repeat and ignored.
        currentMenu = R.id.nav_despacho_asignados

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLyout(R.layout.main_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.mipmap.baseline_menu_white_18dp)
        }

        // The toggle ties the drawer to the toolbar button. syncState, called after the listener
        // is added, makes the indicator match whether the drawer is currently open.
        val toggle =
                ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        setValues()
        try {
            // The check stops a second startService call when the service is already running.
            // Failures are logged and do not stop the activity from opening.
            if (!isMyServiceRunning(AndroidLocationServices::class.java)) {
                startService(Intent(this, AndroidLocationServices::class.java))
                Log.e("TAG_ERROR", "El servicio a sido inciado")
            } else {
                Log.e("TAG_ERROR", "El servicio esta activo")
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", "Error: " + e.toString())
        }
    }

    /**
     * An open drawer takes the back press first; only a closed drawer lets back leave the
     * activity.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()

        }
    }
    /**
     * Only the positive button changes anything. The negative button just dismisses the dialog and
     * leaves data and screen as they were.
     */
    fun cerrarSesion(){
        val builder= AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(getString(R.string.lbl_confirmar))
        builder.setMessage(getString(R.string.lbl_confirmar_cerrar_sesion))
        builder.setPositiveButton(getString(R.string.lbl_si), object :DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, i: Int) {
                // Each clean call empties one local table through the shared helper before
                // returning to login.
                CheckPointApplication.databaseHelper.cleanCountry()
                CheckPointApplication.databaseHelper.cleanDespachos()
                CheckPointApplication.databaseHelper.cleanDetallePedido()
                CheckPointApplication.databaseHelper.cleanMotivos()
                CheckPointApplication.databaseHelper.cleanUser()
                CheckPointApplication.databaseHelper.cleanPicture()
                CheckPointApplication.databaseHelper.cleanClientes()
                CheckPointApplication.databaseHelper.cleanUbicaciones()
                CheckPointApplication.databaseHelper.cleanDespachosRealizados()
                CheckPointApplication.databaseHelper.cleanRegistroCumplimiento()
                CheckPointApplication.databaseHelper.cleanTotale()
                CheckPointApplication.databaseHelper.cleanSubMotivos()
                CheckPointApplication.databaseHelper.cleanDetallePlanificados()
                CheckPointApplication.databaseHelper.cleanDetalleReal()
                CheckPointApplication.databaseHelper.cleanDetalleNoPlanificado()
                // Both application-wide flags are reset to false together with the tables.
                CheckPointApplication.first=false
                CheckPointApplication.ok=false
                di.dismiss()
                // finish removes MainActivity from the back stack, so back on the login screen
                // does not return here. It also leads to onDestroy, which stops the location
                // service.
                runOnUiThread {
                    val intent= Intent(this@MainActivity,LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
        builder.setNegativeButton(getString(R.string.lbl_no), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                di!!.dismiss()
            }

        })
        val dialog=builder.create()
        dialog.show()
    }
    /**
     * Runs after finish, including after logout, and stops the location service started in
     * onCreate; a failure there is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {

            stopService(Intent(this, AndroidLocationServices::class.java))

        } catch (e: Exception) {
            Log.e("TAG_ERROR", "Error: " + e.toString())
        }
    }
}
