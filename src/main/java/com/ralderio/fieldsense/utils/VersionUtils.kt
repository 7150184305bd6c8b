package com.ralderio.fieldsense.utils

import org.apache.maven.artifact.versioning.DefaultArtifactVersion

class VersionUtils {
    companion object {
        // checks if serverVersion > appVersion means if newer version of app is available
        fun checkVersion(serverVersion: String, appVersion: String): Boolean {
            val serverArtifactVersion = DefaultArtifactVersion(serverVersion)
            val appArtifactVersion = DefaultArtifactVersion(appVersion)

            // Uses Maven version ordering, so "1.10" counts as newer than "1.9". Equal versions
            // return false.
            return serverArtifactVersion.compareTo(appArtifactVersion) > 0
        }
    }
}
