/*
 * Builds a new Gson on each call, wired with the DateTime converter and the field exclusion
 * strategy.
 */
package com.ralderio.fieldsense.repository.service.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.DateTime

object GsonFactory {

    fun gson(): Gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter())
        .setExclusionStrategies(FieldSenseExclusionStrategy())
        .create()

}
