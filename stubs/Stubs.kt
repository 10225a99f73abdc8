/*
 * Starts the stand-ins for GitLab and Scryfall on the ports of the settings' gitLabApiUrl and
 * scryfallApiUrl, with the data files named in the stand-in settings, then the bot, whose Discord
 * library is stood in for by stubs/de/btobastian/javacord. See README.
 */
package stubs

import java.io.FileReader
import java.net.URL
import java.nio.file.Paths
import java.util.Properties
import net.lanrelor.util.getStringProperty
import net.lanrelor.util.loadProperties

/**
 * The stand-ins' settings: stubs/stubs.properties, or the file named by STUBS_SETTINGS.
 */
fun stubSettings() = Properties().also { it.load(FileReader(System.getenv("STUBS_SETTINGS") ?: "stubs/stubs.properties")) }

fun main() {
    loadProperties()
    val settings = stubSettings()
    GitLabStub(URL(getStringProperty("gitLabApiUrl")).port, Paths.get(settings.getProperty("gitLabData"))).server.start()
    ScryfallStub(URL(getStringProperty("scryfallApiUrl")).port, Paths.get(settings.getProperty("scryfallData"))).server.start()
    org.evvavan.blacksmith.main(arrayOf())
}
