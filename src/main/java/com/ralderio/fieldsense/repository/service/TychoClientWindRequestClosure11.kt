/*
 * Calls enter on the shared DispatchGroup as each subscription starts;
 * TychoClientWindRequestClosure12 makes the matching leave call.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.utils.DispatchGroup

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class TychoClientWindRequestClosure11(val group: DispatchGroup) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        group.enter()
    }
}
