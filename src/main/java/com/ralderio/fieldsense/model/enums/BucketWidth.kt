package com.ralderio.fieldsense.model.enums

enum class BucketWidth(val width: Long) {
  /**
   * Widths are in milliseconds, e.g. 3600000 = 60 × 60 × 1000.
   */
  ONEHOUR(3600000L), // 1 hour
  TWOHOURS(7200000L), // 2 hours
  DAILY(86400000L), // 1 day
  WEEKLY(604800000L), // 1 week
}
