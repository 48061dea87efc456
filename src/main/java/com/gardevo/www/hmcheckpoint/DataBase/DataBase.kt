/*
 * Opens the app's SQLite database through an ORMLite helper, creates fifteen entity tables on
 * first run, and drops and recreates them all on any version increase. Per-table clean methods
 * empty a single table while keeping its schema. A shared SQLiteDatabase field, set by onCreate or
 * by BeginTransaction, lets callers group writes in this order: BeginTransaction, then the writes,
 * then exactly one of EndTransactionSuccess to commit or EndTransaction to roll back.
 */
package com.gardevo.www.hmcheckpoint.DataBase

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.gardevo.www.hmcheckpoint.Entities.Clientes
import com.gardevo.www.hmcheckpoint.Entities.Country
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DespachosRealizados
import com.gardevo.www.hmcheckpoint.Entities.DetalleNoPlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetallePedido
import com.gardevo.www.hmcheckpoint.Entities.DetallePlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetalleReal
import com.gardevo.www.hmcheckpoint.Entities.Motivos
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.SubMotivos
import com.gardevo.www.hmcheckpoint.Entities.Totales
import com.gardevo.www.hmcheckpoint.Entities.Ubicaciones
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

class DataBase(context: Context)
    : OrmLiteSqliteOpenHelper(context, DBNAME, null, VERSION) {

    /**
     * These fields live in the companion, so db is shared by every DataBase instance in the
     * process; a transaction begun through one instance is ended on whatever database was last
     * stored here.
     */
    companion object {
        private var DBNAME = "DB_CHECK_POINT.db"
        private var db : SQLiteDatabase? = null
        /**
         * Raising this number makes the helper call onUpgrade on devices that already have the
         * file, which empties every table; for example, moving from 9 to 10 loses all stored rows.
         */
        private var VERSION = 9
    }

    /**
     * Runs when the database file does not exist yet. An SQLException is rethrown unchecked, so it
     * propagates out of the call that opened the database.
     */
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        try {
            // db is set here, when the database file is first created and again from onUpgrade, and
            // by BeginTransaction to the helper's own open database.
            db = database
            // This list of entity classes must stay in step with the drops in onUpgrade:
            // createTable fails on a table that already exists, so a class created here but not
            // dropped there would make every upgrade throw.
            TableUtils.createTable(connectionSource, Usuario::class.java)
            TableUtils.createTable(connectionSource, Country::class.java)
            TableUtils.createTable(connectionSource, Motivos::class.java)
            TableUtils.createTable(connectionSource, Despachos::class.java)
            TableUtils.createTable(connectionSource, DetallePedido::class.java)
            TableUtils.createTable(connectionSource, Pictures::class.java)
            TableUtils.createTable(connectionSource, Clientes::class.java)
            TableUtils.createTable(connectionSource, Ubicaciones::class.java)
            TableUtils.createTable(connectionSource, DespachosRealizados::class.java)
            TableUtils.createTable(connectionSource, RegistroCumplimiento::class.java)
            TableUtils.createTable(connectionSource, Totales::class.java)
            TableUtils.createTable(connectionSource, SubMotivos::class.java)
            TableUtils.createTable(connectionSource, DetallePlanificados::class.java)
            TableUtils.createTable(connectionSource, DetalleReal::class.java)
            TableUtils.createTable(connectionSource, DetalleNoPlanificados::class.java)
        } catch (e: SQLException){
            throw RuntimeException(e)
        }
    }

    /**
     * The version numbers are ignored: any upgrade, say from 8 to 9, drops all fifteen tables and
     * rebuilds them empty. The true flag makes each drop ignore errors, such as a table that does
     * not exist in the old schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        try {
            TableUtils.dropTable<Usuario, Any>(connectionSource, Usuario::class.java, true)
            TableUtils.dropTable<Country, Any>(connectionSource, Country::class.java, true)
            TableUtils.dropTable<Motivos, Any>(connectionSource, Motivos::class.java, true)
            TableUtils.dropTable<Despachos, Any>(connectionSource, Despachos::class.java, true)
            TableUtils.dropTable<DetallePedido, Any>(connectionSource, DetallePedido::class.java, true)
            TableUtils.dropTable<Pictures, Any>(connectionSource, Pictures::class.java, true)
            TableUtils.dropTable<Clientes, Any>(connectionSource, Clientes::class.java, true)
            TableUtils.dropTable<Ubicaciones, Any>(connectionSource, Ubicaciones::class.java, true)
            TableUtils.dropTable<DespachosRealizados, Any>(connectionSource, DespachosRealizados::class.java, true)
            TableUtils.dropTable<RegistroCumplimiento, Any>(connectionSource, RegistroCumplimiento::class.java, true)
            TableUtils.dropTable<Totales, Any>(connectionSource, Totales::class.java, true)
            TableUtils.dropTable<SubMotivos, Any>(connectionSource, SubMotivos::class.java, true)
            TableUtils.dropTable<DetallePlanificados, Any>(connectionSource, DetallePlanificados::class.java, true)
            TableUtils.dropTable<DetalleReal, Any>(connectionSource, DetalleReal::class.java, true)
            TableUtils.dropTable<DetalleNoPlanificados, Any>(connectionSource, DetalleNoPlanificados::class.java, true)
            // Recreates the schema through onCreate, which also stores this db in the shared
            // field.
            onCreate(db, connectionSource)
        } catch (e: SQLException){
            throw RuntimeException(e)
        }
    }

    override fun close() {
        super.close()
    }

    /**
     * Deletes every row of the Usuario table and keeps the table itself; the clean methods below
     * do the same for one entity each. Failures reach the caller as SQLException.
     */
    @Throws(SQLException::class)
    fun cleanUser(){
        TableUtils.clearTable(connectionSource, Usuario::class.java)
    }

    @Throws(SQLException::class)
    fun cleanCountry() {
        TableUtils.clearTable(connectionSource, Country::class.java)
    }

    @Throws(SQLException::class)
    fun cleanMotivos() {
        TableUtils.clearTable(connectionSource, Motivos::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDespachos() {
        TableUtils.clearTable(connectionSource, Despachos::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDetallePedido() {
        TableUtils.clearTable(connectionSource, DetallePedido::class.java)
    }

    @Throws(SQLException::class)
    fun cleanPicture() {
        TableUtils.clearTable(connectionSource, Pictures::class.java)
    }

    @Throws(SQLException::class)
    fun cleanClientes() {
        TableUtils.clearTable(connectionSource, Clientes::class.java)
    }

    @Throws(SQLException::class)
    fun cleanUbicaciones() {
        TableUtils.clearTable(connectionSource, Ubicaciones::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDespachosRealizados() {
        TableUtils.clearTable(connectionSource, DespachosRealizados::class.java)
    }

    @Throws(SQLException::class)
    fun cleanRegistroCumplimiento() {
        TableUtils.clearTable(connectionSource, RegistroCumplimiento::class.java)
    }

    @Throws(SQLException::class)
    fun cleanTotale() {
        TableUtils.clearTable(connectionSource, Totales::class.java)
    }

    @Throws(SQLException::class)
    fun cleanSubMotivos() {
        TableUtils.clearTable(connectionSource, SubMotivos::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDetallePlanificados() {
        TableUtils.clearTable(connectionSource, DetallePlanificados::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDetalleReal() {
        TableUtils.clearTable(connectionSource, DetalleReal::class.java)
    }

    @Throws(SQLException::class)
    fun cleanDetalleNoPlanificado() {
        TableUtils.clearTable(connectionSource, DetalleNoPlanificados::class.java)
    }

    /**
     * Starts on this helper's open database, whether or not onCreate ran in this process. Each
     * call must be paired with exactly one EndTransactionSuccess or EndTransaction.
     */
    fun BeginTransaction(){
        db = writableDatabase
        if(db!= null){
            db?.beginTransaction()
        }
    }

    /**
     * Commits the writes made since BeginTransaction. When db was never set, as when neither
     * onCreate nor BeginTransaction ran in this process, the call does nothing.
     */
    fun EndTransactionSuccess(){
        if(db!= null){
            // The transaction must be marked successful before it is ended; otherwise
            // endTransaction rolls the changes back.
            db?.setTransactionSuccessful()

            db?.endTransaction()
        }
    }

    /**
     * Ends the transaction without marking it successful, so the writes made since
     * BeginTransaction are rolled back.
     */
    fun EndTransaction() {
        if(db != null){
            db?.endTransaction()
        }
    }
}
