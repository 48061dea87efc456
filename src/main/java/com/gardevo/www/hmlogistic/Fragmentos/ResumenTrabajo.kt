/*
 * Shows the cached work summary, CheckPointApplication.listResumenTrabajo, in a RecyclerView with
 * a section header for each run of equal grupo values. onCreateView renders the cached list
 * immediately, and a pull triggers pullToRefresh. That method hides the list and calls
 * VisitaService.getVistasProgramadas with the SupervisorMain host's session and country. The
 * shared list is replaced only when the feed's error is "false" and resumenTrabajo is non-empty.
 * Then, on the UI thread, the list is re-rendered or simply shown again, and the spinner stops.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardevo.www.hmcheckpoint.Activities.SupervisorMain
import com.gardevo.www.hmcheckpoint.Adapters.ItemResumenTrabajoAdapter
import com.gardevo.www.hmcheckpoint.Adapters.SimpleSectionedRecyclerViewAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Service.VisitaService

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class resumenTrabajo : Fragment() {
    var resumenRv: RecyclerView? = null
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    private var srlResTrab: SwipeRefreshLayout?=null

    /**
     * Recreated on every setDataModelResumenTrabajo call, so it always wraps the current shared
     * list.
     */
    lateinit var adapter: ItemResumenTrabajoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view=inflater!!.inflate(R.layout.fragment_resumen_trabajo, container, false)
        resumenRv=view.findViewById(R.id.resumenRv)
        srlResTrab=view.findViewById(R.id.swrResTrab)
        srlResTrab!!.setColorSchemeResources(az.plainpie.R.color.colorPrimary)
        srlResTrab!!.setOnRefreshListener { this.pullToRefresh() }

        setDataModelResumenTrabajo()

        return view
    }

    /**
     * Rebuilds both adapters from the shared list each time. Example: grupos X, X, Y, Y, X give
     * headers at 0 (X), 2 (Y) and 4 (X). An empty list makes the range 0..-1, so the loop does not
     * run and no headers are set.
     */
    fun setDataModelResumenTrabajo(){
        adapter = ItemResumenTrabajoAdapter(activity!!, CheckPointApplication.listResumenTrabajo)
        resumenRv!!.layoutManager = LinearLayoutManager(activity)
        resumenRv!!.setHasFixedSize(true)

        var sectionList: MutableList<SimpleSectionedRecyclerViewAdapter.Section> = mutableListOf()

        // A section header starts at the first item and wherever the group changes
        for (position in 0..CheckPointApplication.listResumenTrabajo.count()-1){

            if(position <= 0){
                val section = SimpleSectionedRecyclerViewAdapter.Section(position, CheckPointApplication.listResumenTrabajo[position].grupo);
                sectionList.add(section)
            }else{
                val grupoAnterior = CheckPointApplication.listResumenTrabajo[position-1].grupo
                if(CheckPointApplication.listResumenTrabajo[position].grupo != grupoAnterior){
                    val grupo = CheckPointApplication.listResumenTrabajo[position].grupo;
                    val section = SimpleSectionedRecyclerViewAdapter.Section(position, grupo);
                    sectionList.add(section)
                }
            }
        }

        // setSections takes an array, so the collected sections are copied into one.
        val sections = sectionList.toTypedArray()

        val mSectionedAdapter = SimpleSectionedRecyclerViewAdapter(activity,
                R.layout.sections, R.id.section_text, adapter )

        mSectionedAdapter.setSections(sections)

        // The RecyclerView shows the sectioned wrapper, which inserts headers around the item
        // adapter's rows.
        resumenRv!!.adapter = mSectionedAdapter
        resumenRv!!.visibility=View.VISIBLE
    }

    fun pullToRefresh() {
        // The host must be a SupervisorMain, and its session and pais must be set for this
        // request.
        val session=(activity as SupervisorMain).session
        val pais=(activity as SupervisorMain).pais
        resumenRv!!.visibility = View.GONE

        VisitaService.getVistasProgramadas(activity!!, pais!!, session!!.usuario, session!!.clave, {feed->
            if(feed.error=="false"){
                if(feed.resumenTrabajo !=null){
                    if(feed.resumenTrabajo!!.size>0){
                        // The list is replaced in CheckPointApplication, so later renders and
                        // other readers of it see the new data.
                        CheckPointApplication.listResumenTrabajo=feed.resumenTrabajo!!
                        activity!!.runOnUiThread {
                            setDataModelResumenTrabajo()
                            // The layout is found again by id in the current view; this is the
                            // same widget as srlResTrab.
                            val layout = view!!.findViewById<SwipeRefreshLayout>(R.id.swrResTrab)
                            layout.isRefreshing = false
                        }
                    }
                    else{
                        // An empty result keeps the previous cached list and shows it again
                        // unchanged.
                        activity!!.runOnUiThread {
                            val layout = view!!.findViewById<SwipeRefreshLayout>(R.id.swrResTrab)
                            layout.isRefreshing = false
                            resumenRv!!.visibility = View.VISIBLE
                        }
                    }
                }
                else{
                    activity!!.runOnUiThread {
                        val layout = view!!.findViewById<SwipeRefreshLayout>(R.id.swrResTrab)
                        layout.isRefreshing = false
                        resumenRv!!.visibility = View.VISIBLE
                    }
                }
            }
            else{
                // On an error flag nothing is replaced; the old list comes back and the spinner
                // stops.
                activity!!.runOnUiThread {
                    val layout = view!!.findViewById<SwipeRefreshLayout>(R.id.swrResTrab)
                    layout.isRefreshing = false
                    resumenRv!!.visibility = View.VISIBLE
                }
            }
        })
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * These shadow the file-level keys with the same values, so newInstance and onCreate use
         * matching names.
         */
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: String, param2: String): resumenTrabajo {
            val fragment = resumenTrabajo()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
