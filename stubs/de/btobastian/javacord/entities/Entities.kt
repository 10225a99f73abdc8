/*
 * Stand-in for Javacord 2's server, channel and user (see DiscordAPI.kt).
 */
package de.btobastian.javacord.entities

import de.btobastian.javacord.entities.permissions.Role

class Server(val name: String, val roles: Collection<Role>) {
    val channels = mutableListOf<Channel>()
}

class Channel(val name: String, val server: Server) {
    /**
     * Returns nothing, whereas Javacord 2 returns a Future of the sent message.
     */
    fun sendMessage(text: String) = println("[#$name] $text")
}

class User(val name: String, val id: String, private val roles: Collection<Role>) {
    fun getRoles(server: Server): Collection<Role> = roles.filter { it in server.roles }
}
