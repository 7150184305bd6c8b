package com.ralderio.fieldsense

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.utils.LocalizationUtil
import com.ralderio.fieldsense.view.activities.LanguageActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    @Test
    fun aLanguagePickedFromSettingsIsStoredAndSettingsReloads() {
        // The server runs before sign-in, which must reach it to store a session for the launch
        // below.
        ReplacementServers.start()
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        // Backing out of the first screen the signed-in start opens must uncover the menu, which
        // settle returns.
        AndroidHost.launch().onBackPressed()
        val menu = AndroidHost.settle() as MenuActivity
        val settings = AndroidHost.tap(menu.findViewById<View>(R.id.settings_button)) as SettingsActivity
        // This adapter is kept so the last check can prove settings built a new list after the
        // change.
        val shown = settings.findViewById<RecyclerView>(R.id.settings_recyclerview).adapter
        val languages = AndroidHost.tap(settings.findViewById<View>(R.id.settings_cell_layout)) as LanguageActivity
        val danish = languages.findViewById<RecyclerView>(R.id.language_recyclerview).children.first { it.findViewById<TextView>(R.id.title_textview).text == Locale("da").displayLanguage }
        // Picking a language returns to the same settings instance, not a new one.
        assertTrue(AndroidHost.tap(danish) === settings)
        assertEquals(Lifecycle.State.RESUMED, settings.lifecycle.currentState)
        assertEquals("da", LocalizationUtil.getLanguage(settings))
        assertNotSame(shown, settings.findViewById<RecyclerView>(R.id.settings_recyclerview).adapter)
        // After a language change, settings must finish with result code 102.
        assertEquals(102, shadowOf(settings).resultCode)
    }
}
