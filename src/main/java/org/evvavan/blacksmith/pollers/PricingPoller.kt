/*
 * Refreshes the price data when the price file is missing or older than the configured interval.
 * Before asking the pricing service for new data, it creates a price-backups folder next to the
 * price file.
 */
package org.evvavan.blacksmith.pollers

import java.io.IOException
import java.nio.file.Files
import kotlin.math.max
import net.lanrelor.util.getIntProperty
import net.lanrelor.util.getPathProperty
import org.apache.logging.log4j.LogManager
import org.evvavan.blacksmith.services.PricingService

class PricingPoller(val pricingService: PricingService) : Poller("pricing", 240, 0) {

    private val log = LogManager.getLogger(PricingPoller::class.java)
    private val hoursToMillis = (1000 * 60 * 60)

    @Throws(IOException::class)
    override fun poll() {
        val pricingFilePath = getPathProperty("priceFile")
        val pricingBackupFolder = pricingFilePath.parent.resolve("price-backups")
        // The setting is in hours and is raised to at least 1. A value of 0 or less therefore
        // still means one hour, which is 3,600,000 ms, between updates.
        val priceUpdateInterval = max(1, getIntProperty("priceUpdateInterval")) * hoursToMillis
        if (!Files.exists(pricingFilePath) || System.currentTimeMillis() - Files.getLastModifiedTime(pricingFilePath).toMillis() > priceUpdateInterval) {
            log.info("Price updates found; submitting request for new data")
            Files.createDirectories(pricingBackupFolder)
            pricingService.updatePriceData()
        }
    }

}
