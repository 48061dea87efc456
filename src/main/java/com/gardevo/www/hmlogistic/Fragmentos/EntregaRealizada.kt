/*
 * Shows the user's completed deliveries in a list. onCreateView wires the views and
 * pull-to-refresh, then calls obtenerEntregasRealizadas. That method hides the list and the
 * no-data text, and fetches the feed from VisitaService with the session and country of a
 * SupervisorMain host. On the UI thread, setDataModelEntregasRealizadas then renders the feed.
 * When grupo is "1", rows go into a sectioned adapter with a header each time the despachador
 * changes; otherwise a plain list is used. The progress bar covers only the initial load, while a
 * pull refresh stops the swipe spinner instead.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Activities.SupervisorMain
import com.gardevo.www.hmcheckpoint.Adapters.ItemVisitaRealizadaAdapter
import com.gardevo.www.hmcheckpoint.Adapters.SimpleSectionedRecyclerViewAdapter
import com.gardevo.www.hmcheckpoint.Entities.LoginBody
import com.gardevo.www.hmcheckpoint.R
import com.gardevo.www.hmcheckpoint.Service.VisitaService

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class entregaRealizada : Fragment() {

    /**
     * Assigned only in setDataModelEntregasRealizadas when the feed has items; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ItemVisitaRealizadaAdapter
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var pbentregasrealizadas: ProgressBar? = null
    var entregaRealizadaView: View? = null
    /**
     * Read from the "grupo" argument; obtenerEntregasRealizadas turns null or empty into "0", and
     * only "1" selects the sectioned layout.
     */
    private var grupo:String?=null
    private var rvVisitaRealizada: RecyclerView? =  null
    private var nodataEntregaREalizadaTv : TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
            // newInstance never puts "grupo", so instances built through it fall back to "0" and
            // get the plain list.
            grupo = it.getString("grupo")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        entregaRealizadaView = inflater.inflate(R.layout.fragment_entrega_realizada, container, false)

        pbentregasrealizadas = entregaRealizadaView!!.findViewById(R.id.pbentregasrealizadas)
        var progress = pbentregasrealizadas?.getIndeterminateDrawable()
        // Tints the indeterminate spinner; the progress bar must exist in the layout, or the !!
        // throws.
        progress!!.setColorFilter(getResources().getColor(az.plainpie.R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)

        rvVisitaRealizada = entregaRealizadaView?.findViewById(R.id.visitasRealizadasRv)
        swipeRefreshLayout = entregaRealizadaView!!.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        nodataEntregaREalizadaTv = entregaRealizadaView!!.findViewById(R.id.nodataEntregaRealizadaTv)

        swipeRefreshLayout!!.setColorSchemeResources(az.plainpie.R.color.colorPrimary)
        swipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                pullRefresh()
            }
        })

        // Hidden here but shown again at once, because obtenerEntregasRealizadas defaults to
        // makeBehaviourProgress = true; it stays visible until the callback.
        showProgress(false)
        obtenerEntregasRealizadas()




        return entregaRealizadaView
    }


    fun showProgress(show: Boolean) {
        pbentregasrealizadas!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Renders a fetched feed. The list is made visible first, so an empty feed leaves an empty
     * list visible with the no-data text over it.
     */
    fun setDataModelEntregasRealizadas(entregas: EntregasRealizadasFeed){
        rvVisitaRealizada!!.visibility = View.VISIBLE
        if(entregas.EntregasRealizadas.size > 0){
            if(grupo.equals("1")){
                adapter = ItemVisitaRealizadaAdapter(this.activity!!, entregas.EntregasRealizadas)
                rvVisitaRealizada?.layoutManager = LinearLayoutManager(this.activity)
                rvVisitaRealizada?.setHasFixedSize(true)
                rvVisitaRealizada?.adapter = adapter
                // contador mirrors the index of the current entrega, which is why secciones
                // records header positions in item coordinates.
                var secciones = arrayListOf<SimpleSectionedRecyclerViewAdapter.Section>()
                var contador = 0

                // A new section starts wherever the dispatcher changes
                entregas.EntregasRealizadas.forEach { entrega ->
                    if (contador <= 0){
                        var seccion = entrega.despachador
                        val section = SimpleSectionedRecyclerViewAdapter.Section(contador, seccion)
                        secciones.add(section)
                    } else {
                        // contador is the index of entrega, so contador - 1 is the previous item.
                        var anterior = entregas.EntregasRealizadas[contador - 1].despachador
                        var actual = entrega.despachador
                        if (actual != anterior) {
                            var section = actual
                            secciones.add(SimpleSectionedRecyclerViewAdapter.Section(contador, section))
                        }
                    }
                    contador++
                }

                //Add your adapter to the sectionAdapter
                val dummy = arrayOfNulls<SimpleSectionedRecyclerViewAdapter.Section>(secciones.size)
                val mSectionedAdapter: SimpleSectionedRecyclerViewAdapter =
                        SimpleSectionedRecyclerViewAdapter(activity, R.layout.sections, R.id.section_text, adapter)
                mSectionedAdapter.setSections(secciones.toArray(dummy))

                // Replaces the plain adapter set above; the sectioned adapter wraps it and inserts
                // the header rows.
                rvVisitaRealizada!!.adapter = mSectionedAdapter
                adapter.notifyDataSetChanged()
                mSectionedAdapter.notifyDataSetChanged()
                rvVisitaRealizada!!.visibility = View.VISIBLE
            } else{
                // Non-grouped view: the same item adapter, with no headers.
                adapter = ItemVisitaRealizadaAdapter(this.activity!!, entregas.EntregasRealizadas)
                rvVisitaRealizada?.adapter = adapter
                rvVisitaRealizada?.layoutManager = LinearLayoutManager(this.activity)
                rvVisitaRealizada?.setHasFixedSize(true)
                adapter.notifyDataSetChanged()
            }
        }else{
            nodataEntregaREalizadaTv!!.visibility = View.VISIBLE
        }
    }

    /**
     * Skips the progress bar and asks the callback to clear the swipe spinner.
     */
    fun pullRefresh() {
        obtenerEntregasRealizadas(false, true)
    }

    /**
     * Loads completed deliveries. makeBehaviourProgress toggles the progress bar, and
     * ispullrefresh stops the swipe spinner when the result arrives.
     */
    fun obtenerEntregasRealizadas(makeBehaviourProgress: Boolean = true, ispullrefresh: Boolean = false){
        var login: LoginBody? = null
        val pais: String


        // login is set only for a SupervisorMain host; any other host gets country "EC" and no
        // session.
        if (activity is SupervisorMain) {
            login = (activity as SupervisorMain).session
            pais = (activity as SupervisorMain).pais!!
        }else{
            pais = "EC"
        }

        if(makeBehaviourProgress){
            showProgress(true)
        }
        // Both result views are hidden while loading, so stale rows or a stale no-data message are
        // not shown during the request.
        rvVisitaRealizada!!.visibility = View.GONE
        nodataEntregaREalizadaTv!!.visibility = View.GONE

        // Example: null or "" becomes "0", while "1" stays "1" and is sent to the service as the
        // group filter.
        grupo = if(grupo.isNullOrEmpty()) "0" else grupo

        // The callback is marshalled to the UI thread; if the fragment is no longer attached,
        // activity is null and the result is dropped.
        VisitaService.entregasRealizadas(this.activity!!, pais, login!!.usuario, login.clave, grupo!!){complete->
            activity?.runOnUiThread {
                if(makeBehaviourProgress){
                    showProgress(false)
                }
                if(ispullrefresh){
                    swipeRefreshLayout!!.setRefreshing(false)
                }
                setDataModelEntregasRealizadas(complete)
            }
        }
    }



    // TODO: Rename method, update argument and hook method into UI event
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
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment entregaRealizada.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                entregaRealizada().apply {
                    // Only param1 and param2 are stored, and onCreate reads them back under the
                    // same keys.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
