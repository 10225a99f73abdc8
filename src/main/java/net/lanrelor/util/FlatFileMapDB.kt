/*
 * Keeps a small key-value table in a text file, with one line per entry: the key, a tab, then its
 * values separated by tabs. Every method reads the whole file. Each write edits the lines in
 * memory and rewrites the file in full, so initialize must run first to create the file that the
 * reads need.
 */
package net.lanrelor.util

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

class FlatFileMapDB(val path: Path) {
    fun initialize() {
        Files.createDirectories(this.path.parent)
        if (Files.notExists(this.path)) {
            Files.write(this.path, "".encodeToByteArray(), StandardOpenOption.CREATE_NEW)
        }
    }

    /**
     * The old line is removed before the new one is appended, which keeps at most one line per key
     * and moves an updated key to the end. For example, key a with values 1 and 2 is stored as
     * a\t1\t2.
     */
    fun insertOrUpdate(key: String, vararg values: String) {
        val lines = Files.readAllLines(this.path)
        lines.removeIf { line -> line.startsWith("$key\t") }
        lines.add("$key\t${values.joinToString("\t")}")
        Files.write(
            this.path,
            lines.joinToString("\n").encodeToByteArray(),
            StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE
        )
    }

    /**
     * Matching the key plus a tab stops a from matching a line for ab. single throws if no line or
     * more than one line matches. The substring skips the key and its tab, so a\t1\t2 gives [1,
     * 2].
     */
    fun get(key: String): List<String> {
        return Files
            .readAllLines(this.path)
            .single { line ->
                line.startsWith("$key\t")
            }
            .substring(key.length + 1)
            .split("\t")
    }

    /**
     * Each key is the text before the first tab on its line, and its values come from get, which
     * rereads the file once per line.
     */
    fun getAllLines(): Map<String, List<String>> {
        val output = mutableMapOf<String, List<String>>()
        Files.readAllLines(this.path).forEach { line ->
            val key = line.split("\t")[0]
            output[key] = get(key)
        }
        return output
    }

    fun delete(key: String) {
        val lines = Files.readAllLines(this.path)
        lines.removeIf { line -> line.startsWith("$key\t") }
        Files.write(
            this.path,
            lines.joinToString("\n").encodeToByteArray(),
            StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE
        )
    }

    /**
     * With keys a and b, every line starting with a\t or b\t is dropped, and the file is rewritten
     * once.
     */
    fun delete(keys: List<String>) {
        val lines = Files.readAllLines(this.path)
        lines.removeIf { line -> keys.any { key -> line.startsWith("$key\t") } }
        Files.write(
            this.path,
            lines.joinToString("\n").encodeToByteArray(),
            StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE
        )
    }
}
