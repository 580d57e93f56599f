/*
 * Order-sensitive equality and hashing for any collection, pairing elements by iteration order.
 */
package money.rave.common.backend.utils

fun Collection<*>.contentsEquals(target: Collection<*>): Boolean {
    if (size != target.size)
        return false

    return zip(target).all { (left, right) -> left == right }
}

fun Collection<*>.contentsHashCode(): Int {
    var hashCode = 0

    // Null elements hash as 0, so listOf(1, 2) gives 31*1+2 = 33.
    forEach { hashCode = 31 * hashCode + (it?.hashCode() ?: 0) }

    return hashCode
}
