/*
 * Leaves the given dispatch group each time it runs, releasing one earlier enter.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.utils.DispatchGroup

import io.reactivex.functions.Action

internal class TychoClientWindRequestClosure8(private val group: DispatchGroup) : Action {
    override fun run() {
        group.leave()
    }
}
