/*
 * Appends query parameters to a URL and keeps those already there, so ?k=1 plus payment=shop_pay
 * gives ?k=1&payment=shop_pay.
 */
package co.belvirex.utilities.helpers

import android.net.Uri

class AndroidUriProvider {
    fun addQueryParams(url: String, params: Map<String, String>): String =
        Uri.parse(url).buildUpon().apply { params.forEach { (key, value) -> appendQueryParameter(key, value) } }.build().toString()
}
