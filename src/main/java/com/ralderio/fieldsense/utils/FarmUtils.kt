/*
 * Picks a farm from the stored farm list and derives a display name for a farm's owner.
 */
package com.ralderio.fieldsense.utils

import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.FarmOwnerTO
import com.ralderio.fieldsense.repository.service.FarmTO

object FarmUtils {

    fun getInitialFarm(): Farm {
        val farms = Preferences.kanisa().getFarms()
        // Prefers a farm with role "owner", then any farm, then a placeholder farm with id -1 when
        // none is stored.
        return farms.firstOrNull { it.role == "owner" }
                ?: farms.firstOrNull()
                ?: Farm(FarmTO(farmId = -1, owner = FarmOwnerTO()))
    }

    fun getInitialFarm2(): Farm {
        val farmId = Preferences.auth().farmId
        return Preferences.kanisa().getFarms().firstOrNull { it.farmId == farmId } ?: getInitialFarm()
    }

    fun getUserName(farmId: Int): String {
        val farm = Preferences.kanisa().getFarms().firstOrNull { it.farmId == farmId }
        val name = farm?.let { "${it.ownerFirstName} ${it.ownerLastName}".trim() } ?: ""
        // Falls back to the stored email when the farm is not found or the trimmed owner name is
        // empty.
        return if (name.isNotEmpty()) name else Preferences.auth().email
    }
}
