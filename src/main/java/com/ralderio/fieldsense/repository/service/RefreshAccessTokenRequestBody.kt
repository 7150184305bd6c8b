/*
 * Carries a single non-null refresh token string as a request body.
 */
package com.ralderio.fieldsense.repository.service

data class RefreshAccessTokenRequestBody (
    val refreshToken: String
)
