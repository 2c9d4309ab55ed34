/*
 * Builds Shopify Storefront queries for product lookups, listings, searches and color searches.
 * Every query builder wraps its arguments in a matching query-definition object and returns
 * whatever ShopifyHelper.queryWithCountryContext makes of it, so all of these queries share that
 * helper's country handling. The two string helpers build Shopify search syntax for tag filters
 * and availability filters.
 */
package co.belvirex.app.utils.dataSources.shopify.products

import co.belvirex.app.utils.dataSources.shopify.helper.ShopifyHelper
import co.belvirex.app.utils.pokos.Metafield
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

object ProductQueries {

    /**
     * requiredMetafields defaults to null, so callers that need no metafields can pass only the
     * ID.
     */
    fun queryForProductFromID(productId: String, requiredMetafields: List<Metafield>? = null): Storefront.QueryRootQuery {
        val queryDefinition = QueryForProductFromIdDefinition(productId, requiredMetafields)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun queryForProductFromIDWithMetafield(productId: String, metafield: Metafield): Storefront.QueryRootQuery {
        val queryDefinition = QueryForProductFromIdWithMetafieldDefinition(productId, metafield)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun queryForExtendedProductFromID(productId: String): Storefront.QueryRootQuery {
        val queryDefinition = QueryForExtendedProductFromIdDefinition(productId)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun queryForProductFromHandle(handle: String, requiredMetafields: List<Metafield>? = null): Storefront.QueryRootQuery {
        val queryDefinition = QueryForProductFromHandleDefinition(handle, requiredMetafields)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    /**
     * This overload is picked by a nullable String collection title; the other queryForProducts
     * takes a collection ID instead.
     */
    fun queryForProducts(
        collectionTitle: String?,
        productLimit: Int,
        cursor: String?,
        tags: List<String>,
    ): Storefront.QueryRootQuery {
        // The definition takes its arguments in a different order from this function (limit and
        // cursor first), so keep the positions aligned if either signature changes.
        val queryDefinition = QueryForProductsByTagsDefinition(productLimit, cursor, collectionTitle, tags)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun createTagsQuery(collectionTitle: String?, tags: List<String>): String {
        // With tags ["a", "b"] and title "Sale" this returns "tag:Sale  AND (tag:a OR tag:b)". A
        // null title leaves "tag:" with nothing after it, and an empty tag list leaves empty
        // parentheses.
        val products = tags.joinToString(" OR ") { "tag:$it" }
        return "tag:${collectionTitle ?: ""}  AND ($products)"
    }

    fun queryForProducts(
        collectionId: ID,
        productLimit: Int,
        cursor: String?,
        productCollectionSortKey: Storefront.ProductCollectionSortKeys?,
        isReverse: Boolean = false
    ): Storefront.QueryRootQuery {
        // A null sort key is passed through as is, and isReverse is false unless the caller sets
        // it.
        val queryDefinition = QueryForProductsByCollectionDefinition(collectionId, productLimit, cursor, productCollectionSortKey, isReverse)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun searchProductsQuery(
        productQuery: String,
        displaySoldOut: Boolean,
        productLimit: Int,
        cursor: String?
    ): Storefront.QueryRootQuery {
        // The definition takes the search text last and the limit first, unlike this function's
        // parameter order.
        val queryDefinition = SearchProductsDefinition(productLimit, cursor, displaySoldOut, productQuery)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    // Create query for searching products and making sure they are available for sale.
    // Uses available_for_sale.
    internal fun createSearchAvailableForSaleQuery(productQuery: String): String {
        return "$productQuery AND available_for_sale:true"
    }

    fun searchColorsQuery(query: String, productLimit: Int): Storefront.QueryRootQuery {
        val queryDefinition = SearchColorsDefinition(productLimit, query)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

    fun queryForProductsFromIDs(productsIds: List<String>): Storefront.QueryRootQuery {
        // Trimming runs before the ID conversion, so only the IDs ShopifyHelper keeps are wrapped
        // and queried.
        val trimmedIds = ShopifyHelper.trimInputArrayToShopLimit(productsIds).map { ID(it) }

        val queryDefinition = QueryForProductsFromIdsDefinition(trimmedIds)

        return ShopifyHelper.queryWithCountryContext(queryDefinition)
    }

}
