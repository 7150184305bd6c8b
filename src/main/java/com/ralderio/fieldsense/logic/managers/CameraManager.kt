/*
 * Runs Command objects one at a time from a process-wide priority queue: highest getPriority()
 * first and, on ties, in the order they were added.
 */
package com.ralderio.fieldsense.logic.managers

import com.ralderio.fieldsense.logic.commands.Command

import java.util.PriorityQueue

class CameraManager private constructor() {

    private class QueuedCommand(val command: Command, val order: Long)

    private val queue = PriorityQueue<QueuedCommand>(11, compareByDescending<QueuedCommand> { it.command.getPriority() }.thenBy { it.order })
    private var order = 0L
    private var running = false

    @Synchronized
    fun addCommand(command: Command) {
        queue.add(QueuedCommand(command, order++))
        // A command that adds another command while executing re-enters on the same thread, finds
        // running set and returns, so the outer loop runs it. The finally block clears the flag
        // even if a command throws.
        if (running) return

        running = true
        try {
            while (queue.isNotEmpty()) {
                queue.poll()?.command?.execute()
            }
        } finally {
            running = false
        }
    }

    companion object {
        private val instance = CameraManager()

        fun getInstance(): CameraManager {
            return instance
        }
    }
}
