package com.norneno.domain.helpers

import java.io.File

// A plain rooted-device check: the app does not run where su is installed
object SecurityChecks {

    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")

    fun isCompromised(): Boolean = suPaths.any { File(it).exists() }
}
