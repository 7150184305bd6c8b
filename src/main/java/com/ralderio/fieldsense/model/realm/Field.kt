/*
 * Represents a field with its geometry, size and crop data, turning the crop name into a CropType
 * and the sowing text into a Date at construction; equality and hashing rest on fieldId alone.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.CropType

import java.io.Serializable
import java.util.Date

import org.joda.time.DateTime

open class Field(var fieldId: Long, var seasonId: Long, var deviceId: String?, var mef: String?, name: String, polygon: Polygon, bounds: Bounds, var size: Double, crop: String?, sowing: String?, var status: Boolean, var bundle: Int?) : Serializable {

    var croptype: CropType = CropType.NONE
    var name: String? = name
    var polygon: Polygon? = polygon
    var bounds: Bounds? = bounds
    var sowing: Date? = null

    init {
        // A null crop leaves NONE, while a name that matches no CropType constant becomes OTHER
        // instead of failing.
        if (crop != null) {
            try {
                croptype = CropType.valueOf(crop)
            } catch (e: IllegalArgumentException) {
                croptype = CropType.OTHER
            }
        }
        if (sowing != null) {
            // Joda parses ISO-8601 text here, so unparsable sowing text makes the constructor
            // throw.
            this.sowing = DateTime.parse(sowing).toDate()
        }
    }

    /**
     * Prefers a non-empty name, then a non-empty mef, then the localized unnamed label from the
     * application's resources.
     */
    fun getFieldName(): String {
        return when {
            name?.isNotEmpty() == true -> name
            mef?.isNotEmpty() == true -> mef
            else -> FieldSenseApplication.instance.getString(R.string.general__unnamed)
        } as String
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val field = other as Field?

        return fieldId == field!!.fieldId
    }

    /**
     * Truncates the Long id to Int, so distinct ids can share a hash while equals still compares
     * the full id.
     */
    override fun hashCode(): Int {
        return fieldId.toInt()
    }

}
