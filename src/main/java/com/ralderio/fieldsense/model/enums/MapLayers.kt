package com.ralderio.fieldsense.model.enums

import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

class MapLayers {
    /** Map layer types, with titles and their respective ids in the menu. */
    enum class TYPE(@StringRes val titleRes: Int, val menuId: Int) {
        /**
         * menuId values are distinct, so a chosen menu item maps back to one type.
         */
        NONE(R.string.scouting__map_layer_none, 1000),
        VITALITY(R.string.scouting__map_layer_vitality, 1001),
        VISIBLE(R.string.scouting__map_layer_visible, 1002),
        VARIATIONS(R.string.scouting__map_layer_variations, 1003);

        /**
         * Returns the lowercase constant name, e.g. "vitality", not the title.
         */
        override fun toString(): String {
            return name.toLowerCase()
        }
    }
}
