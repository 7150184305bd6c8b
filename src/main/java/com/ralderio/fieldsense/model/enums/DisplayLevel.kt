/*
 * CLUSTERED sits at index -1, and each LEVELn has index n minus one.
 */
package com.ralderio.fieldsense.model.enums

enum class DisplayLevel(val index: Int) {
  CLUSTERED(-1),
  LEVEL1(0),
  LEVEL2(1),
  LEVEL3(2),
  LEVEL4(3),
}
