package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class ProfitRate(
    private val price: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Position<BigDecimal>() {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // Without an open position or an executed quote volume, the rate is zero instead of null.
        return context.openPositionOrder?.let { order ->
            val initialVolume = order.executedQuoteAssetVolume ?: return BigDecimal.ZERO
            // Example: 2 units at price 150 over 200 spent gives 1.5, where 1 means break-even.
            order.executedBaseAssetVolume?.let {
                it
                    .multiply(price.evaluate(context, defaultCandleIndex + candleIndex)) // 현재 보유한 디지털 자산 개수를 가지고 현재 가격의 경우에 대한 총 달러 환산 가격 저장
                    .divide(initialVolume, RoundingMode.HALF_EVEN) // 현재 매수 금액을 구매 당시의 총 매수 금액으로 나눔
                    .scaledBigDecimal()
            }
        } ?: BigDecimal.ZERO
    }
}
