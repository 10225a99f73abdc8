/*
 * Replies with the commands the caller may use, one line per command, built from the Blacksmith
 * instance's command list.
 */
package org.evvavan.blacksmith.commands

import de.btobastian.javacord.entities.message.Message
import org.evvavan.blacksmith.Blacksmith

class HelpCommand(val blacksmith: Blacksmith): Command(arrayOf("help", "usage"), description = "Displays this help message")  {

    override fun handleMessage(message: Message, messageContent: String) {
        logCommandUsage(message)

        var output = getReplyMention(message) + " You can use the following commands:\n"
        // Commands whose permission check fails for this message are left out.
        for (command in blacksmith.commands.filter { it.permissions(message) }) {
            // Aliases are joined with " or ", so help and usage give `b!help` or `b!usage`.
            output += command.aliases.joinToString(" or ") { "`b!${it}${if (command.arguments.isNotEmpty()) " ${command.arguments}" else ""}`" } + " - ${command.description}\n"
        }

        message.reply(output)
    }

}
