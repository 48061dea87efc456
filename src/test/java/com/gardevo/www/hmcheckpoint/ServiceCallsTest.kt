/*
 * Calls functions of VisitaPreviaService and VisitaService directly with the application context.
 * It checks both the feed handed to each callback and what the call left in the shared prefs.
 * answer turns the callback style into a return value through an AtomicReference and polling.
 * TestSupport.answering replaces one endpoint's reply for the length of its block. Some tests
 * chain calls, such as creating a place and then listing it, so the second call sees the server
 * state the first one left. freshServer runs before each test.
 */
package com.gardevo.www.hmcheckpoint

import android.content.Context
import com.gardevo.www.hmcheckpoint.Entities.CategoriaFeed
import com.gardevo.www.hmcheckpoint.Entities.MotivosFeed
import com.gardevo.www.hmcheckpoint.Entities.TipoUbicacionFeed
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import com.gardevo.www.hmcheckpoint.Service.VisitaPreviaService
import com.gardevo.www.hmcheckpoint.Service.VisitaService
import com.gardevo.www.hmlogistic.Fragmentos.EntregasRealizadasFeed
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/** The calls of Service/VisitaPreviaService.kt and VisitaService.kt against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ServiceCallsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
    /**
     * Plain Gson, used to read back the JSON the services cached in prefs.
     */
    private val gson = GsonBuilder().create()

    @Before
    fun server() = TestSupport.freshServer()

    /** Makes the call and waits for what it hands to its callback (on an OkHttp thread; the first can be slow). */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        // The AtomicReference hands the value set on the callback's thread over to the test
        // thread.
        val result = AtomicReference<T>()
        call { result.set(it) }
        // A callback value of null never satisfies this wait.
        TestSupport.waitUntil { result.get() != null }
        return result.get()
    }

    @Test
    fun userInfoAllStoresPrefsAndReturnsClients() {
        val feed = answer<VisitasFeed> { VisitaPreviaService.getUserInfoAll(app, "PE", "agente1", "agente123", it) }
        // The error flag is the string "false", not a boolean.
        assertEquals("false", feed.error)
        assertEquals(listOf("BODEGA SAN MARTIN", "POLLERIA EL DORADO", "FERRETERIA LOS ANDES"), feed.clientes.map { it.nombre })
        // Usuario, clave and country are stored under these three keys.
        assertEquals(listOf("agente1", "agente123", "PE"), listOf("usuario", "clave", "country").map { prefs.getString(it, "") })
        // VisitaPrevia shows this cached feed before asking again
        val cached = gson.fromJson(prefs.getString("UsuarioFeed", ""), VisitasFeed::class.java)
        // The three clients have 2, 1 and 0 places, the same counts LugaresTest relies on.
        assertEquals(listOf(2, 1, 0), cached.clientes.map { it.ubicaciones.size })
    }

    @Test
    fun categoriasAndTiposCacheTheirJson() {
        val categorias = answer<CategoriaFeed> { VisitaPreviaService.getCategorias(app, "PE", "agente1", "agente123", it) }
        val tipos = answer<TipoUbicacionFeed> { VisitaPreviaService.getTipoUbicacion(app, "PE", "agente1", "agente123", it) }
        assertEquals(listOf("Bodega", "Restaurante", "Ferreteria"), categorias.categorias.map { it.categoria })
        assertEquals(listOf("Local comercial", "Almacen", "Oficina"), tipos.tiposUbicacion.map { it.tipoUbicacion })
        // CategoriasDialogFragment and LugaresFragment read them back from the prefs
        val cachedCategorias = gson.fromJson(prefs.getString("categorias", ""), CategoriaFeed::class.java)
        assertEquals(listOf(2, 2, 0), cachedCategorias.categorias.map { it.subCategorias.size })
        val cachedTipos = gson.fromJson(prefs.getString("tipo_ubicacion", ""), TipoUbicacionFeed::class.java)
        // The type ids come back in order as 1, 2, 3.
        assertEquals(listOf(1, 2, 3), cachedTipos.tiposUbicacion.map { it.idTipoUbicacion })
    }

    @Test
    fun newPlaceShowsInNextUserInfo() {
        val creada = answer<VisitasFeed> {
            // Arguments after the credentials are the client id "4003", type "2", name, address,
            // latitude and longitude, all passed as strings.
            VisitaPreviaService.ingresarUbicacion(app, "PE", "agente1", "agente123", "4003", "2", "Deposito", "Av. Peru 100", "-12.05", "-77.04", it)
        }
        assertEquals("false", creada.error)
        val feed = answer<VisitasFeed> { VisitaPreviaService.getUserInfoAll(app, "PE", "agente1", "agente123", it) }
        // The first single finds the client by IdEntidad; the second one asserts that the client
        // now has exactly one place.
        val lugar = feed.clientes.single { it.IdEntidad == 4003 }.ubicaciones.single()
        assertEquals(listOf("Deposito", "Av. Peru 100", 2, -12.05, -77.04),
            listOf(lugar.nombre, lugar.direccion, lugar.tipoUbicacion, lugar.latitud, lugar.longitud))
    }

    @Test
    fun entregasRealizadasByGroupListEachDriversDeliveries() {
        // With the supervisor and "1", the answer lists rows of two drivers in this order.
        val feed = answer<EntregasRealizadasFeed> { VisitaService.entregasRealizadas(app, "PE", "super1", "super123", "1", it) }
        assertEquals("false", feed.Error)
        assertEquals(listOf("Carlos Mendoza" to "BODEGA SANTA ROSA", "Carlos Mendoza" to "MINIMARKET LOS OLIVOS",
            "Carlos Mendoza" to "BODEGA DON LUCHO", "Luis Paredes" to "MARKET VILLA SUR"),
            feed.EntregasRealizadas.map { it.despachador to it.clienteNombre })
    }

    @Test
    fun finalizarEntregaIsListedAsDeliveredAndMotivosComeByEntidad() {
        // Delivery "9002" is finished with a note, and the driver's list then shows MINIMARKET EL
        // SOL with estado "T".
        val fin = answer<VisitasFeed> { VisitaService.finalizarEntrega(app, "PE", "9002", "Recibido por el encargado", it) }
        assertEquals("false", fin.error)
        val hechas = answer<EntregasRealizadasFeed> { VisitaService.entregasRealizadas(app, "PE", "chofer1", "chofer123", "0", it) }
        assertTrue(hechas.EntregasRealizadas.any { it.clienteNombre == "MINIMARKET EL SOL" && it.estado == "T" })

        // Motivos are fetched for entidad "1".
        val motivos = answer<MotivosFeed> { VisitaService.getMotivos(app, "PE", "1", it) }
        assertEquals(listOf("Entregado", "No entregado", "Reprogramado"), motivos.Motivos.map { it.Motivo })
    }

    @Test
    fun aPageThatIsNotJsonAnswersError() {
        // A non-JSON page from TestSupport.PROXY_PAGE makes the callback receive a feed with error
        // "true".
        TestSupport.answering("/api/v1/getCategorias", TestSupport.PROXY_PAGE) {
            assertEquals("true", answer<CategoriaFeed> { VisitaPreviaService.getCategorias(app, "PE", "agente1", "agente123", it) }.error)
        }
        // getVistasProgramadas is affected by replacing the /api/v1/Login answer.
        TestSupport.answering("/api/v1/Login", TestSupport.PROXY_PAGE) {
            assertEquals("true", answer<VisitasFeed> { VisitaService.getVistasProgramadas(app, "PE", "super1", "super123", it) }.error)
        }
    }

    @Test
    fun wrongPasswordAnswersError() {
        // A wrong password yields "true" in both services; the flag is named error in VisitasFeed
        // and Error in EntregasRealizadasFeed.
        assertEquals("true", answer<VisitasFeed> { VisitaPreviaService.getUserInfoAll(app, "PE", "agente1", "otra", it) }.error)
        assertEquals("true", answer<EntregasRealizadasFeed> { VisitaService.entregasRealizadas(app, "PE", "chofer1", "otra", "0", it) }.Error)
    }
}
