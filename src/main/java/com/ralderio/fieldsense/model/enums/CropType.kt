/*
 * Maps each crop a field can hold to a display name, a background colour and a text colour drawn
 * on that background.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

/**
 * Each constant carries three Android resource ids, so the pairing of crop and look lives only
 * here. POTATOES, CORN and BARLEY_WINTER use dark gray text; every other crop uses white. NONE and
 * OTHER reuse general strings rather than crop strings.
 */
enum class CropType(@StringRes val titleRes: Int, @ColorRes val colorRes: Int, @ColorRes val textColor: Int) {
  NONE(R.string.general__none, R.color.crop_type_none, R.color.white),
  OTHER(R.string.general__other, R.color.crop_type_other, R.color.white),
  POTATOES(R.string.crop__potatoes, R.color.crop_type_potatoes, R.color.gray_dark),
  CORN(R.string.crop__corn, R.color.crop_type_corn, R.color.gray_dark),
  BARLEY_SPRING(R.string.crop__barley_spring, R.color.crop_type_barley_spring, R.color.white),
  BARLEY_WINTER(R.string.crop__barley_winter, R.color.crop_type_barley_winter, R.color.gray_dark),
  WHEAT_WINTER(R.string.crop__wheat_winter, R.color.crop_type_wheat_winter, R.color.white),
  RAPESEED_SPRING(R.string.crop__rapeseed_spring, R.color.crop_type_rapeseed_spring, R.color.white),
  RAPESEED_WINTER(R.string.crop__rapeseed_winter, R.color.crop_type_rapeseed_winter, R.color.white),
  RYE_WINTER(R.string.crop__rye_winter, R.color.crop_type_rye_winter, R.color.white),
  GRAIN_SPRING(R.string.crop__grain_spring, R.color.crop_type_grain_spring, R.color.white),
  GRAIN_WINTER(R.string.crop__grain_winter, R.color.crop_type_grain_winter, R.color.white),
  GRASS_OR_FORAGE(R.string.crop__grass_or_forage, R.color.crop_type_grass_or_forage, R.color.white),
  CABBAGE(R.string.crop__cabbage, R.color.crop_type_cabbage, R.color.white),
}
