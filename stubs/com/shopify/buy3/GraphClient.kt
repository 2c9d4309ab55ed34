// Stand-in for the Shopify Buy SDK's GraphClient: POSTs a query to the shop's Storefront API; throws on HTTP or GraphQL errors.
package com.shopify.buy3

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shopify.graphql.support.TopLevelResponse
import java.net.URI
import java.net.http.*

class GraphClient(private val endpointUrl: String, private val accessToken: String) {
    // In this stub the data comes back synchronously; the Buy SDK's queryGraph returns a call that
    // is enqueued with a callback.
    fun queryGraph(query: Storefront.QueryRootQuery): Storefront.QueryRoot {
        val body = JsonObject().apply { addProperty("query", query.toString()) }.toString()
        val request = HttpRequest.newBuilder(URI(endpointUrl)).POST(HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("X-Shopify-Storefront-Access-Token", accessToken).build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        check(response.statusCode() == 200) { "HTTP ${response.statusCode()}" }
        val reply = TopLevelResponse(JsonParser.parseString(response.body()).asJsonObject)
        check(reply.errors.isEmpty()) { reply.errors.joinToString { it.message() } }
        return Storefront.QueryRoot(reply.data)
    }
}
