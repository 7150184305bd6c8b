/*
 * Holds a complete map record: id, name, creation text, a latitude/longitude bounding box,
 * allocation unit, metadata, interval list, source images and a grid of nullable override values.
 */
package com.ralderio.fieldsense.model.allocation

class VrmObject(var id: Long, var vrmName: String, var created: String, var maxLat: Float, var minLat: Float,
                var maxLon: Float, var minLon: Float, var allocationUnit: String, var metaData: VrmMetaData,
                var ndviIntervals: List<NdviInterval>,
                var sourceTiffs: List<SourceTiff>,
                var overrides: Array<Array<Float?>>)
