/*
 * Provides a fragment base that puts a subclass's own layout inside a shared frame and switches
 * that frame between three states: content shown, an inline spinner, and a retry prompt. A
 * subclass calls addLyout once its view exists, then calls showLoadingOver or showLoadingIn while
 * work runs. When the work ends it calls dismissLoadingIn, showRetry, showMessage or showToast.
 * The blocking overlay is one ProgressDialog, created on first use and then reused, and every time
 * it is dismissed onDismiss calls doCancel. Taps on the retry text and on the host toolbar's
 * refresh and filter buttons reach the subclass only through the empty open hooks it overrides.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.Activities.DetalleDespachoAsignadoActivity
import com.gardevo.www.hmcheckpoint.Activities.MainActivity
import com.gardevo.www.hmcheckpoint.R

/**
 * Implements OnDismissListener so the fragment can register itself as the listener of its own
 * progress dialog.
 */
open class BaseFragment:Fragment(), DialogInterface.OnDismissListener {

    /**
     * Assigned only in showLoadingOver, so every other use checks ::progress.isInitialized first.
     */
    lateinit var progress :ProgressDialog
    lateinit var snackbar :Snackbar

    /**
     * Returns false when there is no active network, and throws if the fragment is not attached to
     * an activity.
     */
    fun isConnected():Boolean{
        val connectivity = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.activeNetworkInfo
        return info!= null && info.isConnected

    }

    // Support Fragment 28 has no requireView(); subclasses call it.
    fun requireView(): View {
        // Throws if called before onCreateView has returned or after the view has been destroyed.
        return view!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The overlay dialog belongs to the activity's window, so it goes with the fragment.
    override fun onDestroy() {
        super.onDestroy()
        if (::progress.isInitialized && progress.isShowing) progress.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val res = inflater.inflate(R.layout.base_layout, container, false)
        val retry = res.findViewById<TextView>(R.id.txt_reintentar)
        // Only the retry text is wired here, so the retry state leads back to the subclass through
        // doRetry.
        retry.setOnClickListener {
            doRetry()
        }
        return res
    }

    // Inflates the given layout into the content area and wires the host activity's toolbar buttons
    fun addLyout(layout:Int){
        // Inflating with a null root ignores the XML root's layout params, which is why
        // match-parent params are set by hand just below.
        val view =LayoutInflater.from(activity).inflate(layout, null, false)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        // Needs the base view, so this must run after onCreateView has returned.
        this.view!!.findViewById<LinearLayout>(R.id.content_linear).addView(view)

        // In MainActivity the refresh and filter buttons are shown; in
        // DetalleDespachoAsignadoActivity the filter button is hidden but still gets a listener;
        // any other host's toolbar is left untouched.
        if(activity is MainActivity){
            val act=activity as MainActivity
            act.runOnUiThread{
                act.findViewById<ImageButton>(R.id.refresh_global).visibility=View.VISIBLE
            }
            // A new listener replaces the previous one, so the last fragment that called addLyout
            // receives the toolbar taps.
            act.findViewById<ImageButton>(R.id.refresh_global).setOnClickListener{
                onRefresh()
            }

            act.runOnUiThread{
                act.findViewById<ImageButton>(R.id.filter_global).visibility=View.VISIBLE
            }
            act.findViewById<ImageButton>(R.id.filter_global).setOnClickListener{
                onFilter()
            }
        }else if(activity is DetalleDespachoAsignadoActivity){
            val act=activity as DetalleDespachoAsignadoActivity
            act.runOnUiThread{
                act.findViewById<ImageButton>(R.id.filter_global).visibility=View.GONE
            }
            act.findViewById<ImageButton>(R.id.filter_global).setOnClickListener{
                onFilter()
            }
        }

    }

    fun showLoadingOver() {
        if (!::progress.isInitialized) {
            progress = ProgressDialog(activity)
            progress.setOnDismissListener(this)
            progress.isIndeterminate = true
            // Back can cancel the dialog, and through onDismiss that reaches doCancel; touches
            // outside it are ignored.
            progress.setCancelable(true)
            progress.setCanceledOnTouchOutside(false)
            progress.setMessage(getString(R.string.lbl_cargando))
        }
        progress.show()
        // The nullable lookups let this run against a view that lacks these ids without throwing.
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun dismissLoadingOver() {
        // Safe to call before any overlay has ever been created.
        if(::progress.isInitialized) {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun showMessage(message:String){
        val title = getString(R.string.lbl_error_default)

        val builder = AlertDialog.Builder(activity!!)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.lbl_aceptar)) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
        // After the alert is shown, the frame returns to the content state.
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun showToast(message: String) {
        // The snackbar is attached to the activity's content root, so where it appears does not
        // depend on this fragment's layout.
        val snackbar = Snackbar.make(activity!!.getWindow().getDecorView().findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_LONG).setAction(getString(R.string.lbl_aceptar), null)
        val textColor = Color.BLUE
        snackbar.setActionTextColor(textColor)
        val snackbarView = snackbar.getView()
        snackbarView.setBackgroundColor(Color.LTGRAY)
        // The snackbar_text id comes from the support design library and is used to restyle the
        // message text.
        val tv = snackbarView.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        tv.setTextColor(Color.BLACK)
        tv.textSize = 15f
        snackbar.show()
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    /**
     * Fires on every dismissal, including the ones made by dismissLoadingOver and onDestroy, so
     * doCancel runs whenever the overlay goes away, not only when the user cancels.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        doCancel()
    }

    fun showLoadingIn() {
        // The overlay is dismissed first so only the inline spinner shows; retry_linear holds both
        // the spinner and the retry text, and here the spinner is shown and the text hidden.
        dismissLoadingOver()
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.VISIBLE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.GONE
        }
        if(view!!.findViewById<TextView?>(R.id.txt_reintentar)!= null ) {
            view!!.findViewById<TextView>(R.id.txt_reintentar).visibility = View.GONE
        }
        if(view!!.findViewById<ProgressBar?>(R.id.progress_bar)!= null ) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }


    }
    /**
     * Returns to the content state with the spinner and the retry text both hidden, so the next
     * showLoadingIn or showRetry starts from a known state.
     */
    fun dismissLoadingIn() {

        dismissLoadingOver()
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
        if(view!!.findViewById<TextView?>(R.id.txt_reintentar)!= null ) {
            view!!.findViewById<TextView>(R.id.txt_reintentar).visibility = View.GONE
        }
        if(view!!.findViewById<ProgressBar?>(R.id.progress_bar)!= null ) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Uses the same panel as showLoadingIn but shows the retry text instead of the spinner;
     * tapping the text calls doRetry.
     */
    fun showRetry() {
        dismissLoadingOver()
        if(view!!.findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.retry_linear).visibility = View.VISIBLE
        }
        if(view!!.findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            view!!.findViewById<LinearLayout>(R.id.content_linear).visibility = View.GONE
        }
        if(view!!.findViewById<TextView?>(R.id.txt_reintentar)!= null ) {
            view!!.findViewById<TextView>(R.id.txt_reintentar).visibility = View.VISIBLE
        }
        if(view!!.findViewById<ProgressBar?>(R.id.progress_bar)!= null ) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Called from onDismiss whenever the overlay dialog is dismissed.
     */
    open fun doCancel(){}

    /**
     * Called when the user taps the retry text.
     */
    open fun doRetry(){}

    /**
     * Called from the host activity's filter button once addLyout has wired it.
     */
    open fun onFilter(){}

    /**
     * Called from MainActivity's refresh button once addLyout has wired it.
     */
    open fun onRefresh(){}

}
