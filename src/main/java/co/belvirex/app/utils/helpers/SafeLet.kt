/*
 * Runs a block only when every argument is non-null; otherwise it returns null.
 */
package co.belvirex.app.utils.helpers

inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/**
 * The three-value form, whose block may suspend.
 */
suspend fun <A : Any, B : Any, C : Any, R> suspendingSafeLet(a: A?, b: B?, c: C?, block: suspend (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null
