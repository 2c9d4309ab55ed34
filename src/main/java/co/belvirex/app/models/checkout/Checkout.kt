/*
 * Holds one checkout's id and the web address that opens it, which may be missing.
 */
package co.belvirex.app.models.checkout

data class Checkout(val id: String, val webUrl: String?)
