package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.utils.DispatchGroup

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// Enters the dispatch group when a wind request is subscribed.
internal class TychoClientWindRequestClosure7(
    private val group: DispatchGroup,
    private val onSubscribe: () -> Unit
) : Consumer<Disposable> {

    /**
     * Group entry happens before onSubscribe runs, so the callback sees the request already
     * counted.
     */
    override fun accept(disposable: Disposable) {
        group.enter()
        onSubscribe()
    }
}
