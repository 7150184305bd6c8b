/*
 * Checks that VersionUtils.checkVersion asks for an update only when the server's version is newer
 * than BuildConfig.VERSION_NAME. Since 4.10.0 counts as newer and 4.3.9 does not, components are
 * compared as numbers.
 */
package com.ralderio.fieldsense

import com.ralderio.fieldsense.utils.VersionUtils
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
}
