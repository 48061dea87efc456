/*
 * Runs the older supervisor screen through a full session against the reset stub server. It logs
 * in, opens SupervisorMain with the session and country extras, checks the four tab titles, then
 * selects each tab and checks the rows its fragment shows. Along the way it refreshes the first
 * tab with a simulated pull and finally logs out through the menu's confirm dialog. Pages are
 * reached by the ViewPager's fragment tags, and every list is measured and laid out by hand so its
 * rows exist as child views.
 */
package com.gardevo.www.hmcheckpoint

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.Activities.LoginActivity
import com.gardevo.www.hmcheckpoint.Activities.SupervisorMain
import com.gardevo.www.hmcheckpoint.Entities.LoginBody
import com.gardevo.www.hmcheckpoint.TestSupport.waitUntil
import com.gardevo.www.hmlogistic.Fragmentos.entregaRealizada
import com.gardevo.www.hmlogistic.Fragmentos.reporteGeneralDespachos
import com.gardevo.www.hmlogistic.Fragmentos.resumenTrabajo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The legacy supervisor screen (SupervisorMain) with its four tabs, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SupervisorMainTest {

    /** Lays the list out as on screen and gives each row's text in view [id], or null for a row without it. */
    private fun rows(list: RecyclerView, id: Int = R.id.section_text): List<String?> {
        // An exact 480 by 8000 box is tall enough for every row of these short lists to be bound,
        // because RecyclerView only creates views for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        // Rows are read in screen order; a row whose layout lacks view id gives null, which
        // callers either filter out or keep to check the shape of a grouped list.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Pulls the list down as a finger does; Robolectric runs no spinner animation, so its end hands on to the listener. */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // All events share one down time and event time, so the layout takes them as one gesture.
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        // Moves in 20 px steps, from y 30 up to y 1490, drag far past the refresh trigger so the
        // release starts a refresh.
        for (y in 30..1500 step 20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 1500f, 0))
        // This proves the gesture itself was recognised before the listener is called by hand
        // through the private mListener field.
        assertTrue(layout.isRefreshing)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun legacyScreenTabsLoadAndLogout() {
        TestSupport.freshServer()
        // The work summary and the dispatchers' averages come with the supervisor's login answer
        TestSupport.login("super1", "super123")

        val intent = Intent(RuntimeEnvironment.getApplication(), SupervisorMain::class.java)
                .putExtra("sesion", LoginBody("super1", "super123")).putExtra("pais", "PE")
        val screen = TestSupport.open(intent, SupervisorMain::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tabs_main)
        assertEquals(listOf("Resumen Trabajos", "Promedio Entregas", "Consulta de Entregas", "Reporte General"),
                (0..3).map { tabs.getTabAt(it)!!.text.toString() })
        // Selecting the tab and running pending transactions attaches that page.
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so the lookup finds the page's fragment.
        val open = { tab: Int ->
            tabs.getTabAt(tab)!!.select()
            screen.supportFragmentManager.executePendingTransactions()
            screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_main}:$tab")!!
        }

        val resumen = open(0) as resumenTrabajo
        assertEquals(listOf("Zona Norte", "Zona Sur"), rows(resumen.resumenRv!!).filterNotNull())
        // The same two zones before and after the pull show that the reload neither drops nor
        // duplicates rows.
        pullDown(resumen.view!!.findViewById(R.id.swrResTrab))
        waitUntil { !resumen.view!!.findViewById<SwipeRefreshLayout>(R.id.swrResTrab).isRefreshing }
        assertEquals(listOf("Zona Norte", "Zona Sur"), rows(resumen.resumenRv!!).filterNotNull())

        assertEquals(listOf("Carlos Mendoza", "Luis Paredes"), rows(open(1).view!!.findViewById(R.id.promedioRv), R.id.nombreDespTv))

        val entregas = open(2) as entregaRealizada
        val entregasRv = entregas.view!!.findViewById<RecyclerView>(R.id.visitasRealizadasRv)
        // This tab fills its list from an answer that arrives later and shows the list only then.
        waitUntil { entregasRv.visibility == View.VISIBLE }
        // Nulls are rows without a section_text view, so each named row heads its own detail rows:
        // three under the first name and one under the second.
        assertEquals(listOf("Carlos Mendoza", null, null, null, "Luis Paredes", null), rows(entregasRv))

        val reporte = open(3) as reporteGeneralDespachos
        // The app keeps no general report rows: the list is empty and says so
        assertEquals(CheckPointApplication.listaGeneralDespachosRealizados.size, reporte.view!!.findViewById<ListView>(R.id.reporteLv).count)
        // The empty-list message is visible because the list has no rows.
        assertEquals(View.VISIBLE, reporte.view!!.findViewById<View>(R.id.nodataReporteTv).visibility)

        // Choosing the power-off item opens a confirm dialog; pressing its positive button and
        // idling the looper lets the screen start login and finish itself.
        shadowOf(screen).clickMenuItem(R.id.action_off)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
