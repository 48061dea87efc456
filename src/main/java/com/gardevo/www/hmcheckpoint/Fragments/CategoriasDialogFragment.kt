/*
 * Shows a dialog where the user picks a category and, when that category has any, a subcategory,
 * from a category feed stored as JSON in shared preferences. onCreateView parses the feed and
 * fills the category spinner, whose listener rebuilds the subcategory spinner for each chosen
 * category, while the subcategory listener keeps the chosen id current. The fields category and
 * subcategory are the shared state: the confirm button writes them to preferences, calls
 * callNewEntidad on the hosting FormActivity and dismisses. The isCancel flag lets onCancel tell
 * that confirmed exit apart from a cancel, which finishes the activity instead.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.app.DialogFragment
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.gardevo.www.hmcheckpoint.Activities.FormActivity
import com.gardevo.www.hmcheckpoint.Entities.CategoriaFeed
import com.gardevo.www.hmcheckpoint.R

class CategoriasDialogFragment : DialogFragment() {
    var spCategoria: Spinner? = null
    var spSubCategoria: Spinner? = null
    private var tvTextCopiaCat: TextView? = null
    private var tvTextCopiaSubCat: TextView? = null
    private var llCopiaSpinnerCat: LinearLayout? = null
    private var llCopiaSpinnerSubCat: LinearLayout? = null
    private var etIdentificacionFiscal: EditText? = null

    /**
     * Holds the idCategoria of the selected entry, not its spinner position.
     */
    var category = 0
    /**
     * Id of the selected subcategory; 0 when the chosen category has none.
     */
    var subcategory = 0
    var dialog: ProgressDialog? = null

    private var etNombreCliente: EditText? = null

    private var etIdentificacion: EditText? = null
    private var etCodigoInterno: EditText? = null

    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    var usuario = ""
    var clave = ""
    var categorias = ""
    var country_flag = ""

    /**
     * True until the first category selection is handled; onCreateView does not reset it, so it
     * stays false if the view is built again on the same instance.
     */
    var inicial: Boolean = true
    /**
     * Cleared only by cerrar, just before dismissing, so onCancel can tell a confirmed close from
     * a cancel.
     */
    var isCancel: Boolean = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The same preferences file receives the selection in cerrar.
        prefs = activity?.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)


        editor = prefs!!.edit()
        isCancel = true
        country_flag = prefs!!.getString("country", "EC")!!
        usuario = prefs!!.getString("usuario", "")!!
        clave = prefs!!.getString("clave", "")!!
        categorias = prefs!!.getString("categorias", "")!!
        val gson = GsonBuilder().create()
        // Spinner positions equal indices into categoriaList.categorias, which both listeners rely
        // on.
        val categoriaList = gson.fromJson(categorias, CategoriaFeed::class.java)
        val view = inflater!!.inflate(R.layout.fragment_dialog_categoria, container, false)
        // Reset here, so the first selection pass below only preselects a subcategory whose id is
        // 0.
        category = 0;
        subcategory = 0;

        tvTextCopiaCat = view.findViewById(R.id.textcopiaCatTv)
        tvTextCopiaSubCat = view.findViewById(R.id.textcopiaSubCatTv)
        llCopiaSpinnerCat = view.findViewById(R.id.copiaSpinnerCatll)
        llCopiaSpinnerSubCat = view.findViewById(R.id.copiaSpinnerSubCatll)
        etIdentificacionFiscal = view.findViewById(R.id.identificacionFiscalet)
        spCategoria = view.findViewById(R.id.spinnerCategoria)
        spSubCategoria = view.findViewById(R.id.spinnerSubCategoria)
        val tvSubCategoria: TextView = view.findViewById(R.id.titulosubcategoria)


        // Names are added in list order, so spinner position i maps straight to
        // categoriaList.categorias[i].
        val spinnerArrayCat: MutableList<String?> = ArrayList()
        for (i in categoriaList.categorias.indices) {
            spinnerArrayCat.add(categoriaList.categorias[i].categoria)
        }

        val spinnerCategoriaArrayAdapter = activity?.let { ArrayAdapter<String?>(it, android.R.layout.simple_list_item_1, spinnerArrayCat) }

        spinnerCategoriaArrayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spCategoria!!.adapter = spinnerCategoriaArrayAdapter
        // Shows the first category's name in the copy view before any selection event arrives.
        if (categoriaList.categorias.size > 0 && tvTextCopiaCat != null) {
            tvTextCopiaCat!!.text = categoriaList.categorias[0].categoria
        }
        // Tapping the layout opens the matching spinner's dropdown, so the layout and its TextView
        // act as the visible face of each spinner.
        llCopiaSpinnerCat?.setOnClickListener { spCategoria?.performClick() }
        llCopiaSpinnerSubCat?.setOnClickListener { spSubCategoria?.performClick() }

        spCategoria!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Example: if categorias[2].idCategoria is 7, choosing the third row sets category
                // to 7.
                category = categoriaList.categorias[position].idCategoria
                if (tvTextCopiaCat != null) {
                    tvTextCopiaCat!!.text = categoriaList.categorias[position].categoria
                }
                // The first selection keeps the current subcategory; later ones reset it to the first entry
                if (inicial) {
                    val spinnerArraySubCat: MutableList<String> = ArrayList()
                    if (!categoriaList.categorias[position].subCategorias.isEmpty()) {
                        spSubCategoria?.visibility = View.VISIBLE
                        tvSubCategoria?.visibility = View.VISIBLE
                        llCopiaSpinnerSubCat?.visibility=View.VISIBLE
                        for (j in categoriaList.categorias[position].subCategorias.indices) {
                            spinnerArraySubCat.add(categoriaList.categorias[position].subCategorias[j].subCategoria)
                        }
                        val spinnerSubCategoriaArrayAdapter = activity?.let { ArrayAdapter(it, android.R.layout.simple_list_item_1, spinnerArraySubCat) }
                        spinnerSubCategoriaArrayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spSubCategoria!!.adapter = spinnerSubCategoriaArrayAdapter
                        // setSelection fires the subcategory listener, which overwrites
                        // subcategory with that entry's id; with no match the spinner stays at its
                        // first row.
                        for (i in categoriaList.categorias[position].subCategorias.indices) {
                            if (categoriaList.categorias[position].subCategorias[i].idSubCategoria == subcategory) {
                                spSubCategoria?.setSelection(i)
                            }
                        }
                    } else {
                        // A category without subcategories stores 0 and hides all three
                        // subcategory views.
                        subcategory = 0
                        tvSubCategoria?.visibility = View.GONE
                        llCopiaSpinnerSubCat?.visibility=View.GONE
                        spSubCategoria?.visibility = View.GONE
                    }
                    inicial = false
                } else {
                    normalSpinner(position)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                TODO("not implemented")
            }
            // For later category changes, stores the first subcategory's id and label at once,
            // then swaps in a new adapter, so subcategory matches the shown row even before the
            // spinner reports a selection.
            private fun normalSpinner(position: Int) {
                val spinnerArraySubCat: MutableList<String?> = ArrayList()
                if (!categoriaList.categorias[position].subCategorias.isEmpty()) {
                    subcategory = categoriaList.categorias[position].subCategorias[0].idSubCategoria
                    if (tvTextCopiaSubCat != null) {
                        tvTextCopiaSubCat!!.text = categoriaList.categorias[position].subCategorias[0].subCategoria
                    }
                    spSubCategoria?.visibility = View.VISIBLE
                    tvSubCategoria?.visibility = View.VISIBLE
                    llCopiaSpinnerSubCat?.visibility=View.VISIBLE
                    for (j in categoriaList.categorias[position].subCategorias.indices) {
                        spinnerArraySubCat.add(categoriaList.categorias[position].subCategorias[j].subCategoria)
                    }
                    val spinnerSubCategoriaArrayAdapter = activity?.let { ArrayAdapter(it, android.R.layout.simple_list_item_1, spinnerArraySubCat) }
                    spinnerSubCategoriaArrayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spSubCategoria!!.adapter = spinnerSubCategoriaArrayAdapter
                } else {
                    subcategory = 0
                    spSubCategoria?.visibility = View.GONE
                    tvSubCategoria?.visibility = View.GONE
                    llCopiaSpinnerSubCat?.visibility=View.GONE

                }
            }
        }

        spSubCategoria!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Reads through the category spinner's current position, so it needs both adapters
                // in step; example: category position 1 and subcategory position 3 give
                // categorias[1].subCategorias[3].idSubCategoria.
                subcategory = categoriaList.categorias[spCategoria!!.selectedItemPosition].subCategorias[position].idSubCategoria
                if (tvTextCopiaSubCat != null) {
                    tvTextCopiaSubCat!!.text = categoriaList.categorias[spCategoria!!.selectedItemPosition].subCategorias[position].subCategoria
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                TODO("not implemented")
            }
        }

        val btn = view.findViewById<View>(R.id.ingresarBtn) as Button
        btn.setOnClickListener { cerrar() }
        return view
    }

    private fun cerrar() {
        // Cleared first so that a cancel callback during this close does not finish the activity.
        isCancel = false
        // Both values go into the editor before the activity is called; apply updates the
        // in-memory preferences at once, so callNewEntidad can read the new keys.
        editor?.putInt("CategoriaSelectedNew", category)
        editor?.putInt("SubCategoriaSelectedNew", subcategory)
        editor?.apply()
        (activity as FormActivity).callNewEntidad()
        dismiss()

    }

    override fun onResume() {
        super.onResume()
        // Outside taps no longer cancel, so a cancel comes from the back key.
        getDialog().setCanceledOnTouchOutside(false)
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Width is 90 percent of the screen; example: 1080 px wide gives 972 px.
        val width = (displayMetrics.widthPixels * 0.9).toInt()
        // Height is a fixed 320 dp, converted to pixels for the current screen.
        getDialog().window!!.setLayout(width, convertDpToPixel(320f, activity))
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Cancelling without confirming a category closes the form
        if (isCancel) {
            val activity: FormActivity = getActivity() as FormActivity
            activity.finish()
        } else {
            // Restores the default so a later cancel of this same instance finishes the activity
            // again.
            isCancel = true
        }
    }

    /**
     * Multiplies dp by densityDpi over the 160 dpi baseline and rounds; example: 320 dp at 420 dpi
     * gives 320 × 2.625 = 840 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Int {
        return Math.round(dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }
}
