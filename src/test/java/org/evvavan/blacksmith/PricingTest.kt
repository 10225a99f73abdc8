/*
 * Runs PricingPoller against ScryfallStub, which serves stubs/scryfall.json from a free port. The
 * tests check when the price file is rewritten, the backup and statistics lines that a rewrite
 * leaves, and the exact lines written.
 */
package org.evvavan.blacksmith

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.attribute.FileTime
import net.lanrelor.util.getPathProperty
import org.evvavan.blacksmith.data.Statistics
import org.evvavan.blacksmith.pollers.PricingPoller
import org.evvavan.blacksmith.services.PricingService
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import stubs.ScryfallStub

class PricingTest {
    /**
     * Pages hold two cards, so set tmp's three cards come in two pages and test the paging.
     */
    private val scryfall = ScryfallStub(0, Paths.get("stubs/scryfall.json"))
    private val poller = PricingPoller(PricingService())

    @BeforeEach
    fun setUp() {
        scryfall.server.start()
        useSettings("scryfallApiUrl" to "http://localhost:${scryfall.server.address.port}")
        Statistics.initialize()
    }

    @AfterEach
    fun tearDown() = scryfall.server.stop(0)

    @Test
    fun pollerWritesMissingOrOldPriceFileAndKeepsTheOldOne() {
        val priceFile = getPathProperty("priceFile")
        val backups = priceFile.resolveSibling("price-backups")
        val updates = lines(Statistics.pricesFile).size

        poller.poll()
        // One line per card in the data.
        assertEquals(5, lines(priceFile).size)
        assertEquals(updates + 1, lines(Statistics.pricesFile).size)
        assertEquals(true, lines(Statistics.scryfallBytesFile).last().split("\t")[1].toInt() > 0)

        poller.poll()
        // A fresh price file makes the second poll skip the download.
        assertEquals(updates + 1, lines(Statistics.pricesFile).size)

        // Back-dating the file by 25 hours makes the next poll rewrite it and move the old one to
        // price-backups.
        Files.setLastModifiedTime(priceFile, FileTime.fromMillis(System.currentTimeMillis() - 25 * 3600 * 1000))
        poller.poll()
        assertEquals(updates + 2, lines(Statistics.pricesFile).size)
        assertEquals(5, Files.list(backups).use { it.toList() }.single().let { lines(it).size })
    }

    @Test
    fun priceFileTellsPrintingsApartAndGivesNoPriceAsZero() {
        poller.poll()

        assertEquals(
            listOf("Sling\ttmp\t0\t0.28", "Forest\ttmp\t0\t0.1", "Forest\ttmp\t1\t0.15", "Shock\tm19\t0\t0.25", "Opt\tm19\t0\t0.0"),
            lines(getPathProperty("priceFile"))
        )
    }
}
