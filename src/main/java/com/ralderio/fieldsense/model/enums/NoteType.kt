/*
 * Defines the kinds of scouting note and pairs each with a label string and an icon. Instances
 * come only from getNoteTypes, and the companion also turns a stored type name back into a TYPE or
 * its icon, falling back to OTHER for names it does not know.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

class NoteType private constructor(val type: TYPE, @StringRes val stringResourceId: Int) {
  /**
   * Derived from type when the object is built, so the icon cannot disagree with the type.
   */
  val iconResourceId: Int = getIconResourceForType(type)

  enum class TYPE {
    FUNGUS,
    WEED,
    PESTS,
    OBSTACLE,
    SOIL,
    WINDOW,
    OTHER,
  }

  companion object {
    /**
     * Builds a new list on each call, in the fixed order shown, with one entry per TYPE constant.
     */
    fun getNoteTypes(): List<NoteType> {
      val noteTypes: MutableList<NoteType> = ArrayList()
      noteTypes.add(NoteType(TYPE.FUNGUS, R.string.scouting_note__fungus))
      noteTypes.add(NoteType(TYPE.WEED, R.string.scouting_note__weed))
      noteTypes.add(NoteType(TYPE.PESTS, R.string.scouting_note__pests))
      noteTypes.add(NoteType(TYPE.OBSTACLE, R.string.scouting_note__obstacle))
      noteTypes.add(NoteType(TYPE.SOIL, R.string.scouting_note__soil))
      noteTypes.add(NoteType(TYPE.WINDOW, R.string.scouting_note__spray_window))
      noteTypes.add(NoteType(TYPE.OTHER, R.string.scouting_note__other))
      return noteTypes
    }

    private fun getIconResourceForType(type: TYPE): Int {
      return when (type) {
        TYPE.FUNGUS -> R.mipmap.ic_fungus
        TYPE.WEED -> R.mipmap.ic_weed
        TYPE.PESTS -> R.mipmap.ic_bug
        TYPE.OBSTACLE -> R.mipmap.ic_obstacle
        TYPE.SOIL -> R.mipmap.ic_soil
        TYPE.WINDOW -> R.mipmap.ic_spray
        TYPE.OTHER -> R.mipmap.ic_unknown
      }
    }

    /**
     * Resolves the name through valueOf below, so an unknown name yields the OTHER icon.
     */
    fun getIconResourceForType(string: String): Int {
      return getIconResourceForType(valueOf(string))
    }

    /**
     * Matching is exact and case-sensitive: "WEED" gives WEED, but "weed" or an empty string gives
     * OTHER instead of throwing.
     */
    fun valueOf(string: String): TYPE {
      try {
        return TYPE.valueOf(string)
      } catch (e: IllegalArgumentException) {
        return TYPE.OTHER
      }
    }
  }
}
