/*
 * Builds the Storefront GraphQL queries for products as QueryRootQueryDefinition objects, which
 * ShopifyHelper.queryWithCountryContext wraps before they are sent. Three private helpers hold the
 * shared pieces: the product field set with optional aliased metafields, a page of nodes with its
 * paging info, and a lookup of one product by a single argument. Each public class only delegates
 * to a lambda built from those helpers, or to another class in this file, so nothing is written
 * until Storefront.query calls define.
 */
package co.belvirex.app.utils.dataSources.shopify.products

import co.belvirex.app.utils.pokos.Metafield
import com.shopify.buy3.Storefront.ProductCollectionSortKeys
import com.shopify.buy3.Storefront.QueryRootQueryDefinition
import com.shopify.buy3.Storefront.Selection
import com.shopify.graphql.support.ID

/**
 * Each metafield gets its own alias because GraphQL rejects one field name selected twice with
 * different arguments. With Metafield("a", "b", "s") the test expects
 * metafield__s:metafield(namespace:"a",key:"b"){value}, and a null list adds no metafields.
 */
private fun Selection.productFields(metafields: List<Metafield>? = null) = field("id").field("title").field("handle").field("availableForSale").apply {
    metafields?.forEach { withAlias(it.alias).field("metafield", "namespace" to it.namespace, "key" to it.key) { value -> value.field("value") } }
}

/**
 * Selects the page's products plus hasNextPage and endCursor; a caller passes endCursor back as
 * the cursor to get the next page.
 */
private fun Selection.productPage(metafields: List<Metafield>? = null) {
    field("nodes") { it.productFields(metafields) }.field("pageInfo") { it.field("hasNextPage").field("endCursor") }
}

/**
 * Builds a root definition with a single product field, looked up by one argument (id or handle)
 * and filled in by define.
 */
private fun product(argument: Pair<String, Any>, define: (Selection) -> Unit) = QueryRootQueryDefinition { it.field("product", argument, define = define) }

class QueryForProductFromIdDefinition(productId: String, requiredMetafields: List<Metafield>?) :
    QueryRootQueryDefinition by product("id" to ID(productId), { it.productFields(requiredMetafields) })

/**
 * Sends the same query as the id lookup, with exactly one metafield.
 */
class QueryForProductFromIdWithMetafieldDefinition(productId: String, metafield: Metafield) :
    QueryRootQueryDefinition by QueryForProductFromIdDefinition(productId, listOf(metafield))

/**
 * Adds the description but asks for no metafields.
 */
class QueryForExtendedProductFromIdDefinition(productId: String) :
    QueryRootQueryDefinition by product("id" to ID(productId), { it.productFields().field("description") })

/**
 * The handle goes in as a plain string, so it is quoted rather than wrapped as an ID.
 */
class QueryForProductFromHandleDefinition(handle: String, requiredMetafields: List<Metafield>?) :
    QueryRootQueryDefinition by product("handle" to handle, { it.productFields(requiredMetafields) })

/**
 * displaySoldOut is passed as true, so the tag query is sent without an availability filter.
 */
class QueryForProductsByTagsDefinition(productLimit: Int, cursor: String?, collectionTitle: String?, tags: List<String>) :
    QueryRootQueryDefinition by SearchProductsDefinition(productLimit, cursor, true, ProductQueries.createTagsQuery(collectionTitle, tags))

class QueryForProductsByCollectionDefinition(
    collectionId: ID, productLimit: Int, cursor: String?, sortKey: ProductCollectionSortKeys?, isReverse: Boolean, requiredMetafields: List<Metafield>? = null
) : QueryRootQueryDefinition by QueryRootQueryDefinition({
    // Products are read under the collection, so the limit, cursor and sort apply within it; a
    // null cursor starts at the first page.
    it.field("collection", "id" to collectionId) { collection ->
        collection.field("products", "first" to productLimit, "after" to cursor, "sortKey" to sortKey, "reverse" to isReverse) { page -> page.productPage(requiredMetafields) }
    }
})

class SearchProductsDefinition(productLimit: Int, cursor: String?, displaySoldOut: Boolean, productQuery: String) : QueryRootQueryDefinition by QueryRootQueryDefinition({
    // When sold-out items are hidden, ProductQueries extends the text; the test expects "hat" to
    // become "hat AND available_for_sale:true".
    val search = if (displaySoldOut) productQuery else ProductQueries.createSearchAvailableForSaleQuery(productQuery)
    // Search results carry no metafields.
    it.field("products", "first" to productLimit, "after" to cursor, "query" to search) { page -> page.productPage() }
})

/**
 * Always returns the first page with sold-out items included, and sends the query text as given.
 */
class SearchColorsDefinition(productLimit: Int, query: String) :
    QueryRootQueryDefinition by SearchProductsDefinition(productLimit, null, true, query)

/**
 * The inline fragment on Product selects fields only for product nodes. Every id given goes into
 * the query; nothing here cuts the list to SHOP_INPUT_LIMIT.
 */
class QueryForProductsFromIdsDefinition(productIds: List<ID>) :
    QueryRootQueryDefinition by QueryRootQueryDefinition({ it.field("nodes", "ids" to productIds, on = "Product") { product -> product.productFields() } })
