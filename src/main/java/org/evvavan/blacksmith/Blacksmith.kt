/*
 * Runs the Discord bot. start reads the settings, opens Statistics and connects. It then builds
 * the build and pricing services, gives them to the chat commands and the three pollers, and
 * registers a listener that sends each new message to handleMessage. A shutdown hook stops the
 * pollers before it disconnects. handleMessage reads only the commands list, which stays empty
 * until start fills it or a caller assigns it.
 */
package org.evvavan.blacksmith

import de.btobastian.javacord.Javacord
import de.btobastian.javacord.MessageCreateListener
import de.btobastian.javacord.entities.message.Message
import net.lanrelor.util.getStringProperty
import net.lanrelor.util.loadProperties
import org.apache.logging.log4j.LogManager
import org.evvavan.blacksmith.commands.AboutCommand
import org.evvavan.blacksmith.commands.Command
import org.evvavan.blacksmith.commands.HelpCommand
import org.evvavan.blacksmith.commands.ReleaseCommand
import org.evvavan.blacksmith.commands.SnapshotCommand
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.pollers.BuildPoller
import org.evvavan.blacksmith.pollers.MergeRequestPoller
import org.evvavan.blacksmith.pollers.PricingPoller
import org.evvavan.blacksmith.services.BuildService
import org.evvavan.blacksmith.services.PricingService

class Blacksmith {
    private val log = LogManager.getLogger(Blacksmith::class.java)
    /**
     * Public and mutable so a caller can set the list without calling start; until then
     * handleMessage finds no command and ignores every message.
     */
    var commands: List<Command> = emptyList()

    fun start() {
        // Must come first, since the token lookup below and the services read the loaded settings.
        loadProperties()
        botStartTime = System.currentTimeMillis()
        Statistics.initialize()

        val api = Javacord.getApi(getStringProperty("botToken"), true)
        api.connectBlocking()
        val buildService = BuildService(api)
        val pricingService = PricingService()
        commands = listOf(AboutCommand(), HelpCommand(this), ReleaseCommand(buildService), SnapshotCommand(buildService))
        // The listener ignores the api argument and passes only the message on.
        api.registerListener(MessageCreateListener { _, message -> handleMessage(message) })

        val pollers = listOf(BuildPoller(buildService), MergeRequestPoller(buildService), PricingPoller(pricingService))
        pollers.forEach { it.start(api) }
        // Runs when the JVM exits; the pollers stop before the connection closes.
        Runtime.getRuntime().addShutdownHook(Thread {
            pollers.forEach { it.stop() }
            api.disconnect()
        })
        log.info("Blacksmith started")
    }

    /**
     * Runs the command named by "b!<alias>" or "b!<alias> <rest>", with the rest as its content, if
     * the author passes its permissions; any other message is ignored.
     */
    fun handleMessage(message: Message) {
        // For "b!release 1.2\nnotes", group 1 is "release" and group 2 is "1.2\nnotes", since
        // DOT_MATCHES_ALL lets the rest span lines; for "b!help" the optional group does not take
        // part, so groupValues[2] is "". matchEntire rejects "hello b!help", and "b!" fails
        // because \S+ needs at least one character.
        val match = Regex("b!(\\S+)(?: (.*))?", RegexOption.DOT_MATCHES_ALL).matchEntire(message.content) ?: return
        // An alias that no command claims, or that two commands claim, makes singleOrNull give
        // null, so the message is dropped.
        val command = commands.singleOrNull { match.groupValues[1] in it.aliases } ?: return
        // A refused author gets no reply at all.
        if (command.permissions(message)) {
            command.handleMessage(message, match.groupValues[2])
        }
    }
}
