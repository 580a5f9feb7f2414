/*
 * Initializes OneSignal when the application process starts, then requests notification permission
 * from a background coroutine.
 */
package com.brarito.vip

import android.app.Application
import com.onesignal.OneSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** OneSignal App ID. */
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID_HERE"

class BraritoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        OneSignal.apply {
            // Initialization must precede any Notifications call, so it runs first inside the
            // apply block.
            initWithContext(this@BraritoApplication, ONESIGNAL_APP_ID)
            // Request notification permission on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                Notifications.requestPermission(true)
            }
        }
    }

}
