package com.gardevo.www.hmcheckpoint

import android.support.design.widget.NavigationView
import android.widget.ImageButton
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Completed deliveries, from MainActivity's drawer. */
@RunWith(RobolectricTestRunner::class)
class DespachoRealizadosTest {

    @Before
    fun server() = TestSupport.freshServer()

    @Test
    fun completedDeliveriesLoadFromServerAndRefreshShowsANewOne() {
        val main = driverMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_despachos_realizados, 0)
        TestSupport.waitUntil { clientesEnLista(main).isNotEmpty() }
        assertEquals(setOf("BODEGA SANTA ROSA", "MINIMARKET LOS OLIVOS", "BODEGA DON LUCHO"), clientesEnLista(main).toSet())

        // the delivery of "MINIMARKET EL SOL" reaches the server (as Registrar does), then the driver refreshes
        val registrar = FormBody.Builder().add("usuario", "chofer1").add("clave", "chofer123").add("idDespacho", "9002").add("Motivo", "1").build()
        OkHttpClient().newCall(Request.Builder().url("http://app.example:8080/service/v1/Registrar").post(registrar).build()).execute().close()
        main.findViewById<ImageButton>(R.id.refresh_global).performClick()
        TestSupport.waitUntil { clientesEnLista(main).size == 4 }
        assertTrue("MINIMARKET EL SOL" in clientesEnLista(main))
    }
}
