/*
 * Decides on each poll whether to request a snapshot build. It makes sure the artifact directory
 * exists, then asks BuildService for a snapshot when that directory is empty or git shows new
 * commits on origin/master. Because of the `||`, an empty directory skips the git fetch entirely.
 */
package org.evvavan.blacksmith.pollers

import java.nio.file.Files
import kotlin.streams.toList
import net.lanrelor.util.executeCommand
import net.lanrelor.util.getPathProperty
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.evvavan.blacksmith.BlacksmithException
import org.evvavan.blacksmith.services.BuildService

class BuildPoller(private val buildService: BuildService) : Poller("build", 15, 1) {
    private val log: Logger = LogManager.getLogger(BuildPoller::class.java)

    override fun poll() {
        // Creating the directory first stops Files.list from failing on a fresh install where it
        // does not exist yet.
        Files.createDirectories(getPathProperty("buildArtifactDirectory"))
        // `use` closes the directory stream, including when the build request throws.
        Files.list(getPathProperty("buildArtifactDirectory")).use { existingBuilds ->
            if (existingBuilds.toList().isEmpty() || serverHasUpdates()) {
                log.info("Git updates found; submitting request for new snapshot")
                buildService.buildSnapshot()
            }
        }
    }

    private fun serverHasUpdates(): Boolean {
        val path = getPathProperty("repositoryDirectory")
        // The fetch refreshes origin/master, so the following cherry compares against the current
        // remote state rather than a stale ref.
        val fetchOutput = executeCommand("git fetch", path)
        if (fetchOutput.exitCode != 0) {
            // The exception reaches Poller's catch, which logs it and lets the next scheduled run
            // retry.
            throw BlacksmithException("Could not fetch repository updates", fetchOutput)
        }
        // Lists commits on origin/master that are not yet in the local master
        val output = executeCommand("git cherry master origin/master", path)
        // Exit code 1 is tolerated here alongside 0, and only stdout decides the result.
        if (output.exitCode != 0 && output.exitCode != 1) {
            throw RuntimeException("Could not poll repository for updates: ${output.stdErr}")
        }
        // Empty stdout means cherry listed no commits, so no build is requested.
        return if (output.stdOut.isEmpty()) {
            log.info("No changes found; not running build")
            false
        } else {
            log.info("Changes found")
            true
        }
    }
}
