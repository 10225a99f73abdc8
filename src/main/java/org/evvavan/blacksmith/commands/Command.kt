/*
 * Base for bot commands. Subclasses give aliases, optional argument text, a description and a
 * permission predicate that allows everyone by default, and implement handleMessage.
 */
package org.evvavan.blacksmith.commands

import de.btobastian.javacord.entities.message.Message
import org.evvavan.blacksmith.appendToFile
import org.evvavan.blacksmith.data.Statistics

abstract class Command(val aliases: Array<String>, val arguments: String = "", val description: String, val permissions: (Message) -> Boolean = { true }) {

    fun logCommandUsage(message: Message) {
        // Writes one tab-separated line: a timestamp, the author name with id, and the first
        // alias.
        appendToFile(Statistics.commandsFile, "${System.currentTimeMillis()}\t${message.author.name}<@${message.author.id}>\tb!${aliases[0]}")
    }

    fun getReplyMention(message: Message) = "<@${message.author.id}>"

    abstract fun handleMessage(message: Message, messageContent: String)

}
