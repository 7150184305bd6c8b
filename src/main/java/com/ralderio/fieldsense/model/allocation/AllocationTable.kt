/*
 * Holds a stored allocation record whose meta type is kept as text.
 */
package com.ralderio.fieldsense.model.allocation

class AllocationTable(var id: Long, var fieldId: Long, var vrmName: String, var created: String, var metaType: String) {
    /**
     * valueOf needs the exact constant name, such as "SPRAYING", and throws
     * IllegalArgumentException for any other text.
     */
    fun getAllocationMetaType(): AllocationMetaType {
        return AllocationMetaType.valueOf(metaType)
    }
}
