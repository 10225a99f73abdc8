package net.lanrelor.util

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.file.Path

fun executeCommand(command: String, workingDirectory: Path): ProcessOutput {
    // The command goes to the configured shell as one argument, so the shell parses it.
    val process = Runtime.getRuntime().exec(arrayOf(
        getStringProperty("shell"),
        getStringProperty("shellCommand"),
        command
    ), null, workingDirectory.toAbsolutePath().toFile())
    var stdOut = ""
    var stdErr = ""

    BufferedReader(InputStreamReader(process.inputStream)).also { reader ->
        var line = reader.readLine()
        while (line != null) {
            // Trimming each line drops leading indentation from the output.
            stdOut += "${line.trim()}\n"
            line = reader.readLine()
        }
    }

    BufferedReader(InputStreamReader(process.errorStream)).also { reader ->
        var line = reader.readLine()
        while (line != null) {
            stdErr += "${line.trim()}\n"
            line = reader.readLine()
        }
    }
    // waitFor runs only after both streams reach end of input.
    return ProcessOutput(stdOut.trim(), stdErr.trim(), process.waitFor())
}
