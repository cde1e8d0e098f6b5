package com.norneno.domain

import android.app.Application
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
    }
}
