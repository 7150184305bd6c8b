/*
 * Final callback that hands the gathered list and the last stored error to completion, so
 * completion may receive both data and an error.
 */
package com.ralderio.fieldsense.repository.service

import java.util.concurrent.atomic.AtomicReference

internal class TychoClientWindRequestClosure15(val completion: (List<HistoryData>?, Throwable?) -> Unit,
                                               val list: MutableList<HistoryData>,
                                               val error: AtomicReference<Throwable?>) : () -> Unit {
    override fun invoke() {
        completion(list, error.get())
    }
}
