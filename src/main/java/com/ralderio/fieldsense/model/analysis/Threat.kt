/*
 * Enumerates the pests and the fungus a treatment can target, each tied to a display string
 * resource. Every constant supplies its own risk parser and threat type: the four pests parse risk
 * names through PestRisk, and septoria parses them through FungusRisk.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.R

enum class Threat(val res: Int) : ThreatInterface {
    BRASSICA_POD_MIDGE(R.string.pest__gall_midge) {
        // valueOf throws IllegalArgumentException when the name matches no constant, so risk
        // strings must match a constant exactly, case included.
        override fun getRisk(risk: String): Risk = PestRisk.valueOf(risk)
        override val threatType: ThreatType get() = ThreatType.PEST
    },
    FRIT_FLY(R.string.pest__frit_fly) {
        override fun getRisk(risk: String): Risk = PestRisk.valueOf(risk)
        override val threatType: ThreatType get() = ThreatType.PEST
    },
    CABBAGE_ROOT_FLY(R.string.pest__cabbage_fly) {
        override fun getRisk(risk: String): Risk = PestRisk.valueOf(risk)
        override val threatType: ThreatType get() = ThreatType.PEST
    },
    MEADOW_GRASS_GALL_MIDGE(R.string.pest__gall_midge_meadow_grass) {
        override fun getRisk(risk: String): Risk = PestRisk.valueOf(risk)
        override val threatType: ThreatType get() = ThreatType.PEST
    },
    SEPTORIA(R.string.fungus__septoria) {
        override fun getRisk(risk: String): Risk = FungusRisk.valueOf(risk)
        override val threatType: ThreatType get() = ThreatType.FUNGUS
    },
}
