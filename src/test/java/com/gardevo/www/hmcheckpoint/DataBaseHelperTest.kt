/*
 * Each test saves rows through DataBaseHelper.instance into a DAO from the application's database
 * helper, then reads them back through the helper's queries and compares plain keys. The expected
 * lists hold only rows saved in the same test, so each test relies on starting with the tables it
 * touches empty. Results are sorted before comparing, except in getTotalesBetween, where order is
 * an argument.
 */
package com.gardevo.www.hmcheckpoint

import com.gardevo.www.hmcheckpoint.DataBase.DataBase
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Despachos
import com.gardevo.www.hmcheckpoint.Entities.DetallePlanificados
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.Totales
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The queries, filters and deletes the screens rest on, through the app's own helper and DB. */
@RunWith(RobolectricTestRunner::class)
class DataBaseHelperTest {

    private val helper = DataBaseHelper.instance

    /**
     * Sets the four fields the tests query on; everything else keeps the Despachos defaults.
     */
    private fun despacho(idDespacho: Int, secuencial: Int, estado: String, cliente: String) = Despachos().apply {
        this.idDespacho = idDespacho
        this.secuencial = secuencial
        this.estado = estado
        this.nombreCliente = cliente
    }

    @Test
    fun despachosFilterByEstadoAndSearchClientName() {
        val dao: Dao<Despachos, Int> = CheckPointApplication.databaseHelper.getDao(Despachos::class.java)
        helper.saveDespacho(despacho(1, 1, "P", "Ana Torres"), dao)
        helper.saveDespacho(despacho(2, 1, "T", "Luis Vega"), dao)
        helper.saveDespacho(despacho(3, 1, "F", "Mariana Paz"), dao)
        helper.saveDespacho(despacho(3, 2, "P", "Mariana Paz"), dao)

        // Packs each row as idDespacho * 10 + secuencial, so dispatch 3, sequence 2 becomes 32;
        // unique here because every secuencial is below 10.
        fun ids(condicion: String) = helper.getDespachos(dao, condicion)!!.map { it.idDespacho * 10 + it.secuencial }.sorted()
        assertEquals(listOf(11, 21, 31, 32), ids(""))
        assertEquals(listOf(11, 21, 31, 32), ids("filter_values_all"))
        // Pendiente keeps state P only, 11 and 32; terminado takes both T and F, 21 and 31.
        assertEquals(listOf(11, 32), ids("filter_values_pendiente"))
        assertEquals(listOf(21, 31), ids("filter_values_terminado"))
        // the search text is a bound argument: a quote is matched, not run
        assertEquals(listOf(11, 31, 32), ids("ana"))
        assertEquals(emptyList<Int>(), ids("x' OR '1'='1"))

        // Both keys must match: dispatch 3 has sequences 1 and 2, and only 32 comes back.
        assertEquals(listOf(32), helper.getDespachosUnique(3, 2, dao)!!.map { it.idDespacho * 10 + it.secuencial })
    }

    @Test
    fun aHelperOpenedLaterRollsItsTransactionBack() {
        // the app's helper made the file and is closed; a new helper opens the file as it is
        CheckPointApplication.databaseHelper.writableDatabase
        // Closed so only the later helper holds the file.
        CheckPointApplication.databaseHelper.close()
        val later = DataBase(RuntimeEnvironment.getApplication())
        val dao: Dao<Despachos, Int> = later.getDao(Despachos::class.java)
        later.BeginTransaction()
        helper.saveDespacho(despacho(1, 1, "P", "Ana Torres"), dao)
        // No success mark is set between Begin and End, and the count below is zero, so
        // EndTransaction on its own discards the save made through this helper's DAO.
        later.EndTransaction()
        assertEquals(0L, dao.countOf())
        later.close()
    }

