/*
 * Application subclass that holds the process-wide singleton, builds Retrofit service clients on
 * first use, and handles logout and restart. onCreate stores the instance, so instance and
 * getInstance() throw before it runs. The three service properties each build their own OkHttp
 * client and Retrofit object lazily through createRetrofit. Activities report resume and pause
 * here so restartApplication can finish the foreground task. doLogout clears stored preferences
 * and analytics state before opening LoginActivity.
 */
package com.ralderio.fieldsense

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.service.AuthInterceptor
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.service.KanisaMapper
import com.ralderio.fieldsense.repository.service.KanisaService
import com.ralderio.fieldsense.repository.service.TychoService
import com.ralderio.fieldsense.repository.service.config.GsonFactory
import com.ralderio.fieldsense.repository.service.config.NoContentInterceptor
import com.ralderio.fieldsense.view.activities.LoginActivity
import com.ralderio.fieldsense.view.activities.SplashActivity
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class FieldSenseApplication : Application() {

    companion object {
        private lateinit var application: FieldSenseApplication

        val instance: FieldSenseApplication
            get() = application

        /**
         * Renamed on the JVM so this function's signature does not clash with the getter generated
         * for the instance property.
         */
        @JvmName("instance")
        fun getInstance(): FieldSenseApplication = application
    }

    var token: String? = null

    private var currentActivity: Activity? = null

    /**
     * Built once, on first access, with the base URL KanisaClient.getServerIp returns at that
     * moment, so later changes to that value are not picked up. OkHttp runs the two interceptors
     * in the order they are added.
     */
    val kanisaService: KanisaService by lazy {
        createRetrofit(KanisaClient.getServerIp(this), OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .addInterceptor(NoContentInterceptor())
                .build())
                .create(KanisaService::class.java)
    }

    val unauthorizedClient: KanisaService by lazy {
        createRetrofit(KanisaClient.getServerIp(this), OkHttpClient.Builder().build())
                .create(KanisaService::class.java)
    }

    val tychoService: TychoService by lazy {
        createRetrofit(TychoService.getServerIp(this), OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .build())
                .create(TychoService::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        Timber.plant(Timber.DebugTree())
        Iconics.init(applicationContext)
        Iconics.registerFont(GoogleMaterial())
    }

    private fun createRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    /**
     * Cleared only when the paused activity is still the recorded one, so a pause that arrives
     * after the next activity has resumed keeps the newer reference.
     */
    fun onActivityPaused(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    fun setUserInfo() {
        AnalyticsService.instance.register()
    }

    fun clearPreferences() {
        Preferences.clear()
        KanisaMapper.lastUpdated = null
    }

    /**
     * Preferences and analytics are reset on the calling thread. The callback and the activity
     * launch are posted to the main looper, whichever thread calls this. NEW_TASK is required to
     * start an activity from the application context, and CLEAR_TASK drops the existing back
     * stack.
     */
    fun doLogout(@StringRes reason: Int, callback: (() -> Unit)? = null) {
        clearPreferences()
        AnalyticsService.instance.reset()
        Handler(Looper.getMainLooper()).post {
            callback?.invoke()
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("LOGOUT_REASON", reason)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    fun restartApplication() {
        currentActivity?.finishAffinity()
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
