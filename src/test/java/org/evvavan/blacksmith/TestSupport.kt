package org.evvavan.blacksmith

import de.btobastian.javacord.DiscordAPI
import de.btobastian.javacord.entities.User
import de.btobastian.javacord.entities.message.Message
import java.io.ByteArrayOutputStream
import java.io.FileReader
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import net.lanrelor.util.executeCommand
import net.lanrelor.util.properties

/**
 * Statistics fixes its folder at first use, so one folder serves the whole run.
 */
val testFolder: Path = Files.createTempDirectory("blacksmith-test")

/**
 * The sample settings with every folder in a new folder, and the given changes.
 */
fun useSettings(vararg changes: Pair<String, String>): Path {
    val folder = Files.createTempDirectory(testFolder, "case")
    properties = Properties().also { settings ->
        FileReader("blacksmith.properties").use { settings.load(it) }
        for (key in listOf("workingDirectory", "repositoryDirectory", "buildArtifactDirectory", "buildLogDirectory")) {
            settings[key] = folder.resolve(key).toString()
        }
        settings["statisticsDirectory"] = testFolder.resolve("statistics").toString()
        settings["priceFile"] = folder.resolve("prices/prices.txt").toString()
        changes.forEach { (key, value) -> settings[key] = value }
    }
    return folder
}

/**
 * Makes the local origin in the folder, with its clone as the repository directory of the settings.
 */
fun makeOrigin(folder: Path) {
    check(executeCommand("sh stubs/make-origin.sh $folder", Path.of("")).exitCode == 0)
    properties!!["repositoryDirectory"] = folder.resolve("repository").toString()
}

val api = DiscordAPI("test-token")
val channel = api.servers.single().channels.single { it.name == "general" }
val developer = User("dev", "1", api.servers.single().roles.filter { it.name == "dev-core" })
val guest = User("guest", "2", emptyList())

fun message(author: User, content: String) = Message(author, channel, content)

/**
 * What the block prints to standard output, where the stand-in prints channel messages.
 */
fun printed(block: () -> Unit): String {
    val original = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try {
        block()
    } finally {
        System.setOut(original)
    }
    return buffer.toString()
}

fun lines(file: Path): List<String> = if (Files.exists(file)) Files.readAllLines(file) else emptyList()