    @Test
    fun registroCumplimientoBandsAndAliasSearch() {
        val dao: Dao<RegistroCumplimiento, Int> = CheckPointApplication.databaseHelper.getDao(RegistroCumplimiento::class.java)
        // Pairs of value and alias; the asserts below put 0 and 25 in filter 1, 26 and 75 in
        // filter 2, 76 and 100 in filter 3, ends included.
        listOf(0F to "ABC-1", 25F to "ABC-2", 26F to "XYZ-3", 75F to "XYZ-4", 76F to "QRS-5", 100F to "QRS-6").forEachIndexed { i, (c, alias) ->
            helper.saveRegistroCumplimiento(RegistroCumplimiento(0, "20261217", alias, 1, "", "", "", i, "", c), dao)
        }
        // Same alias prefix and a value inside band 1, but an earlier day, so it must stay out of
        // every filtered result below.
        helper.saveRegistroCumplimiento(RegistroCumplimiento(0, "20261216", "ABC-9", 1, "", "", "", 9, "", 10F), dao)

        fun aliases(filter: Int, search: String) = helper.getRegistroCumplimientobyFilter(dao, "20261217", filter, search)!!.map { it.alias }.sorted()
        assertEquals(listOf("ABC-1", "ABC-2", "QRS-5", "QRS-6", "XYZ-3", "XYZ-4"), aliases(0, ""))
        assertEquals(listOf("ABC-1", "ABC-2"), aliases(1, ""))
        assertEquals(listOf("XYZ-3", "XYZ-4"), aliases(2, ""))
        assertEquals(listOf("QRS-5", "QRS-6"), aliases(3, ""))
        // a search wins over the band, within the date
        assertEquals(listOf("ABC-1", "ABC-2"), aliases(3, "BC"))

        // Removes only the later day's six rows; the earlier day's row survives.
        helper.deleteRegistroCumplimientoByFecha(dao, "20261217")
        assertEquals(listOf("ABC-9"), helper.getRegistroCumplimiento(dao, "20261216")!!.map { it.alias })
        assertEquals(0, helper.getRegistroCumplimiento(dao, "20261217")!!.size)
    }

    @Test
    fun totalesBetweenBoundsOrderAndLimit() {
        val dao: Dao<Totales, Int> = CheckPointApplication.databaseHelper.getDao(Totales::class.java)
        // Four consecutive days with values 0, 10, 20 and 30; the query below spans the second to
        // the fourth.
        listOf("20261214", "20261215", "20261216", "20261217").forEachIndexed { i, fecha ->
            helper.saveTotales(Totales(0, 1, 1, 1, 1, 1, 10F * i, fecha), dao)
        }

        fun fechas(max: Int, order: String, equal: String) = helper.getTotalesBetween(dao, "20261215", "20261217", max, order, equal)!!.map { it.fecha }
        assertEquals(listOf("20261215", "20261216", "20261217"), fechas(10, "ASC", "="))
        // With empty order and equal the lower bound is left out but the upper one kept, and rows
        // still come ascending.
        assertEquals(listOf("20261216", "20261217"), fechas(10, "", ""))
        // Lowercase desc is accepted, and the limit of 2 keeps the two latest days.
        assertEquals(listOf("20261217", "20261216"), fechas(2, "desc", "="))

        helper.deleteTotalesByFecha(dao, "20261216")
        assertEquals(listOf("20261215", "20261217"), fechas(10, "ASC", "="))
    }

    @Test
    fun detalleDeleteNeedsFechaAndIdActivo() {
        val dao: Dao<DetallePlanificados, Int> = CheckPointApplication.databaseHelper.getDao(DetallePlanificados::class.java)
        for ((fecha, activo) in listOf("20261217" to "7", "20261217" to "8", "20261216" to "7")) {
            helper.saveDetallePlanificado(DetallePlanificados().apply { this.fecha = fecha; this.idActivo = activo }, dao)
        }
        // Deletes only rows matching both day and idActivo: the same asset on another day and
        // another asset on the same day stay.
        helper.deleteDetallePlanificado(dao, "20261217", "7")
        assertEquals(listOf("20261216" to "7", "20261217" to "8"),
            helper.getDetallePlanificado(dao)!!.map { it.fecha to it.idActivo }.sortedBy { it.first })
    }
}
