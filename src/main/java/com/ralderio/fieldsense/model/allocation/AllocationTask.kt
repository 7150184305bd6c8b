/*
 * Groups an allocation table, a grid of nullable floats and a VrmObject; all three are optional
 * and default to null.
 */
package com.ralderio.fieldsense.model.allocation

class AllocationTask(var table: AllocationTable? = null, var ndvi: Array<Array<Float?>>? = null, var vrmObject: VrmObject? = null)
