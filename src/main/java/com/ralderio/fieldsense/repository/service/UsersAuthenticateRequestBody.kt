/*
 * Credentials sent as the request body when a user authenticates.
 */
package com.ralderio.fieldsense.repository.service

data class UsersAuthenticateRequestBody (val username: String, val password: String)
