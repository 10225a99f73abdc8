/*
 * Holds one JSON page of Set records; has_more tells whether further pages follow.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class SetList(
    @JsonIgnore @JsonProperty("object") val `object`: String,
    @JsonProperty("has_more") val hasMore: Boolean,
    @JsonProperty("data") val sets: List<Set>
)
