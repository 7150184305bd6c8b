/*
 * Holds one image bundle's id, date and three optional image strings.
 */
package com.ralderio.fieldsense.model.realm

class ImageBundle(
    val bundle_id: Long,
    @get:JvmName("date") val date: String?,
    val visible: String?,
    val vitality: String?,
    val variations: String?
) {

    fun getDate(): String? = date

}
