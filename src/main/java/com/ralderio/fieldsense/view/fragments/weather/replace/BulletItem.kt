/*
 * Holds one bullet row's marker, text and optional colors.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

data class BulletItem(val bullet: String, val text: String, val backgroundColor: Int? = null, val textColor: Int? = null)
