/*
 * Bundles a response code, the body text and a cookie that may be null.
 */
package net.lanrelor.util

data class Response(val responseCode: Int, val body: String, val cookie: String?)
