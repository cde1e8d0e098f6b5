package com.norneno.presentation.feature.widget.updater

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

// Tells the app's home-screen widgets that the orders changed
object WidgetUpdater {

    fun update(context: Context) {
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName))
    }
}
