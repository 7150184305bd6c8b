/*
 * Robolectric tests of where the app's start ends, with the servers started and reset before each
 * test. With no session it ends on LoginActivity, showing its labels and a language button. After
 * an earlier KanisaClient sign-in it ends on MenuActivity. When the server reports a newer app
 * version it stays on SplashActivity with the outdated-version dialog.
 */
package com.ralderio.fieldsense

import android.view.View
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.LanguageActivity
import com.ralderio.fieldsense.view.activities.LoginActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun servers() {
        ReplacementServers.start()
        ReplacementServers.reset()
    }

    @Test
    fun withoutASessionTheStartRestsOnSignIn() {
        val login = AndroidHost.launch()
        assertTrue(login is LoginActivity)
        val labels = listOf(R.string.login__signin, R.string.login__forgot_password, R.string.account_language)
        assertTrue(AndroidHost.texts(login).containsAll(labels.map(login::getString)))
        // The language button must open LanguageActivity.
        assertTrue(AndroidHost.tap(login.findViewById<View>(R.id.language_button)) is LanguageActivity)
    }

    @Test
    fun withTheRefreshTokenOfAnEarlierSignInTheStartOpensTheMainMenu() {
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        AndroidHost.launch()
        assertNotNull(AndroidHost.find(MenuActivity::class.java))
    }

    @Test
    fun aNewerServerVersionShowsTheUpdateDialog() {
        // A server version above the app's keeps the start on the splash screen and shows the
        // outdated-version title.
        ReplacementServers.appVersion = "4.4.0"
        val activity = AndroidHost.launch()
        assertTrue(activity is SplashActivity)
        assertTrue(AndroidHost.texts().contains(activity.getString(R.string.app__outdated_version_title)))
    }
}
