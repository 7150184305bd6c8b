/*
 * Collects the eight note fields through chained setters, or copies them from a Note or NoteTo,
 * then emits either type with the same values. Each setter returns the builder so calls can chain.
 * A fromNote or fromTransferObject call overwrites every field, so setters meant to change a
 * copied value must come after it.
 */
package com.ralderio.fieldsense.model.builders

import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.repository.service.NoteTo

class NoteBuilder {
    private var id: Long = 0
    private var polygon: List<Array<Double>>? = null
    private var type: String? = null
    private var text: String? = null
    private var createDate: String? = null
    private var date: String? = null
    /**
     * Starts at 0 rather than null, but fromNote or fromTransferObject can still set it to null.
     */
    private var fieldId: Long? = 0
    private var href: String? = null

    fun fromNote(note: Note): NoteBuilder {
        id = note.id
        polygon = note.getPolygon()
        type = note.type
        text = note.text
        createDate = note.createDate
        date = note.date
        fieldId = note.fieldId
        href = note.href
        return this
    }

    fun fromTransferObject(note: NoteTo): NoteBuilder {
        id = note.id
        polygon = note.polygon
        type = note.type
        text = note.text
        createDate = note.createDate
        date = note.date
        fieldId = note.fieldId
        href = note.href
        return this
    }

    fun setPolygon(polygon: List<Array<Double>>): NoteBuilder {
        this.polygon = polygon
        return this
    }

    fun setText(text: String): NoteBuilder {
        this.text = text
        return this
    }

    fun setType(type: String): NoteBuilder {
        this.type = type
        return this
    }

    fun setCreateDate(createDate: String): NoteBuilder {
        this.createDate = createDate
        return this
    }

    fun setDate(date: String): NoteBuilder {
        this.date = date
        return this
    }

    fun setFieldId(fieldId: Long): NoteBuilder {
        this.fieldId = fieldId
        return this
    }

    fun setHref(href: String): NoteBuilder {
        this.href = href
        return this
    }

    fun setId(id: Long): NoteBuilder {
        this.id = id
        return this
    }

    /**
     * Nothing is checked here: fields that were never set reach the Note as null, or as 0 for id
     * and fieldId.
     */
    fun build(): Note {
        return Note(id, polygon, type, text, createDate, date, fieldId, href)
    }

    /**
     * Reads the same state as build, so one builder can produce both a Note and a NoteTo with
     * matching values.
     */
    fun buildTransferObject(): NoteTo {
        return NoteTo(id, polygon, type, text, createDate, date, fieldId, href)
    }

}
