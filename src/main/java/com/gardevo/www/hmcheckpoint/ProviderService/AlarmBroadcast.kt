package com.gardevo.www.hmcheckpoint.ProviderService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the repeating alarm that AndroidLocationServices sets in onCreate and starts that
 * service again. On a running service this only reaches onStartCommand.
 */
class AlarmBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        context.startService(Intent(context, AndroidLocationServices::class.java))
    }

}
