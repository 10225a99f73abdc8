/*
 * Stand-in for Javacord 2's message (see DiscordAPI.kt).
 */
package de.btobastian.javacord.entities.message

import de.btobastian.javacord.entities.Channel
import de.btobastian.javacord.entities.User

class Message(val author: User, val channelReceiver: Channel, val content: String) {
    fun reply(text: String) = channelReceiver.sendMessage(text)
}
