/*
 * Tests MergeRequestPoller against GitLabStub, which rereads gitlab.json on each call, with a
 * local origin standing in for the source project. Each poll runs the poller directly and then
 * queues a snapshot build behind the branch builds, so the statuses recorded by the stub are
 * complete when it returns. Rewriting gitlab.json between polls changes a request's sha,
 * work-in-progress flag or state. The tests then check the posted statuses, the build logs and
 * mergeRequest.db.
 */
package org.evvavan.blacksmith

import java.nio.file.Files
import java.nio.file.Path
import net.lanrelor.util.getPathProperty
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.pollers.MergeRequestPoller
import org.evvavan.blacksmith.services.BuildService
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import stubs.GitLabStub

class MergeRequestPollerTest {
    private lateinit var folder: Path
    private lateinit var gitLab: GitLabStub
    private lateinit var buildService: BuildService
    private lateinit var poller: MergeRequestPoller

    @BeforeEach
    fun setUp() {
        // The branch build fails only where src/main/java/demo/Broken.java exists; the snapshot
        // build only makes an empty jar, so the queued builds finish quickly.
        folder = useSettings("branchBuildCommand" to "test ! -f src/main/java/demo/Broken.java", "buildCommand" to "mkdir -p target && touch target/demo.jar")
        makeOrigin(folder)
        Statistics.initialize()
        // Port 0 lets the system choose a free port, which is read back for gitLabApiUrl.
        gitLab = GitLabStub(0, folder.resolve("gitlab.json"))
        gitLab.server.start()
        // Changes the settings that useSettings loaded, so the service calls the stub.
        properties()["gitLabApiUrl"] = "http://localhost:${gitLab.server.address.port}/api/v4"
        // Request 11 is ready to build; request 12 starts as work in progress.
        writeRequests(request(11, "1111111", "feature", false), request(12, "2222222", "broken", true))
        buildService = BuildService(api)
        poller = MergeRequestPoller(buildService)
    }

    @AfterEach
    fun tearDown() = gitLab.server.stop(0)

    private fun properties() = net.lanrelor.util.properties!!

    /**
     * The stub lists requests by project_id 2 and the asked state; the build comes from source
     * project 5, whose ssh_url_to_repo is the local origin, and statuses are posted against
     * project 5.
     */
    private fun request(id: Int, sha: String, branch: String, workInProgress: Boolean, state: String = "opened") =
        """{"id": $id, "project_id": 2, "state": "$state", "sha": "$sha", "source_branch": "$branch", "source_project_id": 5, "work_in_progress": $workInProgress, "author": {"username": "Alice"}}"""

    private fun writeRequests(vararg requests: String) {
        Files.writeString(folder.resolve("gitlab.json"), """{"merge_requests": [${requests.joinToString()}], "projects": [{"id": 5, "ssh_url_to_repo": "${folder.resolve("origin.git")}"}]}""")
    }

    /**
     * Polls, then waits for the builds it submitted by queueing a snapshot build behind them; gives
     * the statuses posted meanwhile.
     */
    private fun poll(): List<Map<String, String>> {
        // Statuses recorded before this poll are dropped from the result.
        val before = gitLab.statuses.size
        printed {
            poller.poll()
            buildService.buildSnapshot().get()
        }
        return gitLab.statuses.drop(before)
    }

    /**
     * One tab-separated line per tracked request, holding the id, the sha and a flag.
     */
    private fun database() = lines(getPathProperty("workingDirectory").resolve("mergeRequest.db"))

    @Test
    fun pollBuildsOpenRequestAndPostsItsStatus() {
        // Only request 11 gets a status, since request 12 is still work in progress.
        val status = poll().single()

        assertEquals("1111111", status["sha"])
        assertEquals("5", status["project"])
        assertEquals("success", status["state"])
        assertEquals("feature", status["ref"])
        // The log name is the last path part of target_url and carries the request id.
        val logName = status["target_url"]!!.substringAfterLast("/")
        assertTrue(logName.startsWith("maven-output-11-"), logName)
        assertTrue(Files.exists(getPathProperty("buildLogDirectory").resolve(logName)))
        assertEquals(listOf("11\t1111111\tfalse"), database())
    }

    @Test
    fun pollRebuildsOnlyChangedRequestsAndForgetsClosedOnes() {
        poll()
        // With no sha or flag changed, the second poll posts nothing.
        assertEquals(emptyList<Map<String, String>>(), poll())

        writeRequests(request(11, "1111112", "feature", false), request(12, "2222222", "broken", true))
        // Only request 11's new sha is built again.
        assertEquals(listOf("1111112" to "success"), poll().map { it["sha"] to it["state"] })

        writeRequests(request(11, "1111112", "feature", false), request(12, "2222222", "broken", false))
        // Request 12 is built once it leaves work in progress, and its build fails.
        assertEquals(listOf("2222222" to "failed"), poll().map { it["sha"] to it["state"] })

        writeRequests(request(11, "1111112", "feature", false, "closed"), request(12, "2222222", "broken", false))
        // The closed request gets no status and leaves the database.
        assertEquals(emptyList<Map<String, String>>(), poll())
        assertEquals(listOf("12\t2222222\tfalse"), database())
        // Request 11's logs are gone, so only request 12's and the snapshot logs remain.
        Files.list(getPathProperty("buildLogDirectory")).use { logs ->
            assertTrue(logs.allMatch { it.fileName.toString().startsWith("maven-output-12-") || it.fileName.toString().startsWith("snapshot-") })
        }
    }
}
