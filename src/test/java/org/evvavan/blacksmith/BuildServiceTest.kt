/*
 * Tests BuildService against a local git origin and its clone, with the build and release commands
 * replaced by small shell commands. Announcements are read from standard output through printed,
 * and results from the build folders, git and the Statistics files. The test that reaches the
 * poller calls poll directly and then queues one more build so it can count what the poll
 * submitted.
 */
package org.evvavan.blacksmith

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import net.lanrelor.util.executeCommand
import net.lanrelor.util.getPathProperty
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.pollers.BuildPoller
import org.evvavan.blacksmith.services.BuildService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BuildServiceTest {
    private lateinit var folder: Path
    /**
     * Field initializers run when JUnit creates the test instance, so the service exists before
     * setUp loads this case's settings.
     */
    private val buildService = BuildService(api)

    @BeforeEach
    fun setUp() {
        // The build writes the checked-out commit hash into demo.jar, which lets the snapshot test
        // compare it with origin/master; the release pushes tag demo-1.0, which the release test
        // looks up on origin.
        folder = useSettings(
            "buildCommand" to "mkdir -p target && git rev-parse HEAD > target/demo.jar",
            "releaseCommand" to "git tag demo-1.0 && git push -q origin demo-1.0"
        )
        // makeOrigin also points repositoryDirectory at the clone.
        makeOrigin(folder)
        Statistics.initialize()
    }

    private fun pushNewCommit() {
        // The commit is made in the seed clone and pushed, so origin/master moves ahead of the
        // repository the service builds from.
        val output = executeCommand("git checkout -q master && echo change >> README && git add README && git commit -qm Change && git push -q origin master", folder.resolve("seed"))
        assertEquals(0, output.exitCode, output.toString())
    }

    @Test
    fun snapshotBuildsOriginMasterAndAnnouncesIt() {
        pushNewCommit()
        // get() blocks until the submitted build has finished and announced.
        val announcement = printed { buildService.buildSnapshot().get() }

        // The pushed commit is the third on master; without the push, the failed build's log name
        // below carries 2.
        assertTrue(announcement.startsWith("[#builds] <@&302> Snapshot **1.0** (commit 3)"), announcement)
        val origin = executeCommand("git rev-parse origin/master", folder.resolve("seed")).stdOut
        assertEquals(origin, Files.readString(getPathProperty("buildArtifactDirectory").resolve("demo.jar")).trim())
        assertEquals(1, Files.list(getPathProperty("buildLogDirectory")).count())
        assertTrue(lines(Statistics.buildsFile).last().endsWith("\t1.0\t3"))
    }

    @Test
    fun failedBuildIsAnnouncedWithItsLog() {
        // More errors than a pipe holds, written before standard output closes.
        useSettings("buildCommand" to "seq 20000 >&2; exit 3", "repositoryDirectory" to folder.resolve("repository").toString())
        // The one-minute limit turns a stalled build into a test failure rather than a hang.
        val announcement = printed { buildService.buildSnapshot().get(1, TimeUnit.MINUTES) }

        assertTrue(announcement.contains("The snapshot build failed: The build command failed; see snapshot-1.0-2-"), announcement)
        // A failed build leaves no artifact folder in the new settings.
        assertTrue(Files.notExists(getPathProperty("buildArtifactDirectory")))
    }

    @Test
    fun releaseAnnouncesVersionAndCommitsSinceLastRelease() {
        val announcement = printed { buildService.doRelease().get() }

        assertTrue(announcement.contains("Version **1.0** has been released, with 1 commits since the last release"), announcement)
        assertTrue(lines(Statistics.releasesFile).last().endsWith("\t1.0\t1"))
        // ls-remote prints "<sha>\trefs/tags/demo-1.0", so the text after "refs/tags/" is the tag
        // name.
        assertEquals("demo-1.0", executeCommand("git ls-remote --tags origin demo-1.0", folder.resolve("seed")).stdOut.substringAfter("refs/tags/"))
    }

    @Test
    fun pollerBuildsOnlyWhenOriginMovesOrNothingIsBuilt() {
        val poller = BuildPoller(buildService)
        // Each check ends with a build of its own, which runs after any build the poll submitted.
        fun buildsOfPoll(): Int {
            val before = lines(Statistics.buildsFile).size
            printed {
                poller.poll()
                buildService.buildSnapshot().get()
            }
            // Subtracts the check's own build. The first poll finds nothing built, so the
            // buildsFile count grows by 2 and the result is 1.
            return lines(Statistics.buildsFile).size - before - 1
        }

        assertEquals(1, buildsOfPoll())
        // Origin has not moved since the last build, so the poll submits nothing.
        assertEquals(0, buildsOfPoll())
        pushNewCommit()
        assertEquals(1, buildsOfPoll())
        assertEquals(0, buildsOfPoll())
    }
}
