/*
 * Quote assets that Market entries list in their quoteAssets arguments.
 */
package money.rave.common.backend.enumeration

enum class QuoteAsset {
    KRW,
    USDT
}
