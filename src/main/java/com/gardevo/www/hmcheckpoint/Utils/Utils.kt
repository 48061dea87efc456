/*
 * Stores two boolean flags, location and camera, in the private SharedPreferences file
 * PREFERENCE_CHECKPOINT, and hides the soft keyboard for a view. The setters write with commit.
 * The getters return false when a key is missing or the read fails. Every method catches its own
 * exceptions and only logs or prints them.
 */
package com.gardevo.www.hmcheckpoint.Utils

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

class Utils {

    /**
     * Utils holds no fields, so one shared instance serves every caller.
     */
    companion object{
        // USO  Utils.instance.
        val instance = Utils()
    }

    // PREFERENCIA LOCATION
    fun setPreferenceLocation(context: Context, status: Boolean) {
        try {
            val sharedPreferences = context.getSharedPreferences("PREFERENCE_CHECKPOINT", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("PREFERENCE_LOCATION", status)
            // commit writes synchronously, so the flag is saved before the method returns.
            editor.commit()
        } catch (e: Exception) { Log.e("TAG_ERROR", e.toString()) }
    }

    fun getPreferenceLocation(context: Context):Boolean {
        try {
            val sharedPreferences = context.getSharedPreferences("PREFERENCE_CHECKPOINT",Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("PREFERENCE_LOCATION",false)
        } catch (e: Exception) { Log.e("TAG_ERROR", e.toString()) }
        // This line is reached only when the read threw, so an error reads the same as an unset
        // flag.
        return false
    }

    // PREFERENCIA CAMERA
    fun setPreferenceCamera(context: Context, status: Boolean) {
        try {
            val sharedPreferences = context.getSharedPreferences("PREFERENCE_CHECKPOINT", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("PREFERENCE_CAMERA", status)
            editor.commit()
        } catch (e: Exception) { Log.e("TAG_ERROR",e.toString()) }
    }

    fun getPreferenceCamera(context: Context):Boolean {
        try {
            val sharedPreferences = context.getSharedPreferences("PREFERENCE_CHECKPOINT",Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("PREFERENCE_CAMERA",false)
        } catch (e: Exception) { Log.e("TAG_ERROR", e.toString()) }
        return false
    }



    fun hideSoftKeyBoard(context: Context, view: View) {
        try {
            val inputMethodManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open. The
            // view's window token selects which window's input is closed.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




}
