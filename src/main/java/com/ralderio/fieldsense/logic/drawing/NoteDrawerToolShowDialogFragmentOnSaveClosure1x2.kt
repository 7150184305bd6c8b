/*
 * Error consumer that ignores every throwable it receives.
 */
package com.ralderio.fieldsense.logic.drawing

import io.reactivex.functions.Consumer

internal object NoteDrawerToolShowDialogFragmentOnSaveClosure1x2
    : Consumer<Throwable>
{
    override fun accept(t: Throwable) { return }
}
