/*
 * Stateless RxJava error consumer that answers any Throwable by showing a long toast with the
 * generic unknown network error message.
 */
package com.ralderio.fieldsense.logic.drawing

import android.widget.Toast
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import io.reactivex.functions.Consumer

internal object NoteDrawerToolShowDialogFragmentOnSaveClosure1x2
    : Consumer<Throwable>
{
    override fun accept(t: Throwable) {
        // The error's details are ignored, and the application instance is passed as the toast
        // context, so no activity or fragment is needed.
        Toast.makeText(FieldSenseApplication.instance, R.string.error_network__unknown_error_message, Toast.LENGTH_LONG).show()
    }
}
