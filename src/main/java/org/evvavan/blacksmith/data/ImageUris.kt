/*
 * Maps image URIs, keyed by size or format, from JSON with Jackson.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each field is nullable.
 */
data class ImageUris(@JsonProperty("png") val png: String?,
                     @JsonProperty("small") val small: String?,
                     @JsonProperty("normal") val normal: String?,
                     @JsonProperty("large") val large: String?
)
