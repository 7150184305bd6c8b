/*
 * Builds a serializable farm from a FarmTO transfer object by copying its fields in the
 * initializer.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.repository.service.FarmTO

import java.io.Serializable

open class Farm(farmTO: FarmTO) : Serializable {

    var farmId: Int = 0
    var name: String? = null
    var role: String? = null
    var cvr: String? = null

    var ownerEmail: String = ""
    var ownerFirstName: String = ""
    var ownerLastName: String = ""

    init {
        farmTO.run {
            this@Farm.farmId = this.farmId
            // A null name falls back to the owner's first and last names joined by a space; the
            // owner must be non-null here and below, or the !! dereferences throw
            // NullPointerException.
            this@Farm.name = if (this.name != null) {
                this.name
            } else {
                this.owner!!.firstName + ' ' + this.owner!!.lastName
            }
            this@Farm.role = this.role
            ownerEmail = this.owner!!.email
            ownerFirstName=this.owner!!.firstName
            ownerLastName=this.owner!!.lastName
            this@Farm.cvr = this.cvr
        }
    }

}
