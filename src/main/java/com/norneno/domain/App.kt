package com.norneno.domain

import android.app.Application
import app.location.SettingsProvider
import app.notification.NotificationChannels
import com.norneno.domain.di.component.AppComponent

class App : Application() {

    private lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = AppComponent(this)
        NotificationChannels.create(this)
    }

    fun appComponent(): AppComponent = component

    companion object {
        lateinit var instance: App
            private set

        // The history shows the orders whose countdown runs in the time layout (the regional settings' order_timer)
        fun isLongWaitingEnabled(): Boolean = SettingsProvider.getRegionalSettings()?.info?.options?.isOrderTimer == true
    }
}
