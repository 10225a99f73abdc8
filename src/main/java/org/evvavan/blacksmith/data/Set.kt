/*
 * Maps one JSON set record into an immutable value using Jackson, tying snake_case keys such as
 * set_type and released_at to Kotlin property names.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class Set(
    @JsonIgnore @JsonProperty("object") val `object`: String,
    @JsonProperty("code") val code: String,
    @JsonProperty("name") val name: String,
    @JsonProperty("set_type") val setType: String,
    @JsonProperty("released_at") val releasedAt: String?,
    @JsonProperty("search_uri") val searchUri: String,
    @JsonProperty("block") val block: String?,
    @JsonProperty("digital") val digital: Boolean?,
    @JsonProperty("foil") val foil: Boolean?
)
