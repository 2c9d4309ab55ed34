/*
 * Names one metafield to query: namespace and key select it, and alias keeps it apart in the
 * reply.
 */
package co.belvirex.app.utils.pokos

data class Metafield(val namespace: String, val key: String, val alias: String)
