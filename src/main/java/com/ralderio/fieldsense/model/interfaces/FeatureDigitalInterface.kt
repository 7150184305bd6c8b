/*
 * Declares a nullable, mutable featureDigitalKey string property for implementing classes to
 * expose.
 */
package com.ralderio.fieldsense.model.interfaces

interface FeatureDigitalInterface {

    var featureDigitalKey: String?

}
