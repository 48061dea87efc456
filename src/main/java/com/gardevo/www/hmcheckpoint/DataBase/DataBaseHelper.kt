/*
 * Wraps insert, update, read and delete calls for each table around ORMLite Dao objects that the
 * caller passes in with every call. The helper keeps no state, and one shared instance comes from
 * the companion object. Save and update methods skip the call when the Dao is null and rethrow
 * SQLException as RuntimeException. Read methods let queryRaw errors reach the caller unchanged.
 * Reads build raw SQL, turn each row back into the entity with the Dao's rawRowMapper and return
 * every matching row as a list. Deletes go through a DeleteBuilder, either with no condition,
 * which clears the table, or with equality conditions on date, IdActivo or id columns.
 */
package com.gardevo.www.hmcheckpoint.DataBase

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
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.GenericRawResults
import com.j256.ormlite.stmt.DeleteBuilder
import com.j256.ormlite.stmt.Where

import java.sql.SQLException

/**
 * Has no fields, so the shared instance carries nothing from one call to the next; each method
 * works only on the Dao and entity passed to it.
 */
class DataBaseHelper {

    // Usuario
    fun saveUsuario(user: Usuario, userDao: Dao<Usuario, Int>?) {
        // A null Dao makes the call a silent no-op: nothing is stored and no error is raised.
        // Every save method for the other tables repeats this guard.
        if (userDao != null) {
            try {
                userDao.create(user)
            } catch (e: SQLException) {

                // Wraps the checked SQLException in an unchecked one with the original as its
                // cause, so callers receive a RuntimeException rather than a SQLException.
                throw RuntimeException(e)
            }
        }
    }

    fun getUsuarios(userDao: Dao<Usuario, Int>): List<Usuario>? {
        // Reads every row of USUARIO; rawRowMapper builds one Usuario per row by matching the
        // result columns to the entity's mapped fields.
        val result: GenericRawResults<Usuario> =
            userDao.queryRaw("SELECT * FROM USUARIO", userDao.rawRowMapper)
        // Reads all returned rows into a list; an empty table gives an empty list rather than
        // null.
        return result.results
    }

    fun deleteUsuario(userDao: com.j256.ormlite.dao.Dao<Usuario, Int>) {
        // A DeleteBuilder with no where clause deletes every row of its table, so this clears all
        // stored users. Each delete method below that takes only a Dao works the same way on its
        // own table.
        val builder = userDao.deleteBuilder()
        builder.delete()
    }

