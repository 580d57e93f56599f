/*
 * Executed quote asset volume of the open position order, scaled; zero when either the order or
 * the volume is absent.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

import money.rave.common.backend.scaledBigDecimal

class Value : Position<BigDecimal>() {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal =
        (context.openPositionOrder?.executedQuoteAssetVolume ?: BigDecimal.ZERO).scaledBigDecimal()
}
