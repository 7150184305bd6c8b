/*
 * Holds a value range bounded by max and min, together with an allocation amount.
 */
package com.ralderio.fieldsense.model.allocation

class NdviInterval(var max: Float, var min: Float, var allocation: Float)
