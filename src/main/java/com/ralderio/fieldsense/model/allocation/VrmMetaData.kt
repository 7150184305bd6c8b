/*
 * Holds the meta type name, the field id and the maximum allocation amount.
 */
package com.ralderio.fieldsense.model.allocation

class VrmMetaData(var metaType: String, var fieldId: Long, var maxAllocation: Float)
