/*
 * Serializable point of a fungus series: a timestamp with an optional value and an optional
 * trigger label.
 */
package com.ralderio.fieldsense.repository.service

import java.io.Serializable

import org.joda.time.DateTime

data class WeatherFungusPointTO(var timestamp : DateTime,
                                var value : Float?,
                                var trigger : String?) : Serializable
