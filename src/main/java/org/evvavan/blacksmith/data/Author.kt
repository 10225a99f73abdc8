/*
 * Holds a username that Jackson reads from the JSON key "username".
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

data class Author (@JsonProperty("username") val username: String)
