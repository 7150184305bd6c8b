/*
 * The four phases of the heat-season state machine that HeatAnalysis.analyse steps through.
 */
package com.ralderio.fieldsense.model.analysis

enum class HeatSeasonState {
    STARTING, STARTED, ENDING, ENDED
}
