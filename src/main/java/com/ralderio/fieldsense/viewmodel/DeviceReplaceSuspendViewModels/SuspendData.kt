/*
 * Holds suspend form state: the device, its suspend label, the retire date and the agree flag.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import java.util.Date

data class SuspendData (
    var deviceId : String?,
    var deviceLabel: String?,
    var deviceClaimed: Date?,
    var supendLabel: String?,
    var retireSince: Date?,
    var agree: Boolean
)
