/*
 * Pairs a date string with a two-dimensional grid of nullable float values.
 */
package com.ralderio.fieldsense.model.allocation

class NdviObject(var date: String, var values: Array<Array<Float?>>)
