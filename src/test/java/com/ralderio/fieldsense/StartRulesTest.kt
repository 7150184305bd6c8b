package com.ralderio.fieldsense

import com.ralderio.fieldsense.repository.service.config.NoContentException
import com.ralderio.fieldsense.repository.service.config.NoContentInterceptor
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.utils.VersionUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartRulesTest {

    @Test
    fun onlyANewerServerVersionAsksForAnUpdate() {
        assertTrue(VersionUtils.checkVersion("4.3.15", BuildConfig.VERSION_NAME))
        assertTrue(VersionUtils.checkVersion("4.10.0", BuildConfig.VERSION_NAME))
        assertFalse(VersionUtils.checkVersion("4.3.14", BuildConfig.VERSION_NAME))
        assertFalse(VersionUtils.checkVersion("4.3.9", BuildConfig.VERSION_NAME))
    }

    @Test
    fun versionCheckAnsweredWithNoContentRaisesNoContentException() {
        ReplacementServers.start()
        val client = OkHttpClient.Builder().addInterceptor(NoContentInterceptor()).build()
        val url = "http://127.0.0.1:${ReplacementServers.KANISA_PORT}/api/v2/version/android-app"
        ReplacementServers.appVersion = null
        val thrown = runCatching { client.newCall(Request.Builder().url(url).build()).execute() }.exceptionOrNull()
        assertTrue(thrown is NoContentException)
        ReplacementServers.appVersion = "4.4.0"
        client.newCall(Request.Builder().url(url).build()).execute().use { assertEquals("\"4.4.0\"", it.body()!!.string()) }
        ReplacementServers.appVersion = null
    }
}
