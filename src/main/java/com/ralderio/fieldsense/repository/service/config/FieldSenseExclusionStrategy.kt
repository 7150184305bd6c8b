/*
 * Tells Gson which fields to leave out: fields declared directly on RealmObject, and the
 * coordinatesString field of Polygon; no whole class is ever skipped.
 */
package com.ralderio.fieldsense.repository.service.config

import com.ralderio.fieldsense.model.realm.Polygon
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import io.realm.RealmObject

class FieldSenseExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    override fun shouldSkipField(attributes: FieldAttributes): Boolean {
        // Matching on the declaring class means fields that subclasses declare are still
        // serialized.
        return (attributes.declaringClass == RealmObject::class.java
                || (attributes.declaringClass == Polygon::class.java && attributes.name == "coordinatesString"))
    }
}
