/*
 * Orders allocation tables by their created timestamp, newest first. It does this by comparing b
 * against a. For example, a table created on the 2nd sorts before one created on the 1st.
 */
package com.ralderio.fieldsense.view.activities

import com.ralderio.fieldsense.model.allocation.AllocationTable

import java.text.ParseException
import java.util.Comparator

import org.joda.time.DateTime

internal object AllocationActivityShowSelectAllocationDialogTblClosure1x1: Comparator<AllocationTable> {
    override fun compare(a: AllocationTable, b: AllocationTable): Int {
        val dateA: DateTime
        val dateB: DateTime
        try {
            // Both timestamps are parsed on every comparison. A value that cannot be parsed stops
            // the sort with an exception.
            dateB = DateTime.parse(b.created)
            dateA = DateTime.parse(a.created)
            return dateB.compareTo(dateA)
        } catch (e: ParseException) {
            throw IllegalArgumentException(e)
        }
    }
}
