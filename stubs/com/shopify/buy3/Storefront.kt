// Stand-in for the Shopify Buy SDK's Storefront on its GraphQL support library: only what this project calls.
// Node replies are read as what this project asks for: products, or a checkout.
@file:Suppress("UNCHECKED_CAST")

package com.shopify.buy3

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.shopify.graphql.support.AbstractResponse
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Query

object Storefront {
    fun query(definition: QueryRootQueryDefinition, country: String?): QueryRootQuery {
        val builder = StringBuilder(if (country != null) "query @inContext(country: $country) {" else "{")
        return QueryRootQuery(builder).also { definition.define(it); builder.append('}') }
    }

    fun interface QueryRootQueryDefinition {
        fun define(query: QueryRootQuery)
    }

    enum class ProductCollectionSortKeys { TITLE, PRICE, BEST_SELLING, CREATED, ID, MANUAL, COLLECTION_DEFAULT, RELEVANCE }

    open class Selection(builder: StringBuilder) : Query<Selection>(builder) {
        /**
         * The Buy SDK builds selections through typed per-field methods, while this stub accepts
         * any field name and arguments unchecked.
         */
        fun field(name: String, vararg args: Pair<String, Any?>, on: String? = null, define: ((Selection) -> Unit)? = null) = apply {
            startField(name)
            args.filter { it.second != null }.takeIf { it.isNotEmpty() }?.joinTo(_queryBuilder, ",", "(", ")") { (key, value) -> "$key:${literal(value)}" }
            if (define != null) {
                _queryBuilder.append(if (on != null) "{... on $on{" else "{")
                define(Selection(_queryBuilder))
                _queryBuilder.append(if (on != null) "}}" else "}")
            }
        }

        override fun toString() = _queryBuilder.toString()

        private fun literal(value: Any?): String = when (value) {
            is String, is ID -> StringBuilder().also { appendQuotedString(it, value.toString()) }.toString()
            is List<*> -> value.joinToString(",", "[", "]", transform = ::literal)
            else -> value.toString()
        }
    }

    class QueryRootQuery(builder: StringBuilder) : Selection(builder)

    private val types: Map<String, (JsonObject) -> Any> =
        mapOf("collection" to ::Collection, "node" to ::Checkout, "products" to ::ProductConnection, "nodes" to ::Product, "metafield" to ::Metafield)

    abstract class Response<T : AbstractResponse<T>>(json: JsonObject) : AbstractResponse<T>() {
        init {
            for ((key, value) in json.entrySet()) responseData[key] = parse(value, types[getFieldName(key)])
        }

        private fun parse(value: JsonElement, type: ((JsonObject) -> Any)?): Any? = when {
            value.isJsonArray -> value.asJsonArray.map { parse(it, type) }
            value.isJsonObject -> type?.invoke(value.asJsonObject) ?: value
            // Every scalar is kept as a string here, while the Buy SDK parses each one to its
            // typed value, such as Boolean.
            value.isJsonPrimitive -> value.asString
            else -> null
        }

        override fun unwrapsToObject(key: String) = false
    }

    class QueryRoot(json: JsonObject) : Response<QueryRoot>(json) {
        val collection get() = get("collection") as Collection?
        val node get() = get("node") as Checkout?
    }

    class Checkout(json: JsonObject) : Response<Checkout>(json) {
        val order get() = get("order")
    }

    class Collection(json: JsonObject) : Response<Collection>(json) {
        val products get() = get("products") as ProductConnection
    }

    class ProductConnection(json: JsonObject) : Response<ProductConnection>(json) {
        val nodes get() = get("nodes") as List<Product>
    }

    class Product(json: JsonObject) : Response<Product>(json) {
        val metafield get() = get("metafield") as Metafield?
    }

    class Metafield(json: JsonObject) : Response<Metafield>(json) {
        val value get() = get("value") as String?
    }
}
