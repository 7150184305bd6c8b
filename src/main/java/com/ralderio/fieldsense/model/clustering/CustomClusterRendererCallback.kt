/*
 * Receives the renderer's zoom-threshold state, camera-move notices and per-field drawing
 * requests.
 */
package com.ralderio.fieldsense.model.clustering

import com.ralderio.fieldsense.model.realm.Field

interface CustomClusterRendererCallback {
    fun onCameraIdle(isOverMax: Boolean)
    fun onCameraMove()
    fun drawField(field: Field)
}
