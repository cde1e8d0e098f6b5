/*
 * Derives device and application identifiers and reports a few device facts. The secure ANDROID_ID
 * becomes a name-based UUID. That UUID, joined with the package name, is MD5-hashed and reshaped
 * into UUID groups to give the application id. combineIds mixes two ids through MD5 and SHA-1 hex
 * digests. The hashing helpers return lowercase hex, or null after logging a failure.
 * getAndroidId, getAppPackageName, isTablet, hasCamera and the ids built on them read their
 * context from App.instance, so that instance must be set before they are called.
 */
package com.norneno.domain.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.norneno.domain.App
import com.norneno.domain.helpers.ErrorLogger
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

/**
 * Информация об устройстве пользователся
 */
object DeviceInfo {

    /**
     * Returns -1 when the package manager cannot find this app's own package; the exception is
     * only logged.
     */
    fun getVersionCode(context: Context): Int {
        var versionCode = -1
        try {
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.log(e)
        }
        return versionCode
    }


    /** Уникальный ID устройства  */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        val context = App.instance
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /** Имя пакета для приложения  */
    fun getAppPackageName(): String {
        val context = App.instance
        return context.packageName
    }

    /**
     * Joins both ids with a dash and hashes the whole string, its first half and its second half;
     * the result is a 40-character SHA-1 hex followed by a 32-character MD5 hex, 72 characters
     * when no digest fails.
     */
    fun combineIds(deviceUUID: String, applicationUUID: String): String {

        val uuid = "$deviceUUID-$applicationUUID"
        val percentage = 50.0

        // With two 36-character UUIDs the joined string has 73 characters, so splitPoint is
        // floor(36.5) = 36 and the halves are characters 0..35 and 36..71; for an odd length the
        // last character is in neither half.
        val splitPoint = Math.floor(uuid.length * (percentage / 100)).toInt()
        val uuidFirstPart = uuid.substring(0, splitPoint)
        val uuidSecondPart = uuid.substring(splitPoint, splitPoint * 2)

        // SHA-1 is taken over the MD5 hex of the full string followed by the MD5 hex of its first
        // half.
        val combinedUUID = sha1Hex(md5Hex(uuid) + md5Hex(uuidFirstPart))

        return combinedUUID + md5Hex(uuidSecondPart)
    }

    /** Уникальный ID приложения  */
    fun getApplicationUuid(): String {
        // Built on getDeviceUuid, so the same package and ANDROID_ID always give the same value,
        // and a new ANDROID_ID gives a new one.
        val applicationUid = "${getAppPackageName()}-${getDeviceUuid()}"
        return toUuidFormat(applicationUid)
    }

    /** Уникальный ID устройства  */
    fun getDeviceUuid(): String {
        val androidId = getAndroidId()
        // nameUUIDFromBytes makes a version 3, MD5-based UUID, so the result is deterministic for
        // a given ANDROID_ID.
        return toNameUuid(androidId)
    }

    /** Генерирует UUID для имени  */
    private fun toNameUuid(name: String): String {
        val bytes = name.toByteArray(Charsets.UTF_8)
        return UUID.nameUUIDFromBytes(bytes).toString()
    }

    /** Строку в формат UUID  */
    private fun toUuidFormat(value: String): String {
        var formatString = ""
        val hexString = md5Hex(value)
        // A 32-character MD5 hex splits into 8, 4, 4, 4 and 12 characters; if md5Hex returned
        // null, the !! throws inside this try, the exception is swallowed and formatString keeps
        // its initial value.
        try {
            //noinspection StringBufferReplaceableByString
            val hexStringBuffer = StringBuilder()
            // splits the hexadecimal string into 8-4-4-4-12 groups
            hexStringBuffer.append(hexString!!.substring(0, 8)).append('-')
                .append(hexString.substring(8, 12)).append('-').append(hexString.substring(12, 16))
                .append('-').append(hexString.substring(16, 20)).append('-')
                .append(hexString.substring(20))
            formatString = hexStringBuffer.toString()
        } catch (e: Exception) {
        }
        return formatString
    }

    /** Возвращает HEX-строку  */
    private fun md5Hex(message: String): String? {
        var digest: String? = null
        try {
            val data = message.toByteArray(Charset.forName("UTF-8"))

            val digester = MessageDigest.getInstance("MD5")
            digester.reset()
            digester.update(data)
            val messageDigest = digester.digest()

            val hexString = StringBuilder()
            for (byte in messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"
                // rather than a sign-extended value; byte 10 gives "a", which the loop pads to
                // "0a".
                var h = Integer.toHexString(0xFF and byte.toInt())
                while (h.length < 2) {
                    h = "0" + h
                }
                hexString.append(h)
            }
            digest = hexString.toString()
            // digest was set just above, so this !! cannot fail; null is returned only when a
            // caught exception skips these lines.
            digest = digest!!.toLowerCase(Locale.getDefault())
        } catch (e: UnsupportedEncodingException) {
            ErrorLogger.log(e)
        } catch (e: NoSuchAlgorithmException) {
            ErrorLogger.log(e)
        }

        return digest
    }

    /** Возвращает HEX-строку  */
    private fun sha1Hex(input: String): String? {
        var digest: String? = null
        try {
            val crypt = MessageDigest.getInstance("SHA-1")
            val data = input.toByteArray(Charset.forName("UTF-8"))
            crypt.update(data, 0, data.size)

            val messageDigest = crypt.digest()
            //noinspection StringBufferReplaceableByString
            val hexString = StringBuilder()
            for (i in messageDigest.indices) {
                // %02X already pads each byte to two uppercase digits; the string is lowercased
                // below to match md5Hex's output.
                hexString.append(String.format("%02X", messageDigest[i]))
            }
            digest = hexString.toString()
            digest = digest!!.toLowerCase(Locale.getDefault())
        } catch (e: UnsupportedEncodingException) {
            ErrorLogger.log(e)
        } catch (e: NoSuchAlgorithmException) {
            ErrorLogger.log(e)
        }

        return digest
    }

    /** `true`, если устройство - планшет  */
    val isTablet: Boolean
        get() {
            val context = App.instance
            // The answer is read from the isTablet boolean resource, so it depends on which
            // resource variant the system selects.
            return context.resources.getBoolean(R.bool.isTablet)
        }


    /** `true`, если есть камера  */
    fun hasCamera() : Boolean {

        val context = App.instance
        val packageManager = context.packageManager

        // True when the device reports any camera, or a camera flash even without that feature.
        return (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
    }
}
