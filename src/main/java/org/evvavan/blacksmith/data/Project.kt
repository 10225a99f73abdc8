/*
 * Carries a project's SSH repository URL, read from key ssh_url_to_repo.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

data class Project(
    @JsonProperty("ssh_url_to_repo")
    val sshURL: String
)
