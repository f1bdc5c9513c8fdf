/*
 * Thin wrapper over LocalBroadcastManager. NotificationType names serve as intent actions and
 * string maps as extras, so broadcasts stay within the app process.
 */
package com.alverel.luminancer.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

object NotificationCenter {

    /**
     * Registering the same receiver again for another type adds another filter for it.
     */
    fun addObserver(context: Context, notification: NotificationType, responseHandler: BroadcastReceiver) {

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        responseHandler,
                        IntentFilter(notification.name)
                )

    }

    /**
     * Unregisters the receiver from every type it was added for, not just one.
     */
    fun removeObserver(context: Context, responseHandler: BroadcastReceiver) {

        LocalBroadcastManager.getInstance(context).unregisterReceiver(responseHandler)
    }

    /**
     * Each map entry becomes a string extra under its key; an empty map sends a bare intent.
     */
    fun postNotification(context: Context, notification: NotificationType, params: HashMap<String, String>) {

        val intent = Intent(notification.name)

        for (entry in params.entries) {
            intent.putExtra(entry.key, entry.value)
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

    }
}
