/*
 * Loads a properties file, whose path comes from the PROPERTIES_LOCATION environment variable,
 * into a shared global and offers typed getters over it. loadProperties must run first, because
 * each getter dereferences properties with !!.
 */
package net.lanrelor.util

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties
import org.apache.logging.log4j.LogManager

var properties: Properties? = null
private val log = LogManager.getLogger("Properties")

fun loadProperties() {
    val propertiesLocation = System.getenv("PROPERTIES_LOCATION")
    log.info("Loading properties from $propertiesLocation")
    properties = Properties().also { properties ->
        BufferedReader(InputStreamReader(FileInputStream(propertiesLocation))).use { properties.load(it) }
    }
    log.info("Properties loaded")
}

/**
 * A missing key yields the string "null", so the numeric getters then throw and getBooleanProperty
 * returns false.
 */
fun getStringProperty(key: String) = properties!![key].toString()

fun getPathProperty(key: String): Path = Paths.get(properties!![key].toString())

fun getIntProperty(key: String) = properties!![key].toString().toInt()

fun getLongProperty(key: String) = properties!![key].toString().toLong()

fun getDoubleProperty(key: String) = properties!![key].toString().toDouble()

fun getBooleanProperty(key: String) = properties!![key].toString().toBoolean()
