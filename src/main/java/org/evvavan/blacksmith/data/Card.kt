/*
 * Holds one card record read from JSON, with each constructor parameter tied by @JsonProperty to
 * its snake_case key so that Kotlin names such as scryfallUri or convertedManaCost can differ from
 * the names in the data. Nested values such as image URIs, legalities, card faces and related
 * parts are kept in their own types. Nullable types mark fields a record may lack, while non-null
 * ones are expected on every record. Of the three price fields, only tix may be null; usd and eur
 * are plain Doubles.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * As a data class, its equals, hashCode and copy cover every constructor property. Two records for
 * the same card that differ only in usd, name or duplicateIndex are therefore not equal, and
 * duplicateIndex is 0 when no value is given. The three var properties are name, usd and
 * duplicateIndex, and all can change after construction. Since hashCode reads them, changing one
 * alters the hash of a card already held in a hash-based set or used as a map key.
 */
data class Card(
    @JsonIgnore
    @JsonProperty("object")
    val `object`: String,
    @JsonProperty("id")
    val id: String, //"b7c19924-b4bf-45fb-9932-8c96131ddd66"
    @JsonProperty("uri")
    val uri: String, // "/api/v1/cards/b7c19924-b4bf-45fb-9932-8c96131ddd66"
    @JsonProperty("scryfall_uri")
    val scryfallUri: String, //"https://scryfall.com/card/tmp/167/sling?utm_source=api"
    @JsonProperty("image_uri")
    val imageUri: String?, //"http://gatherer.wizards.com/Handlers/Image.ashx?multiverseid=308403&type=card"
    @JsonProperty("image_uris")
    val imageUris: ImageUris?,
    @JsonProperty("multiverse_id")
    val multiverseId: Int, //308403
    @JsonProperty("name")
    var name: String, //"Sling"
    @JsonProperty("mana_cost")
    val manaCost: String?, //"1r",
    @JsonProperty("cmc")
    val convertedManaCost: String, //2.0
    @JsonProperty("type_line")
    val typeLine: String?, //"Tribal Instant — Goblin"
    @JsonProperty("oracle_text")
    val oracleText: String?, // "Sling deals 2 damage to target creature or player."
    @JsonProperty("power")
    val power: String?,
    @JsonProperty("toughness")
    val toughness: String?,
    @JsonProperty("loyalty")
    val loyalty: String?,
    @JsonProperty("colors")
    val colors: List<String>?, // ["R"]
    @JsonProperty("color_identity")
    val colorIdentity: List<String>?,
    @JsonProperty("layout")
    val layout: String, //"normal"
    @JsonProperty("legalities")
    @JsonIgnore
    val legalities: Legalities,
    @JsonProperty("reserved")
    val reserved: Boolean, //false
    @JsonProperty("set")
    val set: String, //"tsb"
    @JsonProperty("set_name")
    val setName: String, //"Time Spiral \"Timeshifted\""
    @JsonProperty("set_uri")
    val setUri: String, //"/api/v1/sets/tsb"
    @JsonProperty("scryfall_set_uri")
    val scryfallSetUri: String, //"https://scryfall.com/sets/tsb?utm_source=api"
    @JsonProperty("collector_number")
    val collectorNumber: String, //"167"
    @JsonProperty("digital")
    val digital: Boolean, //false
    @JsonProperty("rarity")
    val rarity: String, //"common"
    @JsonProperty("flavor_text")
    val flavorText: String?,
    @JsonProperty("artist")
    val artist: String?,
    @JsonProperty("frame")
    val frame: String, // "1997" or "2015" | "future"
    @JsonProperty("border_color")
    val borderColor: String, // "black", "white", "borderless"
    @JsonProperty("timeshifted")
    val timeShifted: Boolean, //false
    @JsonProperty("colorshifted")
    val colorShifted: Boolean, //false
    @JsonProperty("futureshifted")
    val futureShifted: Boolean, //false
    @JsonProperty("usd")
    var usd: Double, //0.28,
    @JsonProperty("eur")
    val eur: Double, //- 0.86
    @JsonProperty("tix")
    val tix: Double?, //- 0.01,

    @JsonIgnore
    @JsonProperty("related_uris")
    val relatedUris: RelatedUris?,

    @JsonIgnore
    @JsonProperty("purchase_uris")
    val purchaseUris: PurchaseUris?,

    @JsonIgnore
    @JsonProperty("mtgo_id")
    val mtgoId: String?,

    @JsonIgnore
    @JsonProperty("card_faces")
    val cardFaces: List<CardFace>?,

    @JsonIgnore
    @JsonProperty("all_parts")
    val allParts: List<CardPart>?,

    @JsonIgnore
    @JsonProperty("life_modifier")
    val lifeModifier: String?,

    @JsonIgnore
    @JsonProperty("hand_modifier")
    val handModifier: String?,

    @JsonIgnore
    var duplicateIndex: Int = 0
)
