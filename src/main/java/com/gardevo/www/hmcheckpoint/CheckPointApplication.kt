/*
 * Android application class that, at process start, stores itself and one database helper in
 * companion-object statics, sets two reload flags and installs a default font through Calligraphy.
 * The DAO getters share one lazy-caching pattern: the first call asks the helper for an ORMLite
 * DAO of one entity type and keeps it in a private companion field, and later calls return that
 * cached object. Because the helper is lateinit, every getter depends on onCreate having run
 * first. onTerminate resets the flags and closes the helper.
 */
package com.gardevo.www.hmcheckpoint

import android.support.multidex.MultiDexApplication

import com.gardevo.www.hmcheckpoint.DataBase.DataBase
import com.gardevo.www.hmcheckpoint.Entities.Clientes
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DespachosRealizados
import com.gardevo.www.hmcheckpoint.Entities.DetalleNoPlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.DetallePlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetalleReal
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.ReporteGeneralDespachos
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Totales
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo
import com.j256.ormlite.dao.Dao

import java.sql.SQLException

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class CheckPointApplication : MultiDexApplication()
{
    companion object
    {
        // Cleared in onTerminate; nothing in this class sets it to true.
        var first: Boolean = false
        // This flag and the next are set true by onCreate at each process start and false by
        // onTerminate.
        var isReload: Boolean = false
        var isReloadRealizados: Boolean = false
        // Assigned in onCreate; reading it before then throws
        // UninitializedPropertyAccessException, and so do the two accessors that return it.
        lateinit var instance: CheckPointApplication

        // Built once per process in onCreate and read by every DAO getter below.
        lateinit var databaseHelper: DataBase

        // Both coordinates start as null, and nothing in this class assigns them.
        var lat: Double? = null
        var lon: Double? = null
        var ok: Boolean = false

        // Each cache field stays null until its getter first succeeds, then holds that DAO for the
        // rest of the process.
        private var usuario: Dao<Usuario, Int>? = null
        private var motivo: Dao<Motivos, Int>? = null
        private var despacho: Dao<Despachos, Int>? = null
        private var detallePedido: Dao<DetallePedido, Int>? = null
        private var picture: Dao<Pictures, Int>? = null
        private var clientes: Dao<Clientes, Int>? = null
        private var ubicaciones: Dao<Ubicaciones, Int>? = null
        private var despachosRealizados: Dao<DespachosRealizados, Int>? = null
        private var registroCumplimiento: Dao<RegistroCumplimiento, Int>? = null
        private var subMotivos: Dao<SubMotivos, Int>? = null
        private var totales: Dao<Totales, Int>? = null

        private var detallePlanificados: Dao<DetallePlanificados, Int>? = null
        private var detalleReal: Dao<DetalleReal, Int>? = null
        private var detalleNoPlanificado: Dao<DetalleNoPlanificados, Int>? = null

        // These two lists start empty and are declared var, so other code can replace them with
        // new lists.
        var listResumenTrabajo = listOf<ResumenTrabajo>()
        var listPromedioEntrega = listOf<PromedioEntrega>()

        val listaGeneralDespachosRealizados = listOf<ReporteGeneralDespachos>()

        // Returns the same object as getInstance.
        fun getApplication(): CheckPointApplication
        {
            return instance
        }

        // Callers use getInstance() and getDatabaseHelper(); the JVM names keep these apart from
        // the getters of the properties above.
        @JvmName("getApplicationInstance")
        fun getInstance(): CheckPointApplication
        {
            return instance
        }

        @JvmName("getDatabaseHelperInstance")
        fun getDatabaseHelper(): DataBase
        {
            return databaseHelper
        }
    }

    override fun onCreate()
    {
        super.onCreate()
        // Publishes the running application through the companion, so code elsewhere can reach it
        // without a Context.
        instance = this
        isReload = true
        isReloadRealizados = true

        // The helper is given this application as its Context; none of the DAO getters may run
        // before this line.
        databaseHelper = DataBase(this)

        // Calligraphy resolves this path inside the app's assets folder and applies the font to
        // text views by default.
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder().setDefaultFontPath("Fonts/Montserrat-Regular.ttf").build())
    }


    /**
     * On the first call, getDao builds the DAO for Usuario and the field keeps it. If getDao
     * throws SQLException, the exception reaches the caller, the field stays null and the next
     * call tries again.
     */
    @Throws(SQLException::class)
    fun getUsuarioDao(): Dao<Usuario, Int>?
    {
        if (usuario == null)
        {
            usuario = databaseHelper?.getDao(Usuario::class.java)
        }
        return usuario
    }

    /**
     * Same lazy caching as getUsuarioDao, keyed to Motivos.
     */
    @Throws(SQLException::class)
    fun getMotivoDao(): Dao<Motivos, Int>?
    {
        if (motivo == null)
        {
            motivo = databaseHelper?.getDao(Motivos::class.java)
        }
        return motivo
    }

    @Throws(SQLException::class)
    fun getDespachoDao(): Dao<Despachos, Int>?
    {
        if (despacho == null)
        {
            despacho = databaseHelper?.getDao(Despachos::class.java)
        }
        return despacho
    }

    @Throws(SQLException::class)
    fun getDetallePedidoDao(): Dao<DetallePedido, Int>?
    {
        if (detallePedido == null)
        {
            detallePedido = databaseHelper?.getDao(DetallePedido::class.java)
        }
        return detallePedido
    }

    /**
     * Same caching; the result is shared by every caller for the rest of the process.
     */
    @Throws(SQLException::class)
    fun getPictureDao(): Dao<Pictures, Int>?
    {
        if (picture == null)
        {
            picture = databaseHelper?.getDao(Pictures::class.java)
        }
        return picture
    }

    @Throws(SQLException::class)
    fun getClientesDao(): Dao<Clientes, Int>?
    {
        if (clientes == null)
        {
            clientes = databaseHelper?.getDao(Clientes::class.java)
        }
        return clientes
    }

    @Throws(SQLException::class)
    fun getUbicacionesDao(): Dao<Ubicaciones, Int>?
    {
        if (ubicaciones == null)
        {
            ubicaciones = databaseHelper?.getDao(Ubicaciones::class.java)
        }
        return ubicaciones
    }

    @Throws(SQLException::class)
    fun getDespachosRealizadosDao(): Dao<DespachosRealizados, Int>?
    {
        if (despachosRealizados == null)
        {
            despachosRealizados = databaseHelper?.getDao(DespachosRealizados::class.java)
        }
        return despachosRealizados
    }

    /**
     * Same caching as the other getters, although its name has no Dao suffix, so callers must use
     * this exact name.
     */
    @Throws(SQLException::class)
    fun getRegistroCumplimiento(): Dao<RegistroCumplimiento, Int>?
    {
        if (registroCumplimiento == null)
        {
            registroCumplimiento = databaseHelper?.getDao(RegistroCumplimiento::class.java)
        }
        return registroCumplimiento
    }

    @Throws(SQLException::class)
    fun getSubMotivosDao(): Dao<SubMotivos, Int>?
    {
        if (subMotivos == null)
        {
            subMotivos = databaseHelper?.getDao(SubMotivos::class.java)
        }
        return subMotivos
    }

    @Throws(SQLException::class)
    fun getTotalesDao(): Dao<Totales, Int>?
    {
        if (totales == null)
        {
            totales = databaseHelper?.getDao(Totales::class.java)
        }
        return totales
    }

    /**
     * The three detail getters from here on follow the same pattern, each with its own cache
     * field.
     */
    @Throws(SQLException::class)
    fun getDetallePlanificadoDao(): Dao<DetallePlanificados, Int>?
    {
        if (detallePlanificados == null)
        {
            detallePlanificados = databaseHelper?.getDao(DetallePlanificados::class.java)
        }
        return detallePlanificados
    }


    @Throws(SQLException::class)
    fun getDetalleRealDao(): Dao<DetalleReal, Int>?
    {
        if (detalleReal == null)
        {
            detalleReal = databaseHelper?.getDao(DetalleReal::class.java)
        }
        return detalleReal
    }

    @Throws(SQLException::class)
    fun getDetalleNoPlanificadoDao(): Dao<DetalleNoPlanificados, Int>?
    {
        if (detalleNoPlanificado == null)
        {
            detalleNoPlanificado = databaseHelper?.getDao(DetalleNoPlanificados::class.java)
        }
        return detalleNoPlanificado
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on a real device the
     * flags and the helper are not reset this way when the process ends.
     */
    override fun onTerminate()
    {
        super.onTerminate()
        first = false
        isReload = false
        isReloadRealizados = false

        if (databaseHelper != null)
        {
            // Closes the helper's connection. The cached DAO fields are not cleared here.
            databaseHelper!!.close()
        }
    }
}
