/*
 * Holds a finished command's trimmed stdout, stderr and exit code.
 */
package net.lanrelor.util

data class ProcessOutput(val stdOut: String, val stdErr: String, val exitCode: Int)
