/*
 * Markets, each listing the quote assets it accepts through a vararg.
 */
package money.rave.common.backend.enumeration

enum class Market(
    vararg val quoteAssets: QuoteAsset
) {
    UPBIT_SPOT(QuoteAsset.KRW),
    BINANCE_SPOT(QuoteAsset.USDT),
    BINANCE_FUTURE(QuoteAsset.USDT)
}