    // Country
    fun saveCountry(country: Country, countryDao: Dao<Country, Int>?) {
        if (countryDao != null) {
            try {
                countryDao.create(country)
            } catch (e: SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun getCountry(countryDao: Dao<Country, Int>): List<Country>? {
        // The same full-table read as getUsuarios, applied to COUNTRY.
        val result: GenericRawResults<Country> =
            countryDao.queryRaw("SELECT * FROM COUNTRY", countryDao.rawRowMapper)
        return result.results
    }

    fun deleteCountry(countryDao: com.j256.ormlite.dao.Dao<Country, Int>) {
        val builder = countryDao.deleteBuilder()
        builder.delete()
    }

    // Motivo
    fun saveMotivos(motivo: Motivos, motivoDao: Dao<Motivos, Int>?) {
        if (motivoDao != null) {
            try {
                motivoDao.create(motivo)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getMotivos(motivoDao: Dao<Motivos, Int>): List<Motivos>? {
        // Reads every row of MOTIVO; SUBMOTIVO rows are filtered by their IdMotivo separately in
        // getSubMotivosByIdMotivo.
        val result: GenericRawResults<Motivos> =
            motivoDao.queryRaw("SELECT * FROM MOTIVO", motivoDao.rawRowMapper)
        return result.results
    }

    fun deleteMotivos(motivoDao: com.j256.ormlite.dao.Dao<Motivos, Int>) {
        val builder = motivoDao.deleteBuilder()
        builder.delete()
    }

    // Despacho
    fun saveDespacho(despacho: Despachos, despachoDao: Dao<Despachos, Int>?) {
        if (despachoDao != null) {
            try {
                despachoDao.create(despacho)
            } catch (e: SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun saveDespachoID(despacho: Despachos, despachoDao: Dao<Despachos, Int>?): Int {
        try {
            // The null check sits inside the try, so with a null Dao nothing is inserted and the
            // id already on the object is returned unchanged.
            if (despachoDao != null) {
                despachoDao.create(despacho)
            }
            // Reads the id from the object after create, so any value the Dao wrote back into it
            // during the insert is what the caller receives.
            return despacho.id
        } catch (e: SQLException) {

            throw RuntimeException(e)
        }
    }

    fun updateDespacho(despacho: Despachos, despachoDao: Dao<Despachos, Int>?) {
        if (despachoDao != null) {
            try {
                // update writes the row that matches the object's id. Its row count is ignored, so
                // an id with no stored row changes nothing and raises no error.
                despachoDao.update(despacho)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun refresDespacho(despacho: Despachos, despachoDao: Dao<Despachos, Int>?) {
        if (despachoDao != null) {
            try {
                // createOrUpdate inserts the object when no row with its id exists and updates
                // that row otherwise, so repeated calls with the same object do not add duplicate
                // rows.
                despachoDao.createOrUpdate(despacho)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getDespachos(despachosDao: Dao<Despachos, Int>, condicion : String): List<Despachos>? {
        // Set once by the single queryRaw below, while sql and args are filled by whichever branch
        // matches condicion.
        var result: GenericRawResults<Despachos>? = null
        var sql = ""
        var args = arrayOf<String>()

        if ((condicion.equals("")) || (condicion.equals("filter_values_all"))) {
            // Empty text and the "filter_values_all" key both return the whole table unfiltered.
            sql = "SELECT * FROM DESPACHOS"

        } else if (condicion.equals("filter_values_pendiente")) {

            // The pending key keeps only rows whose Estado is 'P'.
            sql = "SELECT * FROM DESPACHOS WHERE Estado = 'P'"
        } else if (condicion.equals("filter_values_terminado")) {

            // The finished key keeps both 'T' and 'F' rows, whereas getDespachosTerminados keeps
            // only 'T'.
            sql = "SELECT * FROM DESPACHOS WHERE Estado = 'T' OR Estado = 'F'"
        }else if ((!condicion.equals("")) &&
                (!condicion.equals("filter_values_all") &&
                        (!condicion.equals("filter_values_pendiente") &&
                                (!condicion.equals("filter_values_terminado")) ))){

            // Free-text search on the client name, passed as a bound argument
            sql = "SELECT * FROM DESPACHOS WHERE NombreCliente LIKE ?"
            // Any other text is matched anywhere inside NombreCliente. For example, condicion
            // "ana" becomes the bound value "%ana%", which matches every name containing that
            // substring.
            args = arrayOf("%"+condicion+"%")
        }

        // Spreads args as bind values. For the three fixed keys args is empty, so the SQL has no
        // placeholders and nothing is bound.
        result =despachosDao.queryRaw(sql, despachosDao.rawRowMapper, *args)
        return result.results
    }

    fun getDespachosUnique(
        idDespacho: Int,
        secuencial: Int,
        despachosDao: Dao<Despachos, Int>
    ): List<Despachos>? {
        // Both conditions must hold, so only rows whose idDespacho and Secuencial both match are
        // returned; the list is empty when none do.
        val result: GenericRawResults<Despachos> =
            despachosDao.queryRaw(
                "SELECT * FROM DESPACHOS WHERE idDespacho = " + idDespacho + " AND Secuencial = " + secuencial + ";",
                despachosDao.rawRowMapper
            )
        return result.results
    }

    fun getDespachosTerminados(despachosDao: Dao<Despachos, Int>): List<Despachos>? {
        // Keeps only Estado 'T' rows. Rows with 'F' are left out here, though the
        // "filter_values_terminado" branch of getDespachos includes them.
        val result: GenericRawResults<Despachos> =
            despachosDao.queryRaw("SELECT * FROM DESPACHOS WHERE Estado = 'T'", despachosDao.rawRowMapper)
        return result.results
    }

    fun getDespachosPendientes(despachosDao: Dao<Despachos, Int>): List<Despachos>? {
        // Selects by Estado_envio = 1, a different column from the Estado codes that getDespachos
        // filters on.
        val result: GenericRawResults<Despachos> =
            despachosDao.queryRaw("SELECT * FROM DESPACHOS WHERE Estado_envio = 1", despachosDao.rawRowMapper)
        return result.results
    }

    fun deleteDespachos(despachosDao: com.j256.ormlite.dao.Dao<Despachos, Int>) {
        // Clears every DESPACHOS row. The DETALLE_PEDIDO and PICTURE rows that carry the same
        // idDespacho values are not touched here.
        val builder = despachosDao.deleteBuilder()
        builder.delete()
    }
    // DetallePedido
    fun saveDetallePedido(
        detallePedido: DetallePedido,
        detallePedidoDao: Dao<DetallePedido, Int>?
    ) {
        if (detallePedidoDao != null) {
            try {
                detallePedidoDao.create(detallePedido)
            } catch (e: SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun getDetallePedido(detallePedidoDao: Dao<DetallePedido, Int>): List<DetallePedido>? {
        val result: GenericRawResults<DetallePedido> =
            detallePedidoDao.queryRaw("SELECT * FROM DETALLE_PEDIDO", detallePedidoDao.rawRowMapper)
        return result.results
    }

    fun getDetallePedidoID(detallePedidoDao: Dao<DetallePedido, Int>, id: Int): List<DetallePedido>? {
        // Returns only the DETALLE_PEDIDO rows whose idDespacho column equals id; an id with no
        // rows gives an empty list.
        val result: GenericRawResults<DetallePedido> =
            detallePedidoDao.queryRaw("SELECT * FROM DETALLE_PEDIDO WHERE idDespacho = "+id, detallePedidoDao.rawRowMapper)
        return result.results
    }

    fun deleteDetallePedido(detallePedidoDao: com.j256.ormlite.dao.Dao<DetallePedido, Int>) {
        val builder = detallePedidoDao.deleteBuilder()
        builder.delete()
    }
    // Pictures
    fun savePicture(picture: Pictures, dpictureDao: Dao<Pictures, Int>?) {
        if (dpictureDao != null) {
            try {
                dpictureDao.create(picture)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }
    fun updatePicture(picture: Pictures, dpictureDao: Dao<Pictures, Int>?) {
        if (dpictureDao != null) {
            try {
                // Same update-by-id behaviour as updateDespacho: the returned row count is not
                // checked.
                dpictureDao.update(picture)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getPictureID(pictureDao: Dao<Pictures, Int>, idDespacho: Int): List<Pictures>? {
        // Filters on idDespacho, so one dispatch id can yield several PICTURE rows, or an empty
        // list when it has none.
        val result: GenericRawResults<Pictures> =
            pictureDao.queryRaw("SELECT * FROM PICTURE WHERE idDespacho = " + idDespacho, pictureDao.rawRowMapper)
        return result.results
    }

    fun getPictureIDPcture(pictureDao: Dao<Pictures, Int>, idPicture: Int): List<Pictures>? {
        // Filters on the picture's own id column, not on idDespacho as getPictureID does.
        val result: GenericRawResults<Pictures> =
            pictureDao.queryRaw("SELECT * FROM PICTURE WHERE id = " + idPicture, pictureDao.rawRowMapper)
        return result.results
    }

    fun getPictureIdentifer(pictureDao: Dao<Pictures, Int>, id: Int): List<Pictures>? {
        // Runs the same query as getPictureIDPcture; both return the PICTURE rows whose id equals
        // the argument.
        val result: GenericRawResults<Pictures> =
            pictureDao.queryRaw("SELECT * FROM PICTURE WHERE id = " + id, pictureDao.rawRowMapper)
        return result.results
    }

    fun getPictureShort(pictureDao: Dao<Pictures, Int>, idDespacho: Int): List<Pictures>? {
        // Selects only the idDespacho column, so the mapped Pictures objects carry just that
        // value. The size of the list gives the number of matching rows.
        val result: GenericRawResults<Pictures> =
            pictureDao.queryRaw("SELECT idDespacho FROM PICTURE WHERE idDespacho = " + idDespacho, pictureDao.rawRowMapper)
        return result.results
    }

    fun deletePicture(pictureDao: Dao<Pictures, Int>) {
        // Removes every PICTURE row; deletePictureID below removes rows by id instead.
        val builder = pictureDao.deleteBuilder()
        builder.delete()
    }

    fun deletePictureID(id: Int, pictureDao: Dao<Pictures, Int>) {
        val deleteBuilder: DeleteBuilder<Pictures, Int> = pictureDao.deleteBuilder()
        // idEq targets the column mapped as the entity's id, so only rows with that key are
        // removed. Nothing happens when none match.
        val where: Where<Pictures, Int> = deleteBuilder.where()
        where.idEq(id)
        deleteBuilder.delete()
    }

    // Clientes
    fun saveClientes(cliente: Clientes, clienteDao: Dao<Clientes, Int>?) {
        if (clienteDao != null) {
            try {
                clienteDao.create(cliente)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun saveClientesID(cliente: Clientes, clienteDao: Dao<Clientes, Int>?): Int {
        try {
            // As in saveDespachoID, a null Dao skips the insert, yet the client's current id is
            // still returned.
            if (clienteDao != null) {
                clienteDao.create(cliente)
            }
            return cliente.id
        } catch (e: SQLException) {

            throw RuntimeException(e)
        }
    }

    fun getClientes(clienteDao: Dao<Clientes, Int>): List<Clientes>? {
        val result: GenericRawResults<Clientes> =
            clienteDao.queryRaw("SELECT * FROM CLIENTES", clienteDao.rawRowMapper)
        return result.results
    }

    fun deleteClientes(clienteDao: com.j256.ormlite.dao.Dao<Clientes, Int>) {
        val builder = clienteDao.deleteBuilder()
        builder.delete()
    }

    // Ubicacion
    fun saveUbicaciones(ubicacion: Ubicaciones, ubicacionDao: Dao<Ubicaciones, Int>?) {
        if (ubicacionDao != null) {
            try {
                ubicacionDao.create(ubicacion)
            } catch (e: SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun getUbicaciones(ubicacionDao: Dao<Ubicaciones, Int>): List<Ubicaciones>? {
        val result: GenericRawResults<Ubicaciones> =
            ubicacionDao.queryRaw("SELECT * FROM UBICACIONES", ubicacionDao.rawRowMapper)
        return result.results
    }

    fun getUbicacionesID(ubicacionesDao: Dao<Ubicaciones, Int>, id: Int): List<Ubicaciones>? {
        val result: GenericRawResults<Ubicaciones> =
            ubicacionesDao.queryRaw("SELECT * FROM UBICACIONES WHERE IdCLiente = "+id, ubicacionesDao.rawRowMapper)
        return result.results
    }

    fun deleteUbicaciones(ubicacionDao: com.j256.ormlite.dao.Dao<Ubicaciones, Int>) {
        val builder = ubicacionDao.deleteBuilder()
        builder.delete()
    }
    // Despachos Realizados
    fun saveDespachosRealizados(despacho: DespachosRealizados, despachoDao: Dao<DespachosRealizados, Int>?){
        if (despachoDao != null) {
            try {
                despachoDao.create(despacho)
            } catch (e: SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun getDespachoRealizados(despachoDao: Dao<DespachosRealizados, Int>): List<DespachosRealizados>? {
        val result: GenericRawResults<DespachosRealizados> =
            despachoDao.queryRaw("SELECT * FROM DESPACHOS_REALIZADOS", despachoDao.rawRowMapper)
        return result.results
    }

    fun deleteDespachosRealizados(despachoDao: com.j256.ormlite.dao.Dao<DespachosRealizados, Int>) {
        val builder = despachoDao.deleteBuilder()
        builder.delete()
    }

    // RegistroCumplimiento

    fun saveRegistroCumplimiento(registro: RegistroCumplimiento, registroDao: Dao<RegistroCumplimiento, Int>?) {
        if (registroDao != null) {
            try {
                registroDao.create(registro)
            } catch (e: java.sql.SQLException) {
                // Catches java.sql.SQLException by its full name, which is the same class as the
                // imported SQLException used by the other save methods.
                throw RuntimeException(e)
            }
        }
    }

    fun getRegistroCumplimiento(registroDao: Dao<RegistroCumplimiento, Int>, fecha: String): List<RegistroCumplimiento>? {
        val result: GenericRawResults<RegistroCumplimiento> =
            registroDao.queryRaw("SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ?", registroDao.rawRowMapper, fecha)
        return result.results
    }

    fun getRegistroCumplimientobyFilter(registroDao: Dao<RegistroCumplimiento, Int>,fecha: String,filter: Int,search:String): List<RegistroCumplimiento>? {
        // Defaults to every row of the given date, with args holding that date as the single bind
        // value unless the search branch replaces both.
        var sql  = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ?"
        var args = arrayOf(fecha)
        val result: GenericRawResults<RegistroCumplimiento>

        // The Cumplimiento buckets apply only when search is empty; any search text overrides
        // filter entirely.
        if (search.length == 0){
            // filter 0, and any value outside 1..3, keeps the date-only query set above.
            if (filter == 0){
                sql = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ?"
            }else if (filter == 1){
                // Buckets are inclusive at both ends: filter 1 keeps 0 to 25, filter 2 keeps 26 to
                // 75 and filter 3 keeps 76 to 100. A value of 25 lands in bucket 1 and 26 in
                // bucket 2.
                sql = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ? AND Cumplimiento >= 0 AND Cumplimiento <= 25"
            }else if (filter == 2){
                sql = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ? AND Cumplimiento >= 26 AND Cumplimiento <= 75"
            }else if (filter == 3){
                sql = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ? AND Cumplimiento >=76 AND Cumplimiento <= 100"
            }
        }else{
            // Free-text search on the alias, passed as a bound argument
            sql = "SELECT * FROM REGISTRO_CUMPLIMIENTO WHERE Fecha = ? AND Alias LIKE ?"
            // Two placeholders take two values in order: the date first, then the search text
            // wrapped in %. For example, search "abc" binds "%abc%" and matches any Alias
            // containing abc.
            args = arrayOf(fecha, "%"+search+"%")
        }


        // Spreading args makes the number of bound values match the placeholders of the chosen
        // query: one for the bucket queries and two for the search.
        result = registroDao.queryRaw(sql, registroDao.rawRowMapper, *args)

        return result.results
    }

    fun deleteRegistroCumplimiento(registroDao: com.j256.ormlite.dao.Dao<RegistroCumplimiento, Int>) {
        // Clears every REGISTRO_CUMPLIMIENTO row regardless of date.
        val builder = registroDao.deleteBuilder()
        builder.delete()
    }

    fun deleteRegistroCumplimientoByFecha(registroDao: com.j256.ormlite.dao.Dao<RegistroCumplimiento, Int>, fecha: String) {
        // The where clause below limits this builder, so only rows of the given date are removed
        // and rows of other dates stay.
        val deleteBuilder: DeleteBuilder<*, *> = registroDao.deleteBuilder()
        val where: Where<*, *> = deleteBuilder.where()
        where.eq("Fecha",fecha);
        deleteBuilder.delete()
    }

    //Totales
    fun saveTotales(totales: Totales, totalesDao: Dao<Totales, Int>?) {
        if (totalesDao != null) {
            try {
                totalesDao.create(totales)
            } catch (e: java.sql.SQLException) {
                throw RuntimeException(e)
            }
        }
    }

    fun getTotales(totalesDao: Dao<Totales, Int>, fecha: String): List<Totales>? {
        val result: GenericRawResults<Totales> =
            totalesDao.queryRaw("SELECT * FROM TOTALES WHERE Fecha_totales = ?", totalesDao.rawRowMapper, fecha)
        return result.results
    }

    fun getTotales(totalesDao: Dao<Totales, Int>): List<Totales>? {
        // Selects only Fecha_totales and CumplimientoFlota, and DISTINCT drops rows that repeat
        // the same pair. The mapped Totales objects carry just those two values, sorted ascending
        // by date.
        val result: GenericRawResults<Totales> =
            totalesDao.queryRaw("SELECT DISTINCT Fecha_totales , CumplimientoFlota FROM TOTALES ORDER BY Fecha_totales", totalesDao.rawRowMapper)
        return result.results
    }
    fun getTotalesBetween(totalesDao: Dao<Totales, Int>, desde: String,hasta: String,max: Int,order : String,equal: String): List<Totales>? {
        // Only an equal argument that is "=" after trimming makes the lower bound inclusive
        // (">="). Any other text gives a strict ">", which leaves the desde value itself out.
        val comparison = if (equal.trim() == "=") "=" else ""
        // The direction is DESC only for "desc" in any letter case after trimming; anything else,
        // including an empty string, sorts ASC.
        val direction = if (order.trim().equals("DESC", ignoreCase = true)) "DESC" else "ASC"
        // Example: equal "=", order "DESC" and max 7 give "Fecha_totales >= ? AND Fecha_totales <=
        // ? ORDER BY Fecha_totales DESC LIMIT 7", which returns up to seven distinct pairs at the
        // top of the range. The upper bound is always inclusive. desde and hasta are bound values,
        // and max, being an Int, joins the SQL as a number.
        val result: GenericRawResults<Totales> =
            totalesDao.queryRaw("SELECT DISTINCT Fecha_totales , CumplimientoFlota FROM TOTALES WHERE Fecha_totales >"+comparison+" ? AND Fecha_totales <= ? ORDER BY Fecha_totales "+direction+" LIMIT "+max, totalesDao.rawRowMapper, desde, hasta)
        return result.results
    }

    fun deleteTotales(totalesDao: com.j256.ormlite.dao.Dao<Totales, Int>) {
        val builder = totalesDao.deleteBuilder()
        builder.delete()
    }

    fun deleteTotalesByFecha(totalesDao: com.j256.ormlite.dao.Dao<Totales, Int>, fecha: String) {
        // Works like deleteRegistroCumplimientoByFecha, except that the date column here is
        // Fecha_totales.
        val deleteBuilder: DeleteBuilder<*, *> = totalesDao.deleteBuilder()
        val where: Where<*, *> = deleteBuilder.where()
        where.eq("Fecha_totales",fecha);
        deleteBuilder.delete()
    }

    // SubMotivo
    fun saveSubMotivos(subMotivos: SubMotivos, subMotivosDao: Dao<SubMotivos, Int>?) {
        if (subMotivosDao != null) {
            try {
                subMotivosDao.create(subMotivos)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getSubMotivos(subMotivosDao: Dao<SubMotivos, Int>): List<SubMotivos>? {
        val result: GenericRawResults<SubMotivos> =
            subMotivosDao.queryRaw("SELECT * FROM SUBMOTIVO", subMotivosDao.rawRowMapper)
        return result.results
    }
    fun getSubMotivosByIdMotivo(subMotivosDao: Dao<SubMotivos, Int>, idMotivo: Int): List<SubMotivos>? {
        val result: GenericRawResults<SubMotivos> =
            subMotivosDao.queryRaw("SELECT * FROM SUBMOTIVO WHERE IdMotivo = "+idMotivo, subMotivosDao.rawRowMapper)
        return result.results
    }

    fun deleteSubMotivos(subMotivosDao: com.j256.ormlite.dao.Dao<SubMotivos, Int>) {
        // Clears every SUBMOTIVO row, independently of the MOTIVO table.
        val builder = subMotivosDao.deleteBuilder()
        builder.delete()
    }

    //Planificados

    fun saveDetallePlanificado(detalle: DetallePlanificados, detalleDao: Dao<DetallePlanificados, Int>?) {
        if (detalleDao != null) {
            try {
                detalleDao.create(detalle)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getDetallePlanificado(detalleDao: Dao<DetallePlanificados, Int>): List<DetallePlanificados>? {
        val result: GenericRawResults<DetallePlanificados> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_PLANIFICADOS", detalleDao.rawRowMapper)
        return result.results
    }

    fun getDetallePlanificado(detalleDao: Dao<DetallePlanificados, Int>,fecha : String,idActivo : String): List<DetallePlanificados>? {
        val result: GenericRawResults<DetallePlanificados> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_PLANIFICADOS WHERE Fecha = ? AND IdActivo = ?", detalleDao.rawRowMapper, fecha, idActivo)
        return result.results
    }

    fun deleteDetallePlanificado(detalleDao: com.j256.ormlite.dao.Dao<DetallePlanificados, Int>) {
        val builder = detalleDao.deleteBuilder()
        builder.delete()
    }

    fun deleteDetallePlanificado(detalleDao: com.j256.ormlite.dao.Dao<DetallePlanificados, Int>, fecha: String, idActivo: String) {
        val deleteBuilder: DeleteBuilder<*, *> = detalleDao.deleteBuilder()
        // Conditions are added in order: date, join, IdActivo. Only rows matching both are
        // deleted.
        val where: Where<*, *> = deleteBuilder.where()
        where.eq("Fecha",fecha);
        where.and();
        where.eq("IdActivo",idActivo)
        deleteBuilder.delete()
    }

    //Detalle Real
    fun saveDetalleReal(detalle: DetalleReal, detalleDao: Dao<DetalleReal, Int>?) {
        if (detalleDao != null) {
            try {
                detalleDao.create(detalle)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getDetalleReal(detalleDao: Dao<DetalleReal, Int>,fecha: String,idActivo: String): List<DetalleReal>? {
        val result: GenericRawResults<DetalleReal> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_REAL WHERE Fecha = ? AND IdActivo = ?", detalleDao.rawRowMapper, fecha, idActivo)
        return result.results
    }

    fun getDetalleReal(detalleDao: Dao<DetalleReal, Int>): List<DetalleReal>? {
        val result: GenericRawResults<DetalleReal> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_REAL", detalleDao.rawRowMapper)
        return result.results
    }

    fun deleteDetalleReal(detalleDao: com.j256.ormlite.dao.Dao<DetalleReal, Int>) {
        val builder = detalleDao.deleteBuilder()
        builder.delete()
    }

    fun deleteDetalleReal(detalleDao: com.j256.ormlite.dao.Dao<DetalleReal, Int>, fecha: String, idActivo: String) {
        // Applies the same paired delete as deleteDetallePlanificado, on DETALLE_REAL. Rows with
        // the same date but another IdActivo are kept.
        val deleteBuilder: DeleteBuilder<*, *> = detalleDao.deleteBuilder()
        val where: Where<*, *> = deleteBuilder.where()
        where.eq("Fecha",fecha);
        where.and();
        where.eq("IdActivo",idActivo)
        deleteBuilder.delete()
    }

    //No Planificado

    fun saveDetalleNoPlanificado(detalle: DetalleNoPlanificados, detalleDao: Dao<DetalleNoPlanificados, Int>?) {
        if (detalleDao != null) {
            try {
                detalleDao.create(detalle)
            } catch (e: SQLException) {

                throw RuntimeException(e)
            }
        }
    }

    fun getDetalleNoPlanificado(detalleDao: Dao<DetalleNoPlanificados, Int>): List<DetalleNoPlanificados>? {
        val result: GenericRawResults<DetalleNoPlanificados> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_NO_PLANIFICADOS", detalleDao.rawRowMapper)
        return result.results
    }

    fun getDetalleNoPlanificado(detalleDao: Dao<DetalleNoPlanificados, Int>,fecha: String,idActivo: String): List<DetalleNoPlanificados>? {
        val result: GenericRawResults<DetalleNoPlanificados> =
            detalleDao.queryRaw("SELECT * FROM DETALLE_NO_PLANIFICADOS WHERE Fecha = ? AND IdActivo = ?", detalleDao.rawRowMapper, fecha, idActivo)
        return result.results
    }

    fun deleteDetalleNoPlanificado(detalleDao: com.j256.ormlite.dao.Dao<DetalleNoPlanificados, Int>) {
        val builder = detalleDao.deleteBuilder()
        builder.delete()
    }

    fun deleteDetalleNoPlanificado(detalleDao: com.j256.ormlite.dao.Dao<DetalleNoPlanificados, Int>, fecha: String, idActivo: String) {
        // Removes only the DETALLE_NO_PLANIFICADOS rows that match both the date and the IdActivo,
        // joined by and().
        val deleteBuilder: DeleteBuilder<*, *> = detalleDao.deleteBuilder()
        val where: Where<*, *> = deleteBuilder.where()
        where.eq("Fecha",fecha);
        where.and();
        where.eq("IdActivo",idActivo)
        deleteBuilder.delete()
    }




    /**
     * Holds one shared helper. Because the class keeps no state, every caller that reaches it
     * through instance or getInstance() gets the same object.
     */
    companion object {
        /**
         * Created once when the companion object is initialised, before the first read of instance
         * or call of getInstance().
         */
        private val helper = DataBaseHelper()
        val instance: DataBaseHelper
            get() = helper

        // For callers that use getInstance(); the JVM name keeps it apart from instance's getter.
        @JvmName("getSharedInstance")
        fun getInstance(): DataBaseHelper = helper
    }
}
