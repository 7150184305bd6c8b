package com.ralderio.fieldsense.model.analysis

/**
 * Threat categories; Threat maps its four pests to PEST and septoria to FUNGUS.
 */
enum class ThreatType {
    PEST,
    FUNGUS;
}
