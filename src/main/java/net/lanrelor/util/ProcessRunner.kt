package net.lanrelor.util

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.file.Path
import kotlin.concurrent.thread

fun executeCommand(command: String, workingDirectory: Path): ProcessOutput {
    // The command goes to the configured shell as one argument, so the shell parses it.
    val process = Runtime.getRuntime().exec(arrayOf(
        getStringProperty("shell"),
        getStringProperty("shellCommand"),
        command
    ), null, workingDirectory.toAbsolutePath().toFile())
    var stdOut = ""
    var stdErr = ""

    // Standard output is read on its own thread while the error stream is read here, so neither
    // pipe can fill up and block the command.
    val stdOutReader = thread {
        BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                // Trimming each line drops leading indentation from the output.
                stdOut += "${line.trim()}\n"
                line = reader.readLine()
            }
        }
    }

    BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
        var line = reader.readLine()
        while (line != null) {
            stdErr += "${line.trim()}\n"
            line = reader.readLine()
        }
    }
    stdOutReader.join()
    // waitFor runs only after both streams reach end of input.
    return ProcessOutput(stdOut.trim(), stdErr.trim(), process.waitFor())
}
