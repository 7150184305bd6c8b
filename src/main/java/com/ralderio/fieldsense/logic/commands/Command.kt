/*
 * A unit of work that reports success from execute and has a priority.
 */
package com.ralderio.fieldsense.logic.commands

interface Command {

    companion object {
        const val HIGH_PRIORITY = 500
    }

    fun execute(): Boolean
    fun getPriority(): Int
}
