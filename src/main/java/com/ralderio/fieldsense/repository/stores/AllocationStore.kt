/*
 * Process-wide holder for allocation data: getAllocationTables_2 fetches the initial farm's
 * allocation tables and caches them in allocationTables, while the VRM and NDVI lookups hand
 * Retrofit callbacks straight to KanisaService with no caching. allocationTables holds the fetched
 * list only after the Completable has completed.
 */
package com.ralderio.fieldsense.repository.stores

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.allocation.AllocationTable
import com.ralderio.fieldsense.model.allocation.NdviObject
import com.ralderio.fieldsense.model.allocation.VrmObject
import com.ralderio.fieldsense.repository.service.KanisaService
import com.ralderio.fieldsense.utils.FarmUtils
import io.reactivex.Completable
import retrofit2.Callback
import java.util.HashMap

class AllocationStore {
    private val service: KanisaService = FieldSenseApplication.getInstance().kanisaService

    var allocationTables: List<AllocationTable> = emptyList()

    fun getAllocationTables_2(): Completable {
        val farmId = FarmUtils.getInitialFarm2().farmId

        return Completable.create { emitter ->
            service.getAllocationTables(farmId.toLong(), 0, 1000)
                .subscribe(
                    { response ->
                        response["maps"]?.let {
                            // A response without a "maps" entry leaves the previous list in place
                            // and still completes.
                            allocationTables = it
                        }
                        emitter.onComplete()
                    },
                    {
                        // The original error is dropped, so subscribers only ever see this generic
                        // message.
                        emitter.onError(Exception("Failed to get allocations."))
                    }
                )
        }

    }

    fun getVRMById(vrmId: Long, callback: Callback<VrmObject>) {
        service.getVrmObject(vrmId).enqueue(callback)
    }

    fun getNvdiForVrm(vrm: VrmObject, callback: Callback<HashMap<String, List<NdviObject>>>) {
        // Only the first source tiff is used; with none, no request is made and the callback is
        // never called.
        vrm.sourceTiffs.firstOrNull()?.let { tiff ->
            service.getNdviObject(vrm.metaData.fieldId, tiff.date, tiff.satellite)
                .enqueue(callback)
        }
    }

    companion object {
        private val instance = AllocationStore()
        fun getInstance(): AllocationStore {
            return instance
        }
    }
}
