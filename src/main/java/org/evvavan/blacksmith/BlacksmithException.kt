package org.evvavan.blacksmith

import net.lanrelor.util.ProcessOutput

/**
 * The process output's texts are part of the message, since pollers log only the exception.
 */
class BlacksmithException(message: String, processOutput: ProcessOutput? = null) : Exception(
    if (processOutput == null) message
    else "$message (exit code ${processOutput.exitCode})\n${processOutput.stdOut}\n${processOutput.stdErr}".trim()
)
