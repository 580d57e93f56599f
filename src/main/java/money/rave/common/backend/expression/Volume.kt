/*
 * Base asset volume of the open position order, scaled; zero when there is no order or no volume.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

import money.rave.common.backend.scaledBigDecimal

class Volume : Position<BigDecimal>() {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal =
        (context.openPositionOrder?.baseAssetVolume ?: BigDecimal.ZERO).scaledBigDecimal()
}
