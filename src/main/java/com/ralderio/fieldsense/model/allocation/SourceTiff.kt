/*
 * Describes a source image by its URL, date, satellite name and integer weight.
 */
package com.ralderio.fieldsense.model.allocation

class SourceTiff(var tiffUrl: String, var date: String, var satellite: String, var weight: Int)
