/*
 * ViewModel with no state or behaviour of its own.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.ViewModel

class WeatherStationViewModel : ViewModel() {}
