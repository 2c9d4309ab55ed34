/*
 * Turns a created checkout into a result for the caller by way of a function object over Checkout,
 * which completeWebCheckoutHandler builds with a new AndroidUriProvider. When invoked, it passes
 * the checkout's web URL to success, adding payment=shop_pay for Shop Pay, or calls failure, and
 * in both cases it then starts CheckoutRepository.pollForCheckout.
 */
package co.belvirex.app.utils.repositories.checkout

import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.utilities.helpers.AndroidUriProvider

private class CompleteWebCheckoutHandler(
    private val paymentType: PaymentType,
    private val androidUriProvider: AndroidUriProvider,
    private val success: ((String) -> Unit)?,
    private val failure: (e: Exception) -> Unit
) : (Checkout) -> Unit {

    override fun invoke(checkout: Checkout) {
        val checkoutUrl = checkout.webUrl
        val urlWithPaymentType = if (paymentType == PaymentType.SHOP_PAY && checkoutUrl != null) {
            androidUriProvider.addQueryParams(url = checkoutUrl, params = mapOf(Pair("payment", "shop_pay")))
        } else {
            checkoutUrl
        }
        // failure runs when the checkout has no web URL or no success callback was given, and it
        // receives a bare Exception with no message.
        if (urlWithPaymentType != null && success != null) {
            success.invoke(urlWithPaymentType)
            CheckoutRepository.pollForCheckout(checkout)
        } else {
            failure.invoke(Exception())
            CheckoutRepository.pollForCheckout(checkout)
        }
    }
}

fun completeWebCheckoutHandler(paymentType: PaymentType, success: ((String) -> Unit)?, failure: (e: Exception) -> Unit): (Checkout) -> Unit =
    CompleteWebCheckoutHandler(paymentType, AndroidUriProvider(), success, failure)
