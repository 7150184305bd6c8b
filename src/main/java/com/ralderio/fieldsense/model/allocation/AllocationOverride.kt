/*
 * Holds an identified allocation value together with a list of short-array indexes.
 */
package com.ralderio.fieldsense.model.allocation

class AllocationOverride(val id: Long, val allocation: Float, val indexes: List<Array<Short>>)
