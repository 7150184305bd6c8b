/*
 * Names the sixteen compass points, each with a full and a short label, and gives each one its
 * opposite point through the OppositeDirection interface.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

enum class WindDirection(@StringRes val titleRes: Int, @StringRes val shortRes: Int) : OppositeDirection {
   N(R.string.wind_direction__n, R.string.wind_direction__n_short),
   S(R.string.wind_direction__s, R.string.wind_direction__s_short),
   E(R.string.wind_direction__e, R.string.wind_direction__e_short),
   W(R.string.wind_direction__w, R.string.wind_direction__w_short),
   NE(R.string.wind_direction__ne, R.string.wind_direction__ne_short),
   NW(R.string.wind_direction__nw, R.string.wind_direction__nw_short),
   SE(R.string.wind_direction__se, R.string.wind_direction__se_short),
   SW(R.string.wind_direction__sw, R.string.wind_direction__sw_short),
   NNE(R.string.wind_direction__nne, R.string.wind_direction__nne_short),
   NNW(R.string.wind_direction__nnw, R.string.wind_direction__nnw_short),
   ENE(R.string.wind_direction__ene, R.string.wind_direction__ene_short),
   WNW(R.string.wind_direction__wnw, R.string.wind_direction__wnw_short),
   SSE(R.string.wind_direction__sse, R.string.wind_direction__sse_short),
   SSW(R.string.wind_direction__ssw, R.string.wind_direction__ssw_short),
   ESE(R.string.wind_direction__ese, R.string.wind_direction__ese_short),
   WSW(R.string.wind_direction__wsw, R.string.wind_direction__wsw_short)
  ;

  /**
   * Turns the point by 180 degrees, and the mapping is its own inverse: NNE gives SSW, and SSW
   * gives back NNE. The when lists every constant with no else branch, so adding a direction fails
   * to compile until its opposite is added here.
   */
  override fun getOppositeDirection(): WindDirection {
    return when (this) {
        N -> S
        S -> N
        E -> W
        W -> E
        NE -> SW
        NW -> SE
        SW -> NE
        SE -> NW
        NNE -> SSW
        NNW -> SSE
        SSW -> NNE
        SSE -> NNW
        ENE -> WSW
        WNW -> ESE
        ESE -> WNW
        WSW -> ENE
    }
  }
}
