package org.evvavan.blacksmith.services

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.io.IOException
import java.nio.file.Files
import net.lanrelor.util.get
import net.lanrelor.util.getPathProperty
import net.lanrelor.util.getStringProperty
import org.apache.logging.log4j.LogManager
import org.evvavan.blacksmith.appendToFile
import org.evvavan.blacksmith.data.CardList
import org.evvavan.blacksmith.data.SetList
import org.evvavan.blacksmith.data.Statistics

/**
 * Writes the price file from the Scryfall API: a line per card with its name, set, duplicateIndex and
 * price in dollars, tab-separated. The old file is moved to price-backups beside it.
 */
class PricingService {
    private val log = LogManager.getLogger(PricingService::class.java)

    @Throws(IOException::class)
    fun updatePriceData() {
        val mapper = jacksonObjectMapper()
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        var downloadedBytes = 0
        val download = { url: String -> get(url).body.also { downloadedBytes += it.toByteArray().size } }

        val setList = mapper.readValue<SetList>(download("${getStringProperty("scryfallApiUrl")}/sets"))
        val lines = setList.sets.flatMap { set ->
            val cardList = generateSequence(mapper.readValue<CardList>(download(set.searchUri))) { page ->
                if (page.hasMore && page.nextPage != null) mapper.readValue<CardList>(download(page.nextPage)) else null
            }
            val cards = cardList.flatMap { it.cards }.toList()
            // Printings that share a name within a set count up from 0 in the order they came
            cards.groupBy { it.name }.values.forEach { printings ->
                printings.forEachIndexed { index, card -> card.duplicateIndex = index }
            }
            cards.map { "${it.name}\t${it.set}\t${it.duplicateIndex}\t${it.usd}" }
        }
        appendToFile(Statistics.scryfallBytesFile, "${System.currentTimeMillis()}\t$downloadedBytes")

        val priceFile = getPathProperty("priceFile")
        if (Files.exists(priceFile)) {
            Files.move(priceFile, priceFile.resolveSibling("price-backups").resolve("${priceFile.fileName}.${System.currentTimeMillis()}"))
        }
        Files.write(priceFile, lines)
        appendToFile(Statistics.pricesFile, "${System.currentTimeMillis()}")
        log.info("Price file written with ${lines.size} cards ($downloadedBytes bytes downloaded)")
    }
}
