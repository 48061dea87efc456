/*
 * Tests the supervisor's compliance screen after a real login against the reset stub server. The
 * @Before opens SupervisorMainNewVersion and waits for the summary fragment's progress dialog to
 * close. Each test then picks dates in the "desde" and "hasta" pickers, which reload both tabs of
 * the summary, and reads texts, adapters, dialogs and the local database. OverviewsFragment and
 * AliasFragment are found again from the summary's pager adapter on every access, so the lookups
 * stay valid after the screen is recreated. Several checks compare what is shown with the rows the
 * app stored for the picked day.
 */
package com.gardevo.www.hmcheckpoint

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.anychart.AnyChartView
import com.gardevo.www.hmcheckpoint.Activities.DetalleResumenCumplmiento
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMainNewVersion
import com.gardevo.www.hmcheckpoint.Adapters.DetallePlanificadosAdapter
import com.gardevo.www.hmcheckpoint.Adapters.ResumenCumplimientoAdapter
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.DetalleNoPlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetallePlanificados
import com.gardevo.www.hmcheckpoint.Entities.DetalleReal
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Fragments.AliasFragment
import com.gardevo.www.hmcheckpoint.Fragments.OverviewsFragment
import com.gardevo.www.hmcheckpoint.Fragments.ResumenCumplimientoFragment
import com.gardevo.www.hmcheckpoint.TestSupport.waitUntil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import stubserver.StubServer
import java.util.Calendar

