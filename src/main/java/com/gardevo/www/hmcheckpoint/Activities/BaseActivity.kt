/*
 * Gives subclasses one layout shell and a set of view-state switches. onCreate installs
 * base_layout and routes taps on the retry text to doRetry; addLyout then inflates a subclass
 * screen into content_linear. The only field, progress, is the modal dialog, built lazily by
 * showLoadingOver and dismissed only if it exists. Every message and loading method ends by
 * setting the content and retry areas, so the last call made decides which is visible: the
 * in-screen loading pair first runs dismissLoadingOver and then sets its own state on top.
 */
package com.gardevo.www.hmcheckpoint.Activities

import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.gardevo.www.hmcheckpoint.R

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Base for activities built on base_layout, the twin of BaseFragment. It toggles between a content
 * area, a retry area with a progress bar, and a modal progress dialog. Activities that call
 * setContentView themselves replace base_layout, and the lookups below then find nothing and skip.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Stays unset until the first showLoadingOver; dismissLoadingOver checks isInitialized, so it
     * may run before any dialog exists.
     */
    lateinit var progress :ProgressDialog

    // Wraps the context so the default font set in CheckPointApplication applies to every view.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_layout)
        // This lookup has no null check, unlike the later ones, so it relies on base_layout having
        // just been set above.
        val retry = findViewById<TextView>(R.id.txt_reintentar)
        retry.setOnClickListener {
            doRetry()
        }
    }

    fun isConnected(context: Context):Boolean{
        // Uses the passed context's service; with no active network, activeNetworkInfo is null and
        // the result is false.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.activeNetworkInfo
        return info!= null && info.isConnected
    }

    fun isMyServiceRunning(serviceClass: Class<*>):Boolean{
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for every entry; a match needs the class's full name to equal the
        // service component's class name. Since Android O this list holds only the caller's own
        // services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    // Inflates the given layout into the content area
    fun addLyout(layout:Int){
        // Inflating with a null parent drops the root's XML layout params, so the next two lines
        // set MATCH_PARENT in both directions.
        val view =LayoutInflater.from(this).inflate(layout, null, false)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        // Requires content_linear, so base_layout must still be the content view; this lookup is
        // not null-checked.
        findViewById<LinearLayout>(R.id.content_linear).addView(view)
    }

    fun showLoadingOver() {
        // The dialog is built once and reused on later calls.
        if (!::progress.isInitialized) {
            progress = ProgressDialog(this)
            progress.isIndeterminate = true
            // Back cancels the dialog but a touch outside does not.
            progress.setCancelable(true)
            progress.setCanceledOnTouchOutside(false)
            progress.setMessage(getString(R.string.lbl_cargando))
        }
        progress.show()
        // Also resets the in-screen state, so an earlier showLoadingIn is undone under the dialog.
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun dismissLoadingOver() {
        if(::progress.isInitialized) {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    /**
     * The one button only dismisses; nothing else is notified when the dialog closes. The view is
     * returned to content afterwards, ending any in-screen loading or retry state.
     */
    fun showMessage(message:String){
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.lbl_aceptar)) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun showToast(message: String) {
        // Anchored to the window's android.R.id.content rather than to base_layout, so it also
        // works for subclasses with their own layout.
        val snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_LONG).setAction(getString(R.string.lbl_aceptar), null)
        val textColor = Color.BLUE
        snackbar.setActionTextColor(textColor)
        val snackbarView = snackbar.getView()
        snackbarView.setBackgroundColor(Color.LTGRAY)
        // snackbar_text is the design library's id for the message view inside the bar.
        val tv = snackbarView.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        tv.setTextColor(Color.BLACK)
        tv.textSize = 15f
        snackbar.show()
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
    }

    fun showLoadingIn() {
        // dismissLoadingOver first shows content and hides retry. The assignments below must
        // follow it to override that state.
        dismissLoadingOver()
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.VISIBLE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.GONE
        }
        // Only the progress bar shows in the retry area while loading; the retry text stays
        // hidden.
        if(findViewById<TextView?>(R.id.txt_reintentar)!= null ) {
            findViewById<TextView>(R.id.txt_reintentar).visibility = View.GONE
        }
        if(findViewById<ProgressBar?>(R.id.progress_bar)!= null ) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
    }

    fun dismissLoadingIn() {
        // Hides both the retry text and the progress bar; nothing here shows txt_reintentar again,
        // so a subclass wanting the retry prompt must make it visible itself.
        dismissLoadingOver()
        if(findViewById<LinearLayout?>(R.id.retry_linear)!= null ) {
            findViewById<LinearLayout>(R.id.retry_linear).visibility = View.GONE
        }
        if(findViewById<LinearLayout?>(R.id.content_linear)!= null ) {
            findViewById<LinearLayout>(R.id.content_linear).visibility = View.VISIBLE
        }
        if(findViewById<TextView?>(R.id.txt_reintentar)!= null ) {
            findViewById<TextView>(R.id.txt_reintentar).visibility = View.GONE
        }
        if(findViewById<ProgressBar?>(R.id.progress_bar)!= null ) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Does nothing unless a subclass overrides it. The retry text calls it.
     */
    open fun doRetry(){}

}
