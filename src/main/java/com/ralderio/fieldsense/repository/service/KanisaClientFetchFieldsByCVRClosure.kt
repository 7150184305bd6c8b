/*
 * Takes fetched field features, asks the client to create those fields, and reports (true, null)
 * on success or (false, error) on failure.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class KanisaClientFetchFieldsByCVRClosure(private val client: KanisaClient, private val completion: (Boolean, Throwable?) -> Unit): Consumer<FieldFeaturesTO> {

    override fun accept(to: FieldFeaturesTO) {
        // The work runs on the IO scheduler, and completion is delivered on the Android main
        // thread.
        client.createFields(to.features)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ completion(true, null) }, { e -> completion(false, e) })
    }
}
