/*
 * Result of authenticating a user: the numeric user id, the role name, and the access and refresh
 * tokens.
 */
package com.ralderio.fieldsense.repository.service

data class UsersAuthenticateResponseBody (val userId: Int,
                                          val role: String,
                                          val accessToken: String,
                                          val refreshToken: String)
