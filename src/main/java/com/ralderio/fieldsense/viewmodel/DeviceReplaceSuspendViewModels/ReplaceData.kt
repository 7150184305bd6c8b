/*
 * Holds replacement form state: old device, replacement, the claimed and retire dates, and the
 * agree flag.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import java.util.Date

data class ReplaceData (
    var deviceId : String?,
    var deviceLabel: String?,
    var deviceClaimed: Date?,
    var replacementLabel: String?,
    var replacementId: String?,
    var claimedSince: Date?,
    var retireSince: Date?,
    var agree: Boolean
)
