/*
 * Reads a product's metafield by the alias it was requested under, such as one added by
 * productFields.
 */
package co.belvirex.app.utils.extensions.shopify

import com.shopify.buy3.Storefront

fun Storefront.Product.getAliasedMetafield(alias: String) = withAlias(alias).metafield
