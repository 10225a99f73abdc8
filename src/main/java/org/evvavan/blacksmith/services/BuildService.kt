package org.evvavan.blacksmith.services

import java.io.IOException
import java.nio.file.Files
import net.lanrelor.util.executeCommand
import net.lanrelor.util.getPathProperty
import org.apache.logging.log4j.LogManager
import org.evvavan.blacksmith.BlacksmithException

private val log = LogManager.getLogger(BuildService::class.java)

// Takes the text between the first <version> tag and "-SNAPSHOT" in the repository's pom.xml
@Throws(IOException::class)
fun getCurrentSnapshotVersion(): String {
    val contents = Files.readAllLines(getPathProperty("repositoryDirectory").resolve("pom.xml")).joinToString("\n")
    val startPos = contents.indexOf("<version>") + "<version>".length
    val endPos = contents.indexOf("-SNAPSHOT")
    return contents.substring(startPos, endPos)
}

private fun getLatestTag(): String {
    log.info("Getting latest tag from origin")
    // --abbrev=0 prints only the nearest reachable tag name, without the commit-count and hash
    // suffix.
    val gitLog = executeCommand("git describe --tags --abbrev=0", getPathProperty("repositoryDirectory"))
    if (gitLog.exitCode != 0) {
        throw BlacksmithException("Could not get Git tags:", gitLog)
    }
    return gitLog.stdOut
}

fun getNumberOfCommitsSinceLastRelease(): String {
    val repoPath = getPathProperty("repositoryDirectory")
    // Checked first so a missing directory fails with its path rather than a git error.
    if (!Files.exists(repoPath)) throw BlacksmithException("Repository directory does not exist ($repoPath)")
    val lastReleaseTag = getLatestTag()
    // Counts commits reachable from HEAD but not from the tag, so it is 0 when HEAD is the tag.
    val output = executeCommand("git rev-list $lastReleaseTag..HEAD --count", repoPath)
    if (output.exitCode != 0) throw BlacksmithException("Could not get revision:", output)
    // Trimming drops the trailing newline so callers get the bare number.
    return output.stdOut.trim()
}

fun getTotalNumberOfCommits(): String {
    val repoPath = getPathProperty("repositoryDirectory")
    if (!Files.exists(repoPath)) throw BlacksmithException("Repository directory does not exist ($repoPath)")
    val output = executeCommand("git rev-list HEAD --count", repoPath)
    if (output.exitCode != 0) throw BlacksmithException("Could not get revision:", output)
    return output.stdOut.trim()
}
