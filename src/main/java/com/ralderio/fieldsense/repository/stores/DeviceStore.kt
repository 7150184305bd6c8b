/*
 * Describes this device as a Base64 string: getDeviceInfo gathers the Android ID, a display name,
 * the manufacturer, the model, the OS release and, when present, the Firebase token held by
 * FieldSenseApplication, writes them into a JSON object and encodes it. getDeviceName tries
 * several settings stores in turn before it falls back to build constants.
 */
package com.ralderio.fieldsense.repository.stores

import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.ralderio.fieldsense.FieldSenseApplication
import org.json.JSONObject

class DeviceStore {
    /**
     * Tries the Global device name, then the same key in System, then the lock-screen owner info,
     * then the bluetooth name in System and then in Secure, and returns the first non-null value;
     * if all are null it returns the manufacturer, a space and the model.
     */
    private fun getDeviceName(): String {
        // This is the string the user set, like "My Phone"
        var deviceName = Settings.Global.getString(FieldSenseApplication.getInstance().contentResolver,
            Settings.Global.DEVICE_NAME)
        if (deviceName != null) {
            return deviceName
        }
        deviceName = Settings.System.getString(FieldSenseApplication.getInstance().contentResolver,
            Settings.Global.DEVICE_NAME)
        if (deviceName != null) {
            return deviceName
        }
        deviceName = Settings.Secure.getString(FieldSenseApplication.getInstance().contentResolver,
            "lock_screen_owner_info")
        if (deviceName != null) {
            return deviceName
        }
        deviceName = Settings.System.getString(FieldSenseApplication.getInstance()
            .contentResolver, "bluetooth_name")
        if (deviceName != null) {
            return deviceName
        }
        deviceName = Settings.Secure.getString(FieldSenseApplication.getInstance()
            .contentResolver, "bluetooth_name")
        return if (deviceName != null) {
            deviceName
        } else Build.MANUFACTURER + " " + Build.MODEL
    }

    private fun getFirebaseToken(): String? {
        return  FieldSenseApplication.getInstance().token
    }

    private fun getDeviceID(): String {
        return Settings.Secure.getString(FieldSenseApplication.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID)
    }

    fun getDeviceInfo(): String {
        val paramObject = JSONObject()
        // Keys come from the companion constants, so renaming one changes the JSON field name in
        // the encoded output.
        paramObject.put(deviceId, getDeviceID())
        paramObject.put(deviceName, getDeviceName())
        paramObject.put(deviceManufacturer, Build.MANUFACTURER)
        paramObject.put(deviceModel, Build.MODEL)
        paramObject.put(deviceOS, "Android ${android.os.Build.VERSION.RELEASE}")

        val firebaseToken = getFirebaseToken()
        // When no token exists the firebase key is left out, not written as null.
        if (firebaseToken != null) {
            paramObject.put(firebase, firebaseToken)
        }

        // NO_WRAP keeps the output on one line; toByteArray first encodes the JSON text as UTF-8.
        return Base64.encodeToString(paramObject.toString().toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        private val instance = DeviceStore()
        fun getInstance(): DeviceStore {
            return instance
        }

        const val deviceId = "id"
        const val deviceName = "name"
        const val deviceManufacturer = "manufacturer"
        const val deviceModel = "model"
        const val deviceOS = "os"
        const val firebase = "firebase"

    }
}
