/*
 * Lists the lifecycle stages a weather station can be in.
 */
package com.ralderio.fieldsense.model.enums

import java.io.Serializable

enum class StationStatus : Serializable {
  UNCLAIMED,
  INITIALIZING,
  OPERATIONAL,
  RETIRED,
}
