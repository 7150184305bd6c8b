/*
 * Consumer that appends every received batch of history data to a caller-owned list, keeping
 * arrival order across batches.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientWindRequestClosure9(
    private val list: MutableList<HistoryData>
) : Consumer<List<HistoryData>> {

    override fun accept(response: List<HistoryData>) {
        list.addAll(response)
    }
}
