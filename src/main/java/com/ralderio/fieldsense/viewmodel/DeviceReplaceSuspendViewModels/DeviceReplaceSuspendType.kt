/*
 * Lists the three kinds of device flow: replace, new and suspend.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

enum class DeviceReplaceSuspendType {
    REPLACE,
    NEW,
    SUSPEND,
}
