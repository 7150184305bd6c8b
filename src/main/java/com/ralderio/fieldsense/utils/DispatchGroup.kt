/*
 * Counts outstanding tasks and runs the stored callback whenever the count is zero or below.
 */
package com.ralderio.fieldsense.utils

class DispatchGroup {
    private var runnable: (() -> Unit)? = null
    private var count: Int = 0

    @Synchronized
    fun enter() {
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    @Synchronized
    fun notify(r: () -> Unit) {
        runnable = r
        // Registering after all tasks have left runs the callback immediately.
        notifyGroup()
    }

    /**
     * Runs the callback once every entered task has left
     */
    private fun notifyGroup() {
        if (count <= 0) {
            runnable?.invoke()
        }
    }
}
