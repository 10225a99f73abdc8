/*
 * Runs a subclass's poll() on its own single-thread scheduler at a fixed rate in minutes, after an
 * initial delay in minutes. Polling is enabled per poller by the "<name>PollingEnabled" property,
 * for example "buildPollingEnabled". The running flag makes an overlapping tick skip instead of
 * running poll twice.
 */
package org.evvavan.blacksmith.pollers

import de.btobastian.javacord.DiscordAPI
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import net.lanrelor.util.getBooleanProperty
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

abstract class Poller(val name: String, val interval: Long, val initialDelay: Long) {
    private val log: Logger = LogManager.getLogger(Poller::class.java)
    /**
     * Set only when start finds polling enabled, otherwise it stays null.
     */
    var api: DiscordAPI? = null
    var executor: ScheduledExecutorService? = null
    val running: AtomicBoolean = AtomicBoolean(false)

    fun start(api: DiscordAPI) {
        // When disabled, no executor is created, so stop later finds it null and only logs.
        if (!getBooleanProperty("${name}PollingEnabled")) {
            log.info("${name.capitalize()} polling is disabled")
            return
        }
        this.api = api
        executor = Executors.newSingleThreadScheduledExecutor()
        executor!!.scheduleAtFixedRate({
            if (!running.get()) {
                running.set(true)
                try {
                    log.debug("Running $name poller")
                    poll()
                } catch (e: Exception) {
                    log.error("Error running $name poller: $e", e)
                }
                // The flag is cleared only after poll returns or its exception is logged, so the
                // next tick can run.
                running.set(false)
            } else {
                log.info("Poller $name is already running and won't be started again")
            }
        }, initialDelay, interval, TimeUnit.MINUTES)
    }

    fun stop() {
        log.info("Stopping $name polling")
        // shutdown lets an in-progress poll finish while cancelling future runs, and the wait is
        // capped at ten minutes.
        executor?.shutdown()
        executor?.awaitTermination(10, TimeUnit.MINUTES)
        log.info("${name.capitalize()} polling terminated")
    }

    /**
     * Called on the executor thread. Exceptions may propagate, since the scheduler logs them.
     */
    abstract fun poll()
}
