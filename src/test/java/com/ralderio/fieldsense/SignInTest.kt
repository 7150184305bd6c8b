/*
 * Robolectric tests of the sign-in form. Before each test the servers are started and reset and
 * the app is launched; with no session the launch lands on LoginActivity, whose views are reached
 * through Kotlin synthetic properties. signIn fills both fields, advances the host clock and taps
 * the button, and the tests check where that leads.
 */
package com.ralderio.fieldsense

import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.LoginActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private lateinit var login: LoginActivity

    @Before
    fun start() {
        ReplacementServers.start()
        ReplacementServers.reset()
        login = AndroidHost.launch() as LoginActivity
    }

    private fun signIn(email: String, password: String) {
        login.login_fragment_email.setText(email)
        login.login_fragment_password.setText(password)
        // Lets 2000 ms of host time pass after typing before the button is tapped; the
        // malformed-email test waits the same before reading isEnabled.
        AndroidHost.settle(2000)
        AndroidHost.tap(login.login_button)
    }

    @Test
    fun signingInOpensTheMainMenuWithTheFarmsModules() {
        signIn("farmer@example.com", "farmer123")
        val menu = AndroidHost.find(MenuActivity::class.java)
        assertNotNull(menu)
        // Farm id 10 is the farm that the replacement server gives this user.
        assertEquals(10, Preferences.auth().farmId)
        val texts = AndroidHost.texts(menu!!)
        assertTrue(texts.contains(menu.getString(R.string.menu__weather_stations_description)))
        assertFalse(texts.contains(menu.getString(R.string.menu__feature_disabled)))
    }

    @Test
    fun aWrongPasswordShowsTheWrongCredentialsMessage() {
        signIn("farmer@example.com", "wrong")
        assertNull(AndroidHost.find(MenuActivity::class.java))
        // On a wrong password no menu opens, and the password field's container shows the
        // incorrect-credentials text.
        assertEquals(login.getString(R.string.error_network__incorrect_credentials), login.passwordContainer.error.toString())
    }

    @Test
    fun aMalformedEmailIsRefusedByTheForm() {
        login.login_fragment_email.setText("farmer.example.com")
        login.login_fragment_password.setText("farmer123")
        AndroidHost.settle(2000)
        // An email without an @ leaves the login button disabled.
        assertFalse(login.login_button.isEnabled)
    }
}
