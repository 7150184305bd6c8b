/*
 * Modes a ClusterViewModel is built for: SCOUTING or VRM.
 */
package com.ralderio.fieldsense.viewmodel

enum class ClusterViewModelState {
    SCOUTING, VRM
}
