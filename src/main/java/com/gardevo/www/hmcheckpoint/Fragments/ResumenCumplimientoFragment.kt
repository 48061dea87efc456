/*
 * Shows a compliance summary for a start/end date range, with two date boxes above a two-tab pager
 * of child fragments. onActivityCreated inflates the layout, loads the first stored user, shows
 * today in both boxes, wires the date pickers and builds the pager. A confirmed date goes through
 * paintDate, which updates the boxes and the yyyyMMdd strings, and then through loading, which
 * fetches records and totals for that range, stores them locally and calls paint so both tabs
 * redraw for stringSelect. All of these methods share the date fields, the strings and usuario,
 * and loading needs attachUser to have set usuario first.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.DataBase.DataBaseHelper
import com.gardevo.www.hmcheckpoint.Entities.IRegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.RegistroCumplimiento
import com.gardevo.www.hmcheckpoint.Entities.Totales
import com.gardevo.www.hmcheckpoint.Entities.Usuario
import com.gardevo.www.hmcheckpoint.R
import com.j256.ormlite.dao.Dao
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ResumenCumplimientoFragment : BaseFragment() {

    /**
     * Start and end of the range. Each starts as today, and after a start pick both point to the
     * same Calendar object.
     */
    var date1: Calendar? = null
    var date2: Calendar? = null

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is the first month.
     */
    val MONTHS = Arrays.asList("Enero", "Febrero", "Marzo", "Abril", "Mayo",
            "Junio", "Julio", "Agosto", "Sept.", "Octubre", "Nov.", "Dic.")
    /**
     * Indexed by DAY_OF_WEEK - 1. Calendar.SUNDAY is 1, so it maps to index 0.
     */
    val DAYS_WEEK = Arrays.asList("Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes",
            "Sábado")

    var myViewPageStateAdapter: PagerAdapter? = null

    /**
     * stringDate1 and stringDate2 are yyyyMMdd values sent to the service. stringSelect is the
     * start date as dd/MM/yyyy, and it is handed to both tabs.
     */
    var stringDate1 = ""
    var stringDate2 = ""
    var stringSelect = ""

    /**
     * The first stored user, or null if none is found. loading dereferences it with !!.
     */
    private var usuario: Usuario? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must run before paintDate, which looks up the date text views in this layout.
        addLyout(R.layout.resumen_cumplimiento_layout)

        attachUser()

        date1 = Calendar.getInstance()
        date2 = Calendar.getInstance()

        // The first call points date2 at date1's Calendar, so the second call compares equal and
        // takes the accepted-range branch.
        paintDate(date1!!, true)
        paintDate(date2!!, false)

        view!!.findViewById<LinearLayout>(R.id.linear_date_desde).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateDate(true)
            }
        })

        view!!.findViewById<LinearLayout>(R.id.linear_date_hasta).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateDate(false)
            }
        })

        view!!.findViewById<LinearLayout>(R.id.buscar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })

        // Nothing is fetched here. In this class, loading runs only after a date pick or from
        // doRetry.
        setStatePageAdapter()

    }

    /**
     * The picker opens on today, not on the current selection. loading runs after either box
     * changes, even when paintDate keeps the old end date.
     */
    fun validateDate(isFrom: Boolean) {
        val mcurrentDate = Calendar.getInstance()
        val mYear = mcurrentDate.get(Calendar.YEAR)
        val mMonth = mcurrentDate.get(Calendar.MONTH)
        val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(getActivity(), object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {

                val cal = Calendar.getInstance()
                // Keeps the current time of day. The picker's month is zero-based, like
                // Calendar.MONTH.
                cal.set(selectedYear, selectedMonth, selectedDay)

                paintDate(cal, isFrom)
                loading()
            }

        }, mYear, mMonth, mDay)
        dialog.show()
    }

    /**
     * Writes the chosen date into the start or end box and rebuilds the request strings. Example:
     * month index 2 and day 5 give monthDate "03" and dayDate "05", so stringDate1 ends in "0305"
     * and stringSelect starts with "05/03/".
     */
    fun paintDate(calendar: Calendar, isFrom: Boolean) {
        val selectedYear = calendar.get(Calendar.YEAR)
        val selectedMonth = calendar.get(Calendar.MONTH)
        val selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
        val selectedDayWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val selectedNameDay = DAYS_WEEK[selectedDayWeek - 1]

        if (isFrom) {
            view!!.findViewById<TextView>(R.id.txtDia1).setText("" + selectedNameDay)
            view!!.findViewById<TextView>(R.id.txtNoDia1).setText("" + selectedDay)
            view!!.findViewById<TextView>(R.id.txtMesAnio1).setText(MONTHS[selectedMonth] + " " + selectedYear)

            var monthDate = "" + (selectedMonth + 1)
            // Index 8 gives "09" and index 9 gives "10", so only month numbers 1 to 9 get a
            // leading zero.
            if (selectedMonth < 9) {
                monthDate = "0" + (selectedMonth + 1)
            }

            var dayDate = "" + selectedDay
            if (selectedDay < 10) {
                dayDate = "0" + selectedDay
            }
            stringDate1 = selectedYear.toString() + monthDate + dayDate
            stringSelect = dayDate + "/" + monthDate + "/" + selectedYear

            // date1 and date2 now reference the same Calendar object.
            this.date1 = calendar

            // A new start date also moves the end date to it, and the end box shows that.
            stringDate2 = selectedYear.toString() + monthDate + dayDate
            view!!.findViewById<TextView>(R.id.txtDia2).setText("" + selectedNameDay)
            view!!.findViewById<TextView>(R.id.txtMesAnio2).setText(MONTHS[selectedMonth] + " " + selectedYear)
            view!!.findViewById<TextView>(R.id.txtNoDia2).setText("" + selectedDay)

            this.date2 = calendar
        } else {

            // Calendar.compareTo returns -1, 0 or 1 and compares full instants, time of day
            // included. So the end is accepted only when it is not earlier than date1.
            if (this.date1!!.compareTo(calendar) == -1 || this.date1!!.compareTo(calendar) == 0) {
                view!!.findViewById<TextView>(R.id.txtDia2).setText("" + selectedNameDay)
                view!!.findViewById<TextView>(R.id.txtMesAnio2).setText(MONTHS[selectedMonth] + " " + selectedYear)
                view!!.findViewById<TextView>(R.id.txtNoDia2).setText("" + selectedDay)

                var monthDate = "" + (selectedMonth + 1)
                if (selectedMonth < 9) {
                    monthDate = "0" + (selectedMonth + 1)
                }

                var dayDate = "" + selectedDay
                if (selectedDay < 10) {
                    dayDate = "0" + selectedDay
                }
                stringDate2 = selectedYear.toString() + monthDate + dayDate

                this.date2 = calendar
            } else {
                // Rejected end date: the end box and stringDate2 are rewritten from the date2
                // already kept, and then the message is shown.
                val selectedYear2 = this.date2!!.get(Calendar.YEAR)
                val selectedMonth2 = this.date2!!.get(Calendar.MONTH)
                val selectedDay2 = this.date2!!.get(Calendar.DAY_OF_MONTH)
                val selectedDayWeek2 = this.date2!!.get(Calendar.DAY_OF_WEEK)
                val selectedNameDay2 = DAYS_WEEK[selectedDayWeek2 - 1]

                view!!.findViewById<TextView>(R.id.txtDia2).setText("" + selectedNameDay2)
                view!!.findViewById<TextView>(R.id.txtMesAnio2).setText(MONTHS[selectedMonth2] + " " + selectedYear2)
                view!!.findViewById<TextView>(R.id.txtNoDia2).setText("" + selectedDay2)

                var monthDate = "" + (selectedMonth2 + 1)
                if (selectedMonth2 < 9) {
                    monthDate = "0" + (selectedMonth2 + 1)
                }

                var dayDate = "" + selectedDay2
                if (selectedDay2 < 10) {
                    dayDate = "0" + selectedDay2
                }
                stringDate2 = selectedYear2.toString() + monthDate + dayDate

                showMessage("Ingrese un rango de fecha válida")
            }

        }
    }

    private fun setStatePageAdapter() {
        // Built on the child fragment manager, so the tabs belong to this fragment. The order of
        // addFragment matters, because loading and paint cast index 0 to OverviewsFragment and
        // index 1 to AliasFragment.
        myViewPageStateAdapter = PagerAdapter(childFragmentManager)
        if (myViewPageStateAdapter != null) {
            myViewPageStateAdapter!!.addFragment(OverviewsFragment(), "Indicadores")
            myViewPageStateAdapter!!.addFragment(AliasFragment(), "Reportes")
        }

        val viewPager = view!!.findViewById<ViewPager>(R.id.pager)
        viewPager.setAdapter(myViewPageStateAdapter)
        // With two pages, a limit of 2 keeps both pages retained while the other is shown.
        viewPager.setOffscreenPageLimit(2)

        val tabLayout = view!!.findViewById<TabLayout>(R.id.tabs)
        // The second argument makes the tabs refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(view!!.findViewById<ViewPager>(R.id.pager), true)

    }

    /**
     * Shows the overlay, hides both tabs, then either repaints at once when offline or asks the
     * service for the range. Every path out ends in paint, which closes the overlay.
     */
    fun loading() {
        showLoadingOver()

        if (myViewPageStateAdapter != null) {
            // Only the size is checked before reading indexes 0 and 1, so this relies on
            // setStatePageAdapter having added both pages.
            if (myViewPageStateAdapter!!.fragmentList.size > 0) {
                (myViewPageStateAdapter!!.fragmentList[0] as OverviewsFragment).hide()
                (myViewPageStateAdapter!!.fragmentList[1] as AliasFragment).hide()

            }
        }

        // Offline, no request is made, but the tabs are still asked to repaint.
        if (!isConnected()) {
            dismissLoadingOver()
            showToast(getString(R.string.lbl_no_internet))
            paint()
            return
        }

        try {
            // A connect, write or read that takes longer than 80 seconds fails and ends in
            // onFailure.
            val client = OkHttpClient.Builder()
                    .connectTimeout(80, TimeUnit.SECONDS)
                    .writeTimeout(80, TimeUnit.SECONDS)
                    .readTimeout(80, TimeUnit.SECONDS).build()

            // Country 1 uses its own server
            var BASE_URL = "http://app.example:8080/service/v1/"
            if (usuario!!.pais == 1) {
                BASE_URL = "http://app-pe.example:8080/service/v1/"
            }

            val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            val service = retrofit.create<IRegistroCumplimiento>(IRegistroCumplimiento::class.java)

            val call = service.getRegisterCumplimiento(usuario!!.usuario, usuario!!.clave,
                    stringDate1, stringDate2, "1")

            // The request runs asynchronously. Only one of onResponse or onFailure runs for it.
            call.enqueue(object : Callback<IRegistroCumplimiento.dataRegister> {
                override fun onResponse(call: Call<IRegistroCumplimiento.dataRegister>, response: Response<IRegistroCumplimiento.dataRegister>) {
                    if (response.isSuccessful) {
                        try {
                            val dataRegister = response.body()

                            // The selected day, unless records name their own date.
                            var fecha: String? = stringSelect

                            // error false means data came back, and error true shows the no-data
                            // message. A null body or a null error flag skips straight to paint.
                            if (dataRegister != null && dataRegister.error != null) {
                                if (!dataRegister.error!!) {
                                    if (dataRegister.registroCumplimiento != null && dataRegister.registroCumplimiento!!.size > 0) {
                                        val dataBaseHelper = DataBaseHelper.getInstance()
                                        val daoRegistroCumplimiento: Dao<RegistroCumplimiento, Int> = CheckPointApplication.getDatabaseHelper().getDao(RegistroCumplimiento::class.java)
                                        // Stored records are deleted only for the fecha of the
                                        // first returned record, and then every returned record is
                                        // saved.
                                        dataBaseHelper.deleteRegistroCumplimientoByFecha(daoRegistroCumplimiento, dataRegister.registroCumplimiento!!.get(0).fecha)

                                        for (registroCumplimiento: RegistroCumplimiento in dataRegister.registroCumplimiento!!) {
                                            // After the loop, fecha holds the last record's date.
                                            // For records dated A and then B, the totals are
                                            // stored under B. If no records came back, the totals
                                            // use stringSelect instead.
                                            fecha = registroCumplimiento.fecha
                                            dataBaseHelper.saveRegistroCumplimiento(registroCumplimiento, daoRegistroCumplimiento)
                                        }
                                    }

                                    if (dataRegister.totales != null) {

                                        val dataBaseHelper = DataBaseHelper.getInstance()
                                        val daoTotales: Dao<Totales, Int> = CheckPointApplication.getDatabaseHelper().getDao(Totales::class.java)
                                        // Removes any totals stored under this fecha before the
                                        // new totals are saved with that same fecha.
                                        dataBaseHelper.deleteTotalesByFecha(daoTotales, fecha!!)

                                        // insert data
                                        val totales = dataRegister.totales
                                        totales!!.fecha = fecha!!
                                        dataBaseHelper.saveTotales(totales, daoTotales)
                                    }

                                } else {
                                    showMessage("No se encontraron datos para este rango de fechas.")
                                }
                            }

                        } catch (e: Exception) {
                            // After this catch, paint runs again below, so the tabs repaint twice
                            // on this path.
                            Log.e("TAG_ERROR", e.toString())
                            paint()
                        }
                    }
                    // Runs for every response, whether successful or not.
                    paint()
                }

                override fun onFailure(call: Call<IRegistroCumplimiento.dataRegister>, t: Throwable) {
                    Log.e("TAG_ERROR", t.toString())
                    paint()
                }
            })

        } catch (e: Exception) {
            // Catches failures while building the request, such as a null usuario reaching !!.
            Log.e("TAG_ERROR", e.toString())
            paint()

        }

    }

    /**
     * Closes the overlay and, on the UI thread, passes stringSelect to both tabs, with an empty
     * second argument for AliasFragment.
     */
    fun paint() {
        // An answer that arrives after the view is gone has nothing to show.
        if (view == null) return
        dismissLoadingOver()
        // Reached only while the view exists, which is the case that activity!! relies on here.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                if (myViewPageStateAdapter != null) {

                    if (myViewPageStateAdapter!!.fragmentList.size > 0) {
                        (myViewPageStateAdapter!!.fragmentList[0] as OverviewsFragment).paint(stringSelect)
                        (myViewPageStateAdapter!!.fragmentList[1] as AliasFragment).paint(stringSelect, "")

                    }
                }
            }
        })
    }

    /**
     * Takes the first user returned by getUsuarios, which is queried twice. On any exception the
     * error is only logged and usuario keeps its previous value.
     */
    fun attachUser() {
        try {
            val dataBaseHelper = DataBaseHelper.getInstance()
            val daoUsuario: Dao<Usuario, Int> = CheckPointApplication.getDatabaseHelper().getDao(Usuario::class.java)

            if (dataBaseHelper.getUsuarios(daoUsuario) != null) {
                val list = dataBaseHelper.getUsuarios(daoUsuario)
                if (list != null && list.size > 0) {
                    usuario = list!!.get(0)
                }
            }
        } catch (e: Exception) {
            Log.e("TAG_ERROR", e.toString())
        }

    }

    /**
     * Re-runs the request with the strings from the last date selection.
     */
    override fun doRetry() {
        super.doRetry()
        loading()
    }

    /**
     * Keeps pages and titles in two parallel lists. addFragment appends to both, so an index gives
     * a matching page and title. getItem returns the stored instance rather than creating a new
     * one.
     */
    class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        val fragmentList: MutableList<Fragment> = ArrayList()
        val fragmentTitleList: MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitleList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }
    }


}
