/*
 * Maps one card face from JSON with Jackson, binding snake_case keys such as "mana_cost" to
 * camelCase properties.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only type and name are non-null; the other fields may be null.
 */
data class CardFace(@JsonProperty("object") val type: String,
                    @JsonProperty("name") val name: String,
                    @JsonProperty("mana_cost") val manaCost: String?,
                    @JsonProperty("type_line") val typeLine: String?,
                    @JsonProperty("power") val power: String?,
                    @JsonProperty("toughness") val toughness: String?,
                    @JsonProperty("oracle_text") val oracleText: String?
)
