/*
 * Sends chat messages straight to Blacksmith.handleMessage, with the same command list that start
 * builds but without connecting. Replies are read from standard output, where the stub channel
 * prints them. The guest has no roles, while the developer has dev-core, and each test checks what
 * each of them may run.
 */
package org.evvavan.blacksmith

import java.nio.file.Files
import java.nio.file.Paths
import org.evvavan.blacksmith.commands.AboutCommand
import org.evvavan.blacksmith.commands.HelpCommand
import org.evvavan.blacksmith.commands.ReleaseCommand
import org.evvavan.blacksmith.commands.SnapshotCommand
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.services.BuildService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class CommandsTest {
    /**
     * Never started, so its commands are set in setUp.
     */
    private val blacksmith = Blacksmith()

    @BeforeEach
    fun setUp() {
        // Sample settings with fresh folders and no changes.
        useSettings()
        Statistics.initialize()
        val buildService = BuildService(api)
        blacksmith.commands = listOf(AboutCommand(), HelpCommand(blacksmith), ReleaseCommand(buildService), SnapshotCommand(buildService))
    }

    @Test
    fun aboutNamesThePomVersion() {
        // Takes the first line whose trimmed text starts with <version>; "
        // <version>1.2</version>" gives "1.2".
        val pomVersion = Files.readAllLines(Paths.get("pom.xml")).first { it.trim().startsWith("<version>") }.trim().removeSurrounding("<version>", "</version>")
        val reply = printed { blacksmith.handleMessage(message(guest, "b!about")) }
        assertTrue(reply.contains("This is **Blacksmith v$pomVersion**"), reply)
    }

    @Test
    fun helpListsTheCommandsTheAskerMayRun() {
        val forDeveloper = printed { blacksmith.handleMessage(message(developer, "b!help")) }
        // Each alias pair must appear in the developer's help reply.
        listOf("`b!about` or `b!attribution`", "`b!help` or `b!usage`", "`b!release`", "`b!build`").forEach {
            assertTrue(forDeveloper.contains(it), forDeveloper)
        }
        val forGuest = printed { blacksmith.handleMessage(message(guest, "b!usage")) }
        assertTrue(forGuest.contains("`b!help` or `b!usage`"), forGuest)
        assertFalse(forGuest.contains("b!build") || forGuest.contains("b!release"), forGuest)
    }

    @Test
    fun onlyPermittedCommandsRunAndOtherMessagesAreIgnored() {
        val before = lines(Statistics.commandsFile).size
        val output = printed {
            // "b!build" and "b!release" are refused to the guest, "b!nothing" names no command,
            // "hello b!help" fails the whole-message match and "b!" has no alias.
            listOf("b!build", "b!release", "b!nothing", "hello b!help", "b!").forEach { blacksmith.handleMessage(message(guest, it)) }
        }
        assertEquals("", output)
        // An unchanged line count shows that none of these messages was recorded as a command.
        assertEquals(before, lines(Statistics.commandsFile).size)

        printed { blacksmith.handleMessage(message(developer, "b!release")) }
        // The recorded author is written as the name followed by a mention of id 1.
        assertTrue(lines(Statistics.commandsFile).last().endsWith("\tdev<@1>\tb!release"))
    }
}