/** The supervisor's compliance screen (SupervisorMainNewVersion) and the vehicle detail, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SupervisorTest {

    /**
     * The controller is kept so tests can recreate or destroy the same activity.
     */
    private lateinit var controller: ActivityController<SupervisorMainNewVersion>
    private lateinit var screen: SupervisorMainNewVersion
    /**
     * These are getters, not stored values: each access looks the fragments up again on the
     * current screen, so they follow a recreated activity.
     */
    private val resumen get() = screen.supportFragmentManager.findFragmentByTag("ResumenCumplimientoFragment") as ResumenCumplimientoFragment
    private val overviews get() = resumen.myViewPageStateAdapter!!.fragmentList[0] as OverviewsFragment
    private val alias get() = resumen.myViewPageStateAdapter!!.fragmentList[1] as AliasFragment

    @Before
    fun openScreen() {
        TestSupport.freshServer()
        val home = TestSupport.login("super1", "super123")
        assertEquals(SupervisorMainNewVersion::class.java.name, home.component!!.className)
        controller = Robolectric.buildActivity(SupervisorMainNewVersion::class.java, home).setup()
        screen = controller.get()
        // The progress dialog closing marks the end of the first load, which every test takes as
        // its starting point.
        waitUntil { !resumen.progress.isShowing }
    }

    /** Picks a day in the date picker that the "desde" or "hasta" box opens, and waits for the reload. */
    private fun pick(box: Int, day: Int, month: Int = Calendar.DECEMBER, year: Int = 2026, wait: Boolean = true) {
        // The click opens a DatePickerDialog; setting its date and pressing the positive button
        // starts a reload for the picked day.
        resumen.view!!.findViewById<View>(box).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With wait false, waitUntil still idles the looper once and then returns, so the caller
        // can act while the request is still pending.
        waitUntil { !wait || !resumen.progress.isShowing }
    }

    private fun text(fragment: android.support.v4.app.Fragment, id: Int) = fragment.view!!.findViewById<TextView>(id).text.toString()
    private fun shown(fragment: android.support.v4.app.Fragment, id: Int) = fragment.view!!.findViewById<View>(id).visibility == View.VISIBLE
    private fun aliases() = (alias.view!!.findViewById<RecyclerView>(R.id.lista).adapter as ResumenCumplimientoAdapter).registros.map { it.alias }
    /**
     * Gives the message of the last AlertDialog shown, or null when none was shown.
     */
    private fun message() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun datesLoadBothTabsAndRejectAnEarlierTo() {
        // First load: today in both boxes, and each tab left its loading state
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // With no pick yet, both boxes show today's day of the month.
        assertEquals(today, text(resumen, R.id.txtNoDia1))
        assertEquals(today, text(resumen, R.id.txtNoDia2))
        // Each tab has left its loading state: it shows either its list or its empty-data text.
        assertTrue(shown(alias, R.id.lista) || shown(alias, R.id.texto))
        assertTrue(shown(overviews, R.id.scroll) || shown(overviews, R.id.texto))

        pick(R.id.linear_date_desde, 15)
        // The count text has a leading space; two vehicles were found for the 15th.
        assertEquals(" 2 UNIDADES", text(alias, R.id.cantidad))
        assertTrue(shown(overviews, R.id.scroll))

        // A later "hasta" asks for the whole range; the tabs keep showing the "desde" day
        pick(R.id.linear_date_hasta, 16)
        val db = CheckPointApplication.databaseHelper
        // The pick for the 16th, with "desde" still on the 15th, stored three compliance records
        // for 16/12/2026 in the database.
        assertEquals(3, DataBaseHelper.instance.getRegistroCumplimiento(db.getDao(RegistroCumplimiento::class.java), "16/12/2026")!!.size)
        assertEquals(" 2 UNIDADES", text(alias, R.id.cantidad))

        // Day 14 is earlier than "desde" (15), so the screen shows an error and keeps the previous
        // "hasta" value of 16.
        pick(R.id.linear_date_hasta, 14)
        assertEquals("Ingrese un rango de fecha válida", message())
        assertEquals("16", text(resumen, R.id.txtNoDia2))

        // a new "desde" moves "hasta" to it, and the box shows so
        pick(R.id.linear_date_desde, 15)
        // Picking the 15th again as "desde" also sets "hasta" to 15.
        assertEquals("15", text(resumen, R.id.txtNoDia2))
    }

    @Test
    fun leavingBeforeTheAnswerArrives() {
        // The block holds the StubServer class lock, which the stub's answers wait on, so the
        // reply can only arrive after the screen has been destroyed.
        synchronized(StubServer::class.java) {
            pick(R.id.linear_date_desde, 16, wait = false)
            controller.pause().stop().destroy()
        }
        val db = CheckPointApplication.databaseHelper
        // The records for the 16th still reach the database after the screen is gone.
        waitUntil { DataBaseHelper.instance.getRegistroCumplimiento(db.getDao(RegistroCumplimiento::class.java), "16/12/2026")!!.size == 3 }
    }

    @Test
    fun theScreenMadeAgainHoldsOnlyItsOwnTabs() {
        // recreate() builds a new activity instance; screen must be reassigned so the getters
        // above read the new one.
        controller.recreate()
        screen = controller.get()
        waitUntil { !resumen.progress.isShowing }
        // the tabs belong to the summary, not to the screen beside it
        assertEquals(listOf(resumen), screen.supportFragmentManager.fragments)
        pick(R.id.linear_date_desde, 16)
        // After recreation the date pick still fills the alias tab with all three vehicles.
        assertEquals(listOf("ABC-123", "DEF-456", "GHI-789"), aliases())
    }

    @Test
    fun aDayWithoutRecordsSaysSo() {
        // The seed has no records for the 1st, so a message dialog appears and both tabs show
        // their empty text.
        pick(R.id.linear_date_desde, 1)
        assertEquals("No se encontraron datos para este rango de fechas.", message())
        assertTrue(shown(alias, R.id.texto))
        assertTrue(shown(overviews, R.id.texto))
    }

    @Test
    fun indicadoresShowTheDaysTotalsAndTheMonthChart() {
        // The 15th and the 17th are loaded first, then the 16th; the chart then holds one point
        // for each of the three days.
        pick(R.id.linear_date_desde, 15)
        pick(R.id.linear_date_desde, 17)
        pick(R.id.linear_date_desde, 16)
        // The percentage follows from two of the totals: 4 of 7 is 57.14%, the same value the
        // chart gives the 16th.
        assertEquals(listOf("3", "3", "7", "4", "3", "57.14%"),
                listOf(R.id.txtValue, R.id.txtValue2, R.id.txtValue3, R.id.txtValue4, R.id.txtValue5, R.id.txtValue6).map { text(overviews, it) })
        val chart = overviews.view!!.findViewById<AnyChartView>(R.id.charView).chart!!
        assertEquals(1, chart.series.size)
        assertEquals(listOf("Mar 15" to 83.33f, "Mié 16" to 57.14f, "Jue 17" to 50f), chart.series[0].data.map { it.get("x") to it.get("value") })
    }

    @Test
    fun reportesListFilterAndSearch() {
        pick(R.id.linear_date_desde, 16)
        assertEquals(listOf("ABC-123", "DEF-456", "GHI-789"), aliases())

        // Filter options 1, 2 and 3 each leave a single vehicle, and option 0 brings back all
        // three. The dialog is reopened before each choice.
        val byRange = (1..3).plus(0).map { option ->
            alias.view!!.findViewById<View>(R.id.filtro).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, option.toLong())
            aliases()
        }
        assertEquals(listOf(listOf("DEF-456"), listOf("GHI-789"), listOf("ABC-123"), listOf("ABC-123", "DEF-456", "GHI-789")), byRange)
        // After option 0 the count is back to three units.
        assertEquals(" 3 UNIDADES", text(alias, R.id.cantidad))

        val search = alias.view!!.findViewById<EditText>(R.id.edtSearch)
        // Two letters still leave all three rows, while three letters narrow the list to one and
        // update the count.
        search.setText("de")
        assertEquals(3, aliases().size)
        search.setText("def")
        assertEquals(listOf("DEF-456"), aliases())
        assertEquals(" 1 UNIDADES", text(alias, R.id.cantidad))
        search.setText("GH")
        // The search action on the keyboard also applies the filter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("GHI-789"), aliases())
    }

    @Test
    fun vehicleDetailListsAndMapsEachSegment() {
        pick(R.id.linear_date_desde, 17)
        val lista = alias.view!!.findViewById<RecyclerView>(R.id.lista)
        // The list is laid out by hand so the view holder for position 0 exists and can be
        // clicked.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 800)
        lista.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first vehicle starts the detail screen, which is opened here as Android
        // would.
        val detail = TestSupport.open(shadowOf(screen).nextStartedActivity, DetalleResumenCumplmiento::class.java)
        // The map arrives through the getMapAsync callback, which is delivered when waitUntil
        // idles the main looper.
        var map: GoogleMap? = null
        (detail.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }

        // Each of the three segments shows one list, and its rows must match the map's marker
        // titles in the same order.
        val segments = (0..2).map { segment ->
            detail.findViewById<SegmentedControl>(R.id.segmented_control).getChildAt(segment).performClick()
            waitUntil { map != null && map!!.markers.isNotEmpty() }
            val rows = (detail.findViewById<RecyclerView>(R.id.lista).adapter as DetallePlanificadosAdapter).detalles.map { it.nombrePunto }
            assertEquals(rows, map!!.markers.map { it.title })
            rows.size
        }
        // The 4, 3 and 1 rows shown equal the planned, real and unplanned rows stored for
        // 17/12/2026 and id "501".
        assertEquals(listOf(4, 3, 1), segments)

        val db = CheckPointApplication.databaseHelper
        assertEquals(listOf(4, 3, 1), listOf(
                DataBaseHelper.instance.getDetallePlanificado(db.getDao(DetallePlanificados::class.java), "17/12/2026", "501")!!.size,
                DataBaseHelper.instance.getDetalleReal(db.getDao(DetalleReal::class.java), "17/12/2026", "501")!!.size,
                DataBaseHelper.instance.getDetalleNoPlanificado(db.getDao(DetalleNoPlanificados::class.java), "17/12/2026", "501")!!.size))
    }
}
