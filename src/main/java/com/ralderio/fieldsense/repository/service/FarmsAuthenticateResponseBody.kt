/*
 * Immutable holder for a user id, role, farm id and two token strings.
 */
package com.ralderio.fieldsense.repository.service

data class FarmsAuthenticateResponseBody(
    val userId: Int,
    val role: String,
    val farmId: Int,
    val accessToken: String,
    val refreshToken: String
)
