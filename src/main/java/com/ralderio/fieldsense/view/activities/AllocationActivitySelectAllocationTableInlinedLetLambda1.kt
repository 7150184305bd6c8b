/*
 * Loads the data behind a chosen allocation table. When the VRM response has a body, it stores the
 * VRM on the task and then requests NDVI data for it. Only the first NdviObject under the key
 * "ndviMatrices" is used. Its values go onto the task, which is then drawn.
 */
package com.ralderio.fieldsense.view.activities

import com.ralderio.fieldsense.model.allocation.AllocationTable
import com.ralderio.fieldsense.model.allocation.AllocationTask
import com.ralderio.fieldsense.model.allocation.NdviObject
import com.ralderio.fieldsense.model.allocation.VrmObject
import com.ralderio.fieldsense.repository.stores.AllocationStore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class AllocationActivitySelectAllocationTableInlinedLetLambda1(private val allocationTask: AllocationTask, private val activity: AllocationActivity, private val table: AllocationTable): Callback<VrmObject> {
    override fun onFailure(call: Call<VrmObject>, t: Throwable) {
        // Network failures are only logged, so the task is left without a VRM and nothing is
        // drawn.
        Timber.e("onFailure: " + t.localizedMessage)
    }

    override fun onResponse(call: Call<VrmObject>, response: Response<VrmObject>) {
        // An empty body stops the chain here: no NDVI request is made.
        response.body()?.let { vrm ->
            allocationTask.vrmObject = vrm

            AllocationStore.getInstance().getNvdiForVrm(vrm, object : Callback<HashMap<String, List<NdviObject>>> {
                override fun onFailure(call: Call<HashMap<String, List<NdviObject>>>, t: Throwable) {
                    Timber.e("onFailure: " + t.localizedMessage)
                }

                override fun onResponse(call: Call<HashMap<String, List<NdviObject>>>, response: Response<HashMap<String, List<NdviObject>>>) {
                    // A missing map, a missing key or an empty list each end the chain quietly, so
                    // drawAllocation runs only when all three are present.
                    val ndviMatrix = response.body() as HashMap<*, *>?
                    if (ndviMatrix != null) {
                        val ndviObjects = ndviMatrix["ndviMatrices"] as List<*>?

                        if (ndviObjects != null) {
                            val ndviObject = ndviObjects.firstOrNull() as NdviObject?

                            if (ndviObject != null) {
                                allocationTask.ndvi = ndviObject.values
                                activity.drawAllocation(allocationTask)
                            }
                        }
                    }
                }
            })
        }
    }
}
