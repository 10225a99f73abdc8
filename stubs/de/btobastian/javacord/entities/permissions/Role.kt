/*
 * Stand-in for Javacord 2's role (see DiscordAPI.kt).
 */
package de.btobastian.javacord.entities.permissions

class Role(val name: String, val id: String)
