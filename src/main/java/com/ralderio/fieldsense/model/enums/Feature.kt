package com.ralderio.fieldsense.model.enums

/**
 * Holds info about whether a Feature is active or not.
 */
class Feature(val key: String, val value: Boolean?)
