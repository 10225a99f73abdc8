/*
 * Stand-in for the Javacord 2 library and the Discord server it talks to, which cannot be reached
 * here. One server with the channels and roles of the stand-in settings (stubSettings); each line
 * typed on standard input arrives as a message from the console user in the console channel, and
 * every message sent to a channel is printed to standard output with the channel's name.
 */
package de.btobastian.javacord

import de.btobastian.javacord.entities.Channel
import de.btobastian.javacord.entities.Server
import de.btobastian.javacord.entities.User
import de.btobastian.javacord.entities.message.Message
import de.btobastian.javacord.entities.permissions.Role
import kotlin.concurrent.thread
import stubs.stubSettings

object Javacord {
    fun getApi(token: String, bot: Boolean) = DiscordAPI(token)
}

fun interface MessageCreateListener {
    fun onMessageCreate(api: DiscordAPI, message: Message)
}

class DiscordAPI(val token: String) {
    private val settings = stubSettings()
    private val listeners = mutableListOf<MessageCreateListener>()
    private val roles = settings.getProperty("roles").split(",").filter { it.isNotBlank() }
        .map { Role(it.substringBefore("="), it.substringAfter("=")) }
    private val server = Server(settings.getProperty("serverName"), roles).also { server ->
        settings.getProperty("channels").split(",").forEach { server.channels.add(Channel(it, server)) }
    }
    val servers: Collection<Server> = listOf(server)
    val consoleUser = User(settings.getProperty("userName"), settings.getProperty("userId"),
        settings.getProperty("userRoles").split(",").mapNotNull { name -> roles.singleOrNull { it.name == name } })

    fun connectBlocking() {
        val channel = server.channels.single { it.name == settings.getProperty("consoleChannel") }
        println("Connected to '${server.name}' as a bot; type messages for #${channel.name} as ${consoleUser.name}")
        thread(name = "console") {
            generateSequence(::readLine).forEach { line ->
                val message = Message(consoleUser, channel, line)
                listeners.forEach { listener ->
                    runCatching { listener.onMessageCreate(this, message) }.onFailure { it.printStackTrace() }
                }
            }
        }
    }

    fun registerListener(listener: MessageCreateListener) {
        listeners.add(listener)
    }

    fun disconnect() {
        println("Disconnected")
    }
}
