/*
 * Preferences and editor shared by both supervisor activities' onCreate.
 */
@file:JvmName("SupervisorMainKt")

package com.gardevo.www.hmcheckpoint.Activities

import android.content.SharedPreferences

var prefs: SharedPreferences? = null
var editor: SharedPreferences.Editor? = null
