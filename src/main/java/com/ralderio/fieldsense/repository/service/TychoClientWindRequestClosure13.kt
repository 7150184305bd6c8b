/*
 * Appends each emitted history list to a shared mutable list, building up results across requests.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientWindRequestClosure13(val list: MutableList<HistoryData>) : Consumer<List<WeatherHistoryData>> {
    override fun accept(response: List<WeatherHistoryData>) {
        list += response
    }
}
