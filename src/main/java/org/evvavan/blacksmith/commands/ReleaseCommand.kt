/*
 * Two-step release. A first b!release asks for a configured confirmation phrase. A later call that
 * carries that exact phrase within the configured number of minutes starts a release through
 * BuildService. The pending state lives in this instance's fields, so every caller of this
 * instance shares it.
 */
package org.evvavan.blacksmith.commands

import de.btobastian.javacord.entities.message.Message
import net.lanrelor.util.getBooleanProperty
import net.lanrelor.util.getIntProperty
import net.lanrelor.util.getStringProperty
import org.evvavan.blacksmith.Permissions
import org.evvavan.blacksmith.services.BuildService

class ReleaseCommand(private val buildService: BuildService) : Command(arrayOf("release"), description = "Performs a release using the next available version number", permissions = Permissions.role("dev-core")) {

    private val minutesInMilliseconds = 60000
    /**
     * True between the prompt and either a confirmation or a timeout.
     */
    private var waitingForConfirmation = false
    private var lastReleaseRequestTime: Long = 0

    override fun handleMessage(message: Message, messageContent: String) {
        logCommandUsage(message)

        val expectedConfirmation = getStringProperty("releaseConfirmationMessage")
        var releaseConfirmation = expectedConfirmation
        var mustTypeThis = ""
        if (getBooleanProperty("requireReleaseConfirmationRetyping")) {
            releaseConfirmation = releaseConfirmation.split("").joinToString("\u200B") // Zero-width spaces inserted between each character
            mustTypeThis = " (you must type this)"
        }

        if (waitingForConfirmation) {
            // The timeout is checked before the content, so a correct but late phrase is rejected
            // too and the state resets. A wait time of 5 allows 300000 ms.
            if (System.currentTimeMillis() - lastReleaseRequestTime > getIntProperty("releaseConfirmationWaitTime") * minutesInMilliseconds) {
                message.reply(getReplyMention(message) + " You have waited too long to confirm the release. Please restart the process with `b!release`.")
                waitingForConfirmation = false
                return
            }

            // The comparison uses the unaltered phrase and is exact.
            if (messageContent == expectedConfirmation) {
                message.reply(getReplyMention(message) + " I have started the release process. Please allow up to an hour for it to complete.")
                // The state is cleared even when releasesAllowed is false, so a disabled release
                // still ends the pending request.
                waitingForConfirmation = false

                if (getBooleanProperty("releasesAllowed")) {
                    buildService.doRelease()
                }
            }
            else {
                // A wrong phrase leaves the request pending and does not restart the timer.
                message.reply(getReplyMention(message) + " I didn't recognize that. Confirm that you would like to perform a release with `b!release $releaseConfirmation`$mustTypeThis")
            }
        }
        else {
            // The first call's content is ignored, even if it already holds the phrase.
            message.reply(getReplyMention(message) + " Confirmation is needed to start the release process. Please confirm that you would like to perform a release with `b!release $releaseConfirmation`$mustTypeThis")
            lastReleaseRequestTime = System.currentTimeMillis()
            waitingForConfirmation = true
        }
    }

}
