/*
 * Units in which an allocated amount is measured: mass or volume.
 */
package com.ralderio.fieldsense.model.enums;

public enum AllocationUnit {
    KILOGRAM, LITER
}
