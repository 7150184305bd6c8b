/*
 * Pairs a map marker with a float value; either one may be null.
 */
package com.ralderio.fieldsense.logic.weather

import com.google.android.gms.maps.model.Marker

data class MarkerHolder(var marker: Marker?, var value: Float?)
