/*
 * Steps of crop editing: picking fields, then a crop, then more.
 */
package com.ralderio.fieldsense.viewmodel

enum class EditCropsState {
    SELECT_FIELDS,
    SELECT_CROP,
    SELECT_MORE
}
