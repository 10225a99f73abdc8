/*
 * Holds one merge request read from JSON: Jackson binds each snake_case key named in @JsonProperty
 * to the camelCase constructor parameter below it.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

data class MergeRequest(
    @JsonProperty("id")
    val id: Int,
    @JsonProperty("sha")
    val sha: String,
    @JsonProperty("source_branch")
    val sourceBranch: String,
    @JsonProperty("source_project_id")
    val sourceProjectID: Int,
    @JsonProperty("work_in_progress")
    val workInProgress: Boolean,
    @JsonProperty("author")
    val author: Author
)
