/*
 * Keeps a local record of open GitLab merge requests and submits builds for new or changed ones.
 * Each poll fetches the open requests, loads the stored records (id, sha, work-in-progress flag),
 * and removes records and build logs for requests that are no longer open. It then builds the
 * requests that shouldBuild selects. The database is opened once in init and shared by every poll.
 */
package org.evvavan.blacksmith.pollers

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.io.IOException
import java.net.URLEncoder
import java.nio.file.Files
import java.sql.SQLException
import kotlin.streams.toList
import net.lanrelor.util.FlatFileMapDB
import net.lanrelor.util.get
import net.lanrelor.util.getPathProperty
import net.lanrelor.util.getStringProperty
import net.lanrelor.util.post
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.evvavan.blacksmith.data.Author
import org.evvavan.blacksmith.data.MergeRequest
import org.evvavan.blacksmith.data.Project
import org.evvavan.blacksmith.services.BuildService

class MergeRequestPoller(private val buildService: BuildService) : Poller("mergeRequest", 10, 2) {
    private val log: Logger = LogManager.getLogger(MergeRequestPoller::class.java)
    private val database: FlatFileMapDB

    init {
        database = FlatFileMapDB(getPathProperty("workingDirectory").resolve("mergeRequest.db"))
        // The database is initialized before any poll can read or write it.
        database.initialize()
    }

    override fun poll() {
        val mapper = getJSONObjectMapper()
        val privateToken = "private_token=${getStringProperty("gitLabApiPrivateToken")}"
        val gitLabApiUrl = getStringProperty("gitLabApiUrl")
        // The query asks only for opened requests, so a merged or closed request is missing from
        // the result and gets deleted below.
        val projectApiUrl = "$gitLabApiUrl/projects/2/merge_requests?state=opened&$privateToken"

        log.info("Getting latest Merge Request list")
        val content = get(projectApiUrl).body
        // The mapper ignores unknown JSON properties, so extra API fields do not break parsing.
        val gitLabMergeRequestList = mapper.readValue<List<MergeRequest>>(content)
        val databaseMergeRequestList = readDatabaseMergeRequestList()

        val toDelete = databaseMergeRequestList.filter { db -> gitLabMergeRequestList.none { it.id == db.id } }
        deleteMergeRequests(toDelete)
        // Pruned records are dropped from the in-memory list so it mirrors the database after
        // deletion.
        databaseMergeRequestList.removeAll(toDelete)
        // Database keys are unique ids, so singleOrNull yields the one stored record or null for
        // an unseen request.
        val toBuild = gitLabMergeRequestList.filter { request -> shouldBuild(request, databaseMergeRequestList.singleOrNull { it.id == request.id }) }
        toBuild.forEach { mergeRequest ->
            val sourceProject = mapper.readValue<Project>(get("$gitLabApiUrl/projects/${mergeRequest.sourceProjectID}?$privateToken").body)
            // The request is stored only in this callback, after the status post. If the callback
            // never runs, the request stays unrecorded and is submitted again on the next poll.
            buildService.buildBranch(sourceProject.sshURL, mergeRequest.sourceBranch, mergeRequest.author.username.toLowerCase(), mergeRequest.id.toString()) { status, buildLogPath ->
                val logFileName = buildLogPath.fileName
                // As an expression over the enum, this `when` must cover every BuildStatus, so
                // adding a status forces a mapping here.
                val gitLabBuildStatus = when (status) {
                    BuildService.BuildStatus.SUCCESS -> "success"
                    BuildService.BuildStatus.FAILURE -> "failed"
                }
                val encodedLinkUrl = URLEncoder.encode("https://ftp.buildhost.example/build-logs/$logFileName", "UTF-8")
                // The branch is encoded because it is a query value; for example "feature/x"
                // becomes "feature%2Fx".
                val encodedRef = URLEncoder.encode(mergeRequest.sourceBranch, "UTF-8")
                val commitApiUrl = "$gitLabApiUrl/projects/${mergeRequest.sourceProjectID}/statuses/${mergeRequest.sha}?ref=$encodedRef&state=$gitLabBuildStatus&name=Blacksmith&description=Test%20Build&target_url=$encodedLinkUrl&$privateToken"
                // All parameters travel in the query string, so the body is empty.
                post(commitApiUrl, emptyList())
                insertDatabaseMergeRequestList(listOf(mergeRequest))
            }
        }
    }

    /**
     * Work-in-progress requests never build. Otherwise a request builds if it is unseen, newly out
     * of draft, or has a new sha. Example: stored sha abc with draft false, API sha def with draft
     * false, so the fourth branch returns true.
     */
    private fun shouldBuild(apiMergeRequest: MergeRequest, databaseMergeRequest: MergeRequest?) =
        when {
            apiMergeRequest.workInProgress -> false
            databaseMergeRequest == null -> true
            !apiMergeRequest.workInProgress && databaseMergeRequest.workInProgress -> true
            apiMergeRequest.sha != databaseMergeRequest.sha -> true
            else -> false
        }

    internal fun insertDatabaseMergeRequestList(mergeRequests: List<MergeRequest>) {
        try {
            mergeRequests.forEach {
                // Values are stored as sha then flag, the same order readDatabaseMergeRequestList
                // reads back as v[0] and v[1].
                database.insertOrUpdate(it.id.toString(), it.sha, it.workInProgress.toString())
            }
        } catch (e: SQLException) {
            // Logging instead of rethrowing leaves a failed request unrecorded, so it is built
            // again on the next poll.
            log.error(e, e)
        }
    }

    private fun readDatabaseMergeRequestList(): MutableList<MergeRequest> {
        val output = mutableListOf<MergeRequest>()
        // Only id, sha and work-in-progress are restored. The other fields get empty or -1 values,
        // and shouldBuild does not read them.
        database.getAllLines().forEach { k, v -> output.add(MergeRequest(k.toInt(), v[0], "", -1, v[1].toBoolean(), Author(""))) }
        return output
    }

    private fun deleteMergeRequests(mergeRequests: List<MergeRequest>) {
        try {
            // Records are deleted before logs; if this throws, the log files are left in place.
            database.delete(mergeRequests.map { it.id.toString() })
            val buildLogs = Files.list(getPathProperty("buildLogDirectory")).use { it.toList() }
            mergeRequests.forEach {
                // The trailing dash in the prefix keeps id 4 from matching files for id 42, such
                // as "maven-output-42-".
                buildLogs.filter { path -> path.fileName.toString().startsWith("maven-output-${it.id}-") }.forEach { Files.delete(it) }
            }
        } catch (e: SQLException) {
            log.error(e, e)
        } catch (e: IOException) {
            // An IOException during listing or deleting stops the remaining deletions for this
            // poll.
            log.error(e, e)
        }
    }

    private fun getJSONObjectMapper(): ObjectMapper {
        val mapper = jacksonObjectMapper()
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        return mapper
    }
}
