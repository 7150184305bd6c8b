/*
 * A callback for a Boolean result and an optional error that ignores both.
 */
package com.ralderio.fieldsense.view.activities.weather

internal object FieldOverviewActivityOnActivityResultClosure1x1 : (Boolean, Throwable?) -> Unit
{
    override fun invoke(result: Boolean, error: Throwable?)
    {

    }
}
