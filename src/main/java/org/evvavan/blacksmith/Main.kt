/*
 * Helpers shared by the bot commands: finding a named channel on the configured server, building
 * role mentions, appending lines to files and reporting the bot version. The main function only
 * constructs Blacksmith and starts it.
 */
package org.evvavan.blacksmith

import de.btobastian.javacord.DiscordAPI
import de.btobastian.javacord.entities.Channel
import net.lanrelor.util.getStringProperty
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.Properties

var botStartTime: Long = 0

/**
 * single throws unless exactly one server has the configured name, while singleOrNull gives null
 * when no channel, or several channels, match.
 */
fun getForgeServerChannel(channel: String, api: DiscordAPI): Channel?
        = api.servers.single { it.name == getStringProperty("discordServerName") }.channels.singleOrNull { it.name == channel }

fun getRoleMention(channel: Channel?, role: String): String? {
    val roleId = channel?.server?.roles?.singleOrNull { it.name == role }?.id
    // Gives an empty string, not null, when the channel is null or the role is missing or
    // ambiguous.
    return if (roleId == null) "" else "<@&$roleId>"
}

fun appendToFile(file: Path, data: String) {
    Files.createDirectories(file.parent)
    Files.write(file, (data + "\n").toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
}

fun getVersion(): String {
    return try {
        val properties = Properties()
        properties.load(Blacksmith::class.java.getResourceAsStream("version.properties"))
        "v" + properties.getProperty("version")
    }
    catch (e: Exception) {
        // Fallback when the resource is missing: use the manifest version, else the first
        // <version> line of pom.xml with its tags stripped, so "<version>1.2</version>" becomes
        // "v1.2".
        val version = Blacksmith::class.java.`package`.implementationVersion
                ?: Files.readAllLines(Paths.get("pom.xml")).first { it.trim().startsWith("<version>") }.trim().replace(Regex("</?version>"), "")

        "v" + version
    }
}

@Throws(IOException::class)
fun main(args: Array<String>) {
    Blacksmith().start()
}
