package com.ralderio.fieldsense

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.server.Tokens
import com.ralderio.fieldsense.view.activities.AccountActivity
import com.ralderio.fieldsense.view.activities.ForgotPasswordActivity
import com.ralderio.fieldsense.view.activities.LanguageActivity
import com.ralderio.fieldsense.view.activities.LoginActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val thrown = mutableListOf<Throwable>()

    @Before
    fun servers() {
        ReplacementServers.start()
        ReplacementServers.reset()
        RxJavaPlugins.setErrorHandler { thrown += it }
    }

    @After
    fun nothingThrown() {
        assertEquals(emptyList<Throwable>(), thrown)
    }

    private fun menu(email: String, password: String): MenuActivity {
        KanisaClient().doManualLogin(email, password).blockingAwait()
        AndroidHost.launch().takeIf { it is WeatherActivity }?.onBackPressed()
        return AndroidHost.settle() as MenuActivity
    }

    private fun card(menu: MenuActivity, index: Int): android.app.Activity {
        return AndroidHost.tap(menu.findViewById<ViewGroup>(R.id.menu_button_holder).getChildAt(index).findViewById<View>(R.id.card))
    }

    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(text)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        AndroidHost.settle(2000)
    }

    @Test
    fun forgotPasswordSendsTheMailOrSaysItFailed() {
        val login = AndroidHost.launch() as LoginActivity
        val forgot = AndroidHost.tap(login.findViewById<View>(R.id.login_forgot_password_button)) as ForgotPasswordActivity
        assertTrue(AndroidHost.texts(forgot).containsAll(listOf(forgot.getString(R.string.restore__description), forgot.getString(R.string.restore__send))))
        val email = forgot.findViewById<EditText>(R.id.recover_email)
        assertEquals(forgot.getString(R.string.general__email), email.hint)
        email.setText("farmer@example.com")
        val remind = forgot.findViewById<View>(R.id.fragment_forgotten_password_remind_me_bottom)
        AndroidHost.tap(remind)
        assertTrue(AndroidHost.texts(forgot).contains(forgot.getString(R.string.restore__email_sent)))
        ReplacementServers.stop()
        AndroidHost.tap(remind)
        assertTrue(AndroidHost.texts(forgot).contains(forgot.getString(R.string.restore__email_failed)))
    }

    @Test
    fun staffImpersonatingUserOneGetsTheirFarmAndFeatures() {
        val menu = menu("support@staff.example", "staff123")
        assertEquals(11, Preferences.auth().farmId)
        AndroidHost.tap(menu.findViewById<View>(R.id.impersonate_user_button))
        answer("support@staff.example")
        answer("staff123")
        answer("1")
        AndroidHost.settle()
        assertEquals(1, Preferences.auth().userId)
        assertEquals(10, Preferences.auth().farmId)
        assertTrue(Preferences.auth().hasFeature(FeatureType.IMAGES_VARIATION))
        assertFalse(AndroidHost.find(WeatherActivity::class.java)!!.isDestroyed)
    }

    @Test
    fun switchingFarmGivesThatFarmsFeaturesAndFields() {
        val menu = menu("support@staff.example", "staff123")
        assertFalse(Preferences.auth().hasFeature(FeatureType.IMAGES_VARIATION))
        assertTrue(AndroidHost.tap((card(menu, 3) as AccountActivity).findViewById<View>(R.id.account_done_button)) === menu)
        val account = card(menu, 3) as AccountActivity
        account.onCardViewClicked(Preferences.kanisa().getFarms().first { it.farmId == 10 })
        AndroidHost.settle()
        assertTrue(account.isDestroyed)
        assertEquals(10, Preferences.auth().farmId)
        assertTrue(Preferences.auth().hasFeature(FeatureType.IMAGES_VARIATION))
        KanisaClient().getFields().blockingAwait()
        assertTrue(Preferences.kanisa().getFields().map { it.name }.contains("Nordmarken"))
    }

    @Test
    fun loggingOutGoesToSignInWithItsMessageAndClearsTheSession() {
        val account = card(menu("farmer@example.com", "farmer123"), 3) as AccountActivity
        val labels = listOf(R.string.account__select_account, R.string.general__done, R.string.account_language, R.string.account__logout)
        assertTrue(AndroidHost.texts(account).containsAll(labels.map(account::getString)))
        fun top(id: Int) = IntArray(2).also(account.findViewById<View>(id)::getLocationInWindow)[1]
        assertTrue(top(R.id.account_user_role_textview) < top(R.id.account_recyclerview))
        assertTrue(AndroidHost.tap(account.findViewById<View>(R.id.account_language_button)) is LanguageActivity)
        AndroidHost.top.onBackPressed()
        AndroidHost.settle()
        val login = AndroidHost.tap(account.findViewById<View>(R.id.account_logout_button))
        assertTrue(login is LoginActivity)
        assertTrue(AndroidHost.texts(login).contains(login.getString(R.string.account__logged_out)))
        assertEquals("", Preferences.auth().accessToken)
        assertEquals(-1, Preferences.auth().farmId)
        login.onBackPressed()
        AndroidHost.settle()
        assertEquals(emptyList<android.app.Activity>(), AndroidHost.running)
    }

    private fun expireAccessToken() {
        ReplacementServers.accessTtlSeconds = -60
        Preferences.auth().accessToken = Tokens.issue("access", 1, 10, "user")
        ReplacementServers.accessTtlSeconds = 3600
        Preferences.weather().clear()
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheCallRetried() {
        val menu = menu("farmer@example.com", "farmer123")
        expireAccessToken()
        val expired = Preferences.auth().accessToken
        val weather = card(menu, 0)
        assertTrue(AndroidHost.texts(weather).contains("Nordmarken station"))
        assertNotEquals(expired, Preferences.auth().accessToken)
        assertNotNull(Tokens.verify(Preferences.auth().accessToken, "access"))
    }

    @Test
    fun aRefreshWithoutTheServersAnswers401() {
        menu("farmer@example.com", "farmer123")
        ReplacementServers.stop()
        assertEquals(401, KanisaClient().refreshTokenBlocking())
    }

    @Test
    fun aRefusedRefreshLogsOut() {
        val menu = menu("farmer@example.com", "farmer123")
        expireAccessToken()
        Preferences.auth().refreshToken = "revoked"
        val login = card(menu, 0)
        assertTrue(login is LoginActivity)
        assertTrue(AndroidHost.texts(login).contains(login.getString(R.string.account__logged_out)))
        assertEquals("", Preferences.auth().refreshToken)
    }
}
