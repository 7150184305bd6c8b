/*
 * Signals an empty reply; NoContentInterceptor throws it for one endpoint's 204 responses.
 */
package com.ralderio.fieldsense.repository.service.config

class NoContentException(message: String) : Exception(message)
