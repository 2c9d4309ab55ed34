/*
 * The ways a checkout can be completed; the test pairs SHOP_PAY with payment=shop_pay.
 */
package co.belvirex.app.utils.enums

enum class PaymentType { SHOP_PAY, WEB_CHECKOUT }
