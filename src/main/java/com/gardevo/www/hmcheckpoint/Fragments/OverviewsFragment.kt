/*
 * Shows a daily fleet summary for a chosen date. paint stores the date, looks up the Totales
 * record for it through DataBaseHelper, fills six value fields and then calls paintGraph.
 * paintGraph reads the stored date, gathers Totales rows from the first to the last day of that
 * month and draws each one as a column in an AnyChart Cartesian chart fixed to a 0 to 100 scale.
 * The chart object and the isFirst flag persist across calls, so the chart is built and attached
 * once and later calls only replace its series. Failures in either method are logged and passed to
 * showRetry from BaseFragment.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.anychart.AnyChart
import com.anychart.AnyChartView
import com.anychart.chart.common.dataentry.DataEntry
import com.anychart.chart.common.dataentry.ValueDataEntry
import com.anychart.charts.Cartesian
import com.anychart.enums.Anchor
import com.anychart.enums.HoverMode
import com.anychart.enums.Position
import com.anychart.enums.TooltipPositionMode
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.Totales
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale

class OverviewsFragment : BaseFragment() {
    /**
     * Built on the first paintGraph call and reused after that; it stays null until then, so the
     * non-null assertions in paintGraph rely on isFirst being true on that first call.
     */
    var cartesian: Cartesian? = null
    /**
     * Replaced with a new list on each paintGraph call, so entries from an earlier date never
     * carry over.
     */
    var data : ArrayList<DataEntry>?=null
    /**
     * Stays true until paintGraph has attached the chart to the view; it decides whether the chart
     * is configured and attached, or only cleared of its series.
     */
    var isFirst = true
    /**
     * Selected date in dd/MM/yyyy form, the pattern paintGraph parses; paint sets it before
     * paintGraph reads it.
     */
    var fecha : String = ""

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1; Calendar numbers Sunday as 1, so Sunday maps to
     * index 0, "Dom".
     */
    val DAYS_WEEK: List<String> =
        Arrays.asList("Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb")

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs first because the calls that follow look up views declared in overview_layout.
        addLyout(R.layout.overview_layout)

        changeColorOverImg()

        // Nothing is shown until paint is called with a date.
        hide()

        requireView().findViewById<AnyChartView>(R.id.charView).visibility = View.GONE

    }

    fun hide(){
        // Any failure here, such as a missing view, is ignored, so hide never throws.
        try {
            requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.scroll)!!.visibility = View.GONE
        }catch (e : Exception){

        }
    }

    fun paintGraph(){
        // The chart is hidden while it is rebuilt and made visible again at the end.
        requireView().findViewById<AnyChartView>(R.id.charView).visibility = View.GONE

        if (!isFirst) {
            // Clearing the old series stops repeated calls from stacking one more column series
            // onto the same chart each time.
            cartesian!!.removeAllSeries()
        }

        if (isFirst) {

            cartesian = AnyChart.column()
            cartesian?.animation(false)
            cartesian?.title()?.fontColor("#000000")
            // The fixed 0 to 100 range matches cumplimientoFlota being shown as a percentage.
            cartesian?.yScale()?.minimum(0.0)
            cartesian?.yScale()?.maximum(100.0)
            cartesian?.yAxis(0)?.labels()!!.format("{%Value}{groupsSeparator: }")
            cartesian?.tooltip()?.positionMode(TooltipPositionMode.POINT)
            cartesian?.interactivity()?.hoverMode(HoverMode.BY_X)
            cartesian?.xAxis(0)?.title("Días")
            cartesian?.yAxis(0)?.title("Porcentaje")
            cartesian?.xAxis(0)?.title()?.fontColor("#000000")
            cartesian?.yAxis(0)?.title()?.fontColor("#000000")
        }


        data = ArrayList<DataEntry>()

        val listTotales = ArrayList<Totales>()

        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            val myCal = Calendar.getInstance()
            // A date not in dd/MM/yyyy form makes parse throw, which jumps to the catch below and
            // leaves data empty or partly filled.
            myCal.time = sdf.parse(fecha)
            val curYear = myCal.get(Calendar.YEAR)
            val curMonth = myCal.get(Calendar.MONTH) + 1
            val curDay = myCal.get(Calendar.DAY_OF_MONTH)
            val curDayWeek = myCal.get(Calendar.DAY_OF_WEEK)

            // Number of days in the selected month, for example 30 for April and 28 or 29 for
            // February.
            var lastDate = myCal.getActualMaximum(Calendar.DATE)

            // Pads the month to two digits so the built dates match the dd/MM/yyyy pattern; month
            // 3 becomes "03", while month 11 stays "11".
            var dataMonth = "" + curMonth
            if (curMonth <= 9) {
                dataMonth = "0" + curMonth
            }

            var todayLimit = "" + lastDate
            if (lastDate <= 9) {
                todayLimit = "0" + lastDate
            }

            // For a selected date in April, these give 01/04/<year> and 30/04/<year>.
            val startDateMonth = "01/$dataMonth/" + curYear
            val endDateMonth = "$todayLimit/$dataMonth/$curYear"

            // From the first of the month up to the selected date, oldest first
            val dataBaseHelper = DataBaseHelper.getInstance()
            val totalesDao: Dao<Totales, Int> = CheckPointApplication.getDatabaseHelper().getDao(Totales::class.java)
            val totalesStartToToday =
                dataBaseHelper.getTotalesBetween(totalesDao, startDateMonth, fecha, 4, "DESC", "=")

            if (totalesStartToToday != null && totalesStartToToday.size > 0){

                // This query asks for descending order, so reversing it lets these rows run in the
                // same direction as the ascending rows appended after them.
                Collections.reverse(totalesStartToToday);

                for (totales in totalesStartToToday){
                    listTotales.add(totales)
                }
            }

            // From the selected date up to the last day of the month
            val totalesTodayToMonthLimit =
                dataBaseHelper.getTotalesBetween(totalesDao, fecha, endDateMonth, 3, "ASC", "");

            if (totalesTodayToMonthLimit != null && totalesTodayToMonthLimit.size > 0){

                for (totales in totalesTodayToMonthLimit){
                    listTotales.add(totales)
                }
            }

            // Each row becomes one column labelled with a weekday abbreviation and the day number;
            // for example, a Monday the 7th has DAY_OF_WEEK 2, which is index 1, giving the label
            // "Lun 7".
            for (totales in listTotales) {

                Log.e("TAG",totales.fecha +" % "+totales.cumplimientoFlota)

                val cal = Calendar.getInstance()
                cal.time = sdf.parse(totales.fecha)
                val dayBDD = cal.get(Calendar.DAY_OF_MONTH)
                val dayWeek = cal.get(Calendar.DAY_OF_WEEK)
                val dayWeekName = DAYS_WEEK.get(dayWeek - 1)

                data!!.add(ValueDataEntry("$dayWeekName $dayBDD", totales.cumplimientoFlota))
            }

        }catch (e : Exception){
            Log.e("TAG_ERROR",e.toString())
            // After showRetry the method carries on below and still draws whatever entries were
            // added before the failure.
            showRetry()
        }


        // On the first call cartesian was just created above; on later calls this adds the only
        // series left after removeAllSeries.
        val column = cartesian!!.column(data)
        cartesian!!.title("CUMPLIMIENTO DE FLOTA")
        column.tooltip().titleFormat("{%X}")
            .position(Position.CENTER_BOTTOM)
            .anchor(Anchor.CENTER_BOTTOM)
            .offsetX(0.0)
            .offsetY(5.0)
            .format("{%Value}{groupsSeparator: }");
        column.color("#bc2c24")
        // The view is bound to the chart only once; later calls change the same Cartesian object
        // in place and use invalidate to redraw it.
        if (isFirst) {
            requireView().findViewById<AnyChartView>(R.id.charView).setChart(cartesian);
        }
        isFirst = false
        requireView().findViewById<AnyChartView>(R.id.charView).invalidate()
        requireView().findViewById<AnyChartView>(R.id.charView).refreshDrawableState()
        requireView().findViewById<AnyChartView>(R.id.charView).visibility = View.VISIBLE
    }

    /**
     * Gives each of the six summary icons its own fixed tint; it is called once, from
     * onActivityCreated.
     */
    fun changeColorOverImg(){
        requireView().findViewById<ImageView>(R.id.imgViajes).setColorFilter(Color.parseColor("#6A2BC3"))
        requireView().findViewById<ImageView>(R.id.imgViajes2).setColorFilter(Color.parseColor("#4169E1"))
        requireView().findViewById<ImageView>(R.id.imgViajes3).setColorFilter(Color.parseColor("#CD853F"))
        requireView().findViewById<ImageView>(R.id.imgViajes4).setColorFilter(Color.parseColor("#DC143C"))
        requireView().findViewById<ImageView>(R.id.imgViajes5).setColorFilter(Color.parseColor("#6A5ACD"))
        requireView().findViewById<ImageView>(R.id.imgViajes6).setColorFilter(Color.parseColor("#FA8072"))
    }

    /**
     * Entry point for showing a date; the date is stored in fecha because paintGraph reads it from
     * there instead of taking a parameter.
     */
    fun paint(fecha: String) {
        this.fecha = fecha
        // All panels are hidden first, so only the branch taken below decides what becomes
        // visible.
        showLoadingIn()
        requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
        requireView().findViewById<ScrollView>(R.id.scroll)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linear1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linear2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linear3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle4).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle5).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearDetalle6).visibility = View.GONE
        try {
            val dataBaseHelper = DataBaseHelper.getInstance()
            val dao: Dao<Totales, Int> = CheckPointApplication.getDatabaseHelper().getDao(Totales::class.java)


            val totalesEncontrado: Totales
            // getTotales is called here only to test for null, then called again below with the
            // same date.
            if (dataBaseHelper.getTotales(dao, fecha) != null) {
                val databasehelper = DataBaseHelper.getInstance()
                val totalesDao: Dao<Totales, Int> = CheckPointApplication.getDatabaseHelper().getDao(Totales::class.java)
                val resultTotales = databasehelper.getTotales(totalesDao, fecha)

                // When several records match the date only the first is shown, and an empty result
                // is handled the same way as no record.
                if (resultTotales != null && resultTotales.size > 0) {
                    dismissLoadingIn()
                    totalesEncontrado = resultTotales[0]
                    requireView().findViewById<LinearLayout>(R.id.linear1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linear2).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linear3).visibility = View.VISIBLE
                    var textView : TextView = requireView().findViewById<TextView>(R.id.txtValue)
                    textView.setText("" + totalesEncontrado.viajes)

                    textView  = requireView().findViewById<TextView>(R.id.txtValue2)
                    textView.setText("" + totalesEncontrado.vehiculosAsignados)

                    textView  = requireView().findViewById<TextView>(R.id.txtValue3)
                    textView.setText("" + totalesEncontrado.puntosPlanificados)

                    textView  = requireView().findViewById<TextView>(R.id.txtValue4)
                    textView.setText("" + totalesEncontrado.puntoReal)

                    textView  = requireView().findViewById<TextView>(R.id.txtValue5)
                    textView.setText("" + totalesEncontrado.puntosNoVisitados)

                    textView  = requireView().findViewById<TextView>(R.id.txtValue6)
                    // Shown with a percent sign, so a value of 87 appears as "87%".
                    textView.setText("" + totalesEncontrado.cumplimientoFlota.toString() + "%")

                    requireView().findViewById<TextView>(R.id.texto).visibility = View.GONE
                    requireView().findViewById<ScrollView>(R.id.scroll)!!.visibility = View.VISIBLE

                    // The chart is drawn only when a record exists for the date, after the summary
                    // panels are already visible.
                    paintGraph()
                }else{
                    dismissLoadingIn()
                    // With no record, the texto view is shown in place of the scrolling summary.
                    requireView().findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.scroll)!!.visibility = View.GONE
                }
            }else{
                dismissLoadingIn()
                requireView().findViewById<TextView>(R.id.texto).visibility = View.VISIBLE
                requireView().findViewById<ScrollView>(R.id.scroll)!!.visibility = View.GONE
            }

        }catch (e : Exception){
            // Any failure in the lookups or view updates ends here, and the panels hidden at the
            // start stay hidden.
            Log.e("TAG_ERROR",e.toString())
            showRetry()
        }


    }

    /**
     * Adds nothing to the retry handling in BaseFragment.
     */
    override fun doRetry() {
        super.doRetry()
    }
}
