/*
 * Starts a snapshot build through BuildService for b!build and tells the caller it has begun. Its
 * permission predicate accepts only authors with the dev-core role.
 */
package org.evvavan.blacksmith.commands

import de.btobastian.javacord.entities.message.Message
import org.evvavan.blacksmith.Permissions
import org.evvavan.blacksmith.services.BuildService

class SnapshotCommand(val buildService: BuildService): Command(arrayOf("build"), description = "Builds a new snapshot", permissions = Permissions.role("dev-core")) {

    override fun handleMessage(message: Message, messageContent: String) {
        logCommandUsage(message)

        // The reply is sent only after buildSnapshot returns.
        buildService.buildSnapshot()
        message.reply(getReplyMention(message) + " I have started a new snapshot build. Please allow a couple minutes for it to complete.")
    }

}
