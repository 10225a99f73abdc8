/*
 * Handles the about or attribution command. It logs the use, then replies with a mention of the
 * caller, the version from getVersion, an author credit, and source and icon links.
 */
package org.evvavan.blacksmith.commands

import de.btobastian.javacord.entities.message.Message
import org.evvavan.blacksmith.getVersion

class AboutCommand: Command(arrayOf("about", "attribution"), description = "Displays information about this bot") {

    override fun handleMessage(message: Message, messageContent: String) {
        logCommandUsage(message)

        message.reply(getReplyMention(message) + '\n'
                + "This is **Blacksmith ${getVersion()}**\n"
                + "This bot was created by ExampleDev. Source code can be found here: <https://git.example/exampledev/blacksmith>\n\n"
                + "Profile Icon: <https://photos.example/photos/exampleartist/0000000000>")
    }

}
