/*
 * Builds a Git repository by running shell commands and posts the results to a chat channel. The
 * top-level helpers read the snapshot version from pom.xml and count commits with git.
 * BuildService puts snapshot builds, releases and branch builds on the same worker thread. Each
 * command's output goes to a timestamped log file, and each finished job appends a tab-separated
 * line to a statistics file. Snapshot and release failures are announced. Branch results go to the
 * caller's callback instead.
 */
package org.evvavan.blacksmith.services

import de.btobastian.javacord.DiscordAPI
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.Executors
import java.util.concurrent.Future
import net.lanrelor.util.ProcessOutput
import net.lanrelor.util.executeCommand
import net.lanrelor.util.getPathProperty
import net.lanrelor.util.getStringProperty
import org.apache.logging.log4j.LogManager
import org.evvavan.blacksmith.BlacksmithException
import org.evvavan.blacksmith.appendToFile
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.getForgeServerChannel
import org.evvavan.blacksmith.getRoleMention

private val log = LogManager.getLogger(BuildService::class.java)

// Takes the text between the first <version> tag and "-SNAPSHOT" in the repository's pom.xml
@Throws(IOException::class)
fun getCurrentSnapshotVersion(): String {
    val contents = Files.readAllLines(getPathProperty("repositoryDirectory").resolve("pom.xml")).joinToString("\n")
    // Worked example: for "<version>1.4-SNAPSHOT</version>", startPos lands on "1" and endPos on
    // "-", which gives "1.4".
    val startPos = contents.indexOf("<version>") + "<version>".length
    val endPos = contents.indexOf("-SNAPSHOT")
    return contents.substring(startPos, endPos)
}

private fun getLatestTag(): String {
    log.info("Getting latest tag from origin")
    // With --abbrev=0, git describe prints only the nearest tag name, with no commit-count or hash
    // suffix.
    val gitLog = executeCommand("git describe --tags --abbrev=0", getPathProperty("repositoryDirectory"))
    if (gitLog.exitCode != 0) {
        throw BlacksmithException("Could not get Git tags:", gitLog)
    }
    return gitLog.stdOut
}

fun getNumberOfCommitsSinceLastRelease(): String {
    val repoPath = getPathProperty("repositoryDirectory")
    if (!Files.exists(repoPath)) throw BlacksmithException("Repository directory does not exist ($repoPath)")
    val lastReleaseTag = getLatestTag()
    // Counts the commits that HEAD can reach but the tag cannot, which are the commits made since
    // that tag.
    val output = executeCommand("git rev-list $lastReleaseTag..HEAD --count", repoPath)
    if (output.exitCode != 0) throw BlacksmithException("Could not get revision:", output)
    return output.stdOut.trim()
}

fun getTotalNumberOfCommits(): String {
    val repoPath = getPathProperty("repositoryDirectory")
    if (!Files.exists(repoPath)) throw BlacksmithException("Repository directory does not exist ($repoPath)")
    val output = executeCommand("git rev-list HEAD --count", repoPath)
    if (output.exitCode != 0) throw BlacksmithException("Could not get revision:", output)
    return output.stdOut.trim()
}

/**
 * Runs one build at a time, off the caller's thread, and announces each result in the build channel.
 */
class BuildService(private val api: DiscordAPI) {
    enum class BuildStatus { SUCCESS, FAILURE }

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The order of steps matters. The reset comes first, so the version and commit count describe
     * origin/master. Artifacts are copied only after runInRepository has returned without
     * throwing.
     */
    fun buildSnapshot(): Future<*> = submit("snapshot build") {
        updateRepository()
        val version = getCurrentSnapshotVersion()
        val commits = getTotalNumberOfCommits()
        runInRepository("build", "snapshot-$version-$commits")
        copyArtifacts()
        appendToFile(Statistics.buildsFile, "${System.currentTimeMillis()}\t$version\t$commits")
        announce("Snapshot **$version** (commit $commits) has been built")
    }

    fun doRelease(): Future<*> = submit("release") {
        updateRepository()
        val version = getCurrentSnapshotVersion()
        // This count is taken against whatever tag is latest before the release command runs.
        val commits = getNumberOfCommitsSinceLastRelease()
        runInRepository("release", "release-$version")
        appendToFile(Statistics.releasesFile, "${System.currentTimeMillis()}\t$version\t$commits")
        announce("Version **$version** has been released, with $commits commits since the last release")
    }

