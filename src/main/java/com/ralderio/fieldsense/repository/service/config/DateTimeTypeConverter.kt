/*
 * Converts Joda DateTime values to and from JSON strings for Gson: serialize writes the value's
 * ISO-8601 text and deserialize parses that text back into a DateTime.
 */
package com.ralderio.fieldsense.repository.service.config

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import java.lang.reflect.Type

class DateTimeTypeConverter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    override fun serialize(src: DateTime, srcType: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())

    /**
     *  We're handling empty strings as null.
     */
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): DateTime? =
        when {
            // Non-empty text must be in a form DateTime.parse accepts, otherwise parsing throws.
            json.asString != null && json.asString.isNotEmpty() -> DateTime.parse(json.asString)
            else -> null
        }
}
