/*
 * Keeps a fixed group of statistics text files under the directory named by the
 * statisticsDirectory property, and creates any that are missing. The paths are resolved once,
 * when the companion object is first used, so the property must be set by then.
 */
package org.evvavan.blacksmith.data

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import net.lanrelor.util.getPathProperty

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

class Statistics {

    companion object {

        val log: Logger = LogManager.getLogger(Statistics::class.java)

        private val statisticsFolder = getPathProperty("statisticsDirectory")

        val commandsFile: Path = statisticsFolder.resolve("commands.txt")
        val buildsFile: Path = statisticsFolder.resolve("builds.txt")
        val releasesFile: Path = statisticsFolder.resolve("releases.txt")
        val scryfallBytesFile: Path = statisticsFolder.resolve("scryfall-downloaded-bytes.txt")
        val pricesFile: Path = statisticsFolder.resolve("price-file-update-times.txt")
        val branchesFile: Path = statisticsFolder.resolve("branches.txt")

        /**
         * initialize creates only the paths listed here.
         */
        private val allFiles = arrayOf(
            commandsFile,
            buildsFile,
            releasesFile,
            scryfallBytesFile,
            pricesFile,
            branchesFile
        )

        @Throws(IOException::class)
        fun initialize() {
            log.info("Creating statistics files")
            // createDirectories also makes any missing parent folders and does nothing if the
            // folder already exists.
            Files.createDirectories(statisticsFolder)

            allFiles.forEach { file ->
                if (!Files.exists(file)) {
                    Files.createFile(file)
                }
            }

            log.info("Statistics files created")
        }
    }
}