    /**
     * Fetches the branch into a folder of its own under workingDirectory and builds it there; the
     * callback gets FAILURE when the fetch or the build fails.
     */
    fun buildBranch(sshUrl: String, sourceBranch: String, username: String, id: String, callback: (BuildStatus, Path) -> Unit): Future<*> = executor.submit {
        try {
            val directory = getPathProperty("workingDirectory").resolve("branches").resolve("$username-$id")
            Files.createDirectories(directory)
            // Single-quoting makes the URL and branch reach git as one literal word each. Because
            // every step is joined with &&, a failed init, fetch, checkout or clean also produces
            // a non-zero exit code.
            val command = "git init -q . && git fetch -q ${quote(sshUrl)} ${quote(sourceBranch)} && git checkout -qf FETCH_HEAD && git clean -qfdx && (${getStringProperty("branchBuildCommand")})"
            val (output, logFile) = runLogged(command, directory, "maven-output-$id")
            val status = if (output.exitCode == 0) BuildStatus.SUCCESS else BuildStatus.FAILURE
            appendToFile(Statistics.branchesFile, "${System.currentTimeMillis()}\t$username\t$sourceBranch\t$id\t$status")
            callback(status, logFile)
        } catch (e: Exception) {
            log.error("Branch build of $sourceBranch failed: $e", e)
        }
    }

    /**
     * Any exception is logged with its stack trace, but only the first line of its message is
     * announced. For example, the message "Could not update\ndetails" posts "The release failed:
     * Could not update". A null message posts the text "null".
     */
    private fun submit(job: String, task: () -> Unit): Future<*> = executor.submit {
        try {
            task()
        } catch (e: Exception) {
            log.error("The $job failed: ${e.message}", e)
            announce("The $job failed: ${e.message?.lines()?.first()}")
        }
    }

    private fun updateRepository() {
        // This throws away local changes and all untracked and ignored files, so the build matches
        // origin/master exactly.
        val output = executeCommand("git fetch -q origin && git checkout -qf master && git reset -q --hard origin/master && git clean -qfdx", getPathProperty("repositoryDirectory"))
        if (output.exitCode != 0) throw BlacksmithException("Could not update the repository", output)
    }

    /**
     * Runs the setting "<job>Command" in the repository and throws when it fails.
     */
    private fun runInRepository(job: String, logName: String) {
        val (output, logFile) = runLogged(getStringProperty("${job}Command"), getPathProperty("repositoryDirectory"), logName)
        if (output.exitCode != 0) throw BlacksmithException("The $job command failed; see ${logFile.fileName}", output)
    }

    private fun runLogged(command: String, directory: Path, logName: String): Pair<ProcessOutput, Path> {
        val output = executeCommand(command, directory)
        // The millisecond suffix keeps two runs with the same log name, such as snapshot-1.4-120,
        // from writing into one file. The log is written before any caller checks the exit code.
        val logFile = getPathProperty("buildLogDirectory").resolve("$logName-${System.currentTimeMillis()}.log")
        appendToFile(logFile, "$command\nexit code ${output.exitCode}\n\n${output.stdOut}\n\n${output.stdErr}")
        return output to logFile
    }

    private fun copyArtifacts() {
        val artifact = getPathProperty("repositoryDirectory").resolve(getStringProperty("buildArtifact"))
        val artifactDirectory = getPathProperty("buildArtifactDirectory")
        Files.createDirectories(artifactDirectory)
        // The configured file name is used as a glob inside its parent folder, so a pattern like
        // target/app-*.jar matches every jar of that form. The use block closes the directory
        // stream.
        val built = Files.newDirectoryStream(artifact.parent, artifact.fileName.toString()).use { it.toList() }
        if (built.isEmpty()) throw BlacksmithException("The build made no artifact matching $artifact")
        built.forEach { Files.copy(it, artifactDirectory.resolve(it.fileName), StandardCopyOption.REPLACE_EXISTING) }
    }

    private fun announce(text: String) {
        // When no channel is found, the text is only logged and the job itself still completes.
        val channel = getForgeServerChannel(getStringProperty("buildChannel"), api)
        if (channel == null) log.warn("No build channel to announce to: $text")
        else channel.sendMessage("${getRoleMention(channel, getStringProperty("buildRole"))} $text")
    }

    /**
     * Ends the quoted string, adds an escaped quote, then reopens it. For example, it's becomes
     * 'it'\''s'.
     */
    private fun quote(value: String) = "'${value.replace("'", "'\\''")}'"
}
