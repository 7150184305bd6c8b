/*
 * Holds user, role and token fields; only farmId may be null.
 */
package com.ralderio.fieldsense.repository.service

data class RefreshAccessTokenResponseBody (
    val userId: Int,
    val farmId: Int?,
    val role: String,
    val accessToken: String
)
