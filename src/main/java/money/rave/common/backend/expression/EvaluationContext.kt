/*
 * Carries the candles an expression tree reads, each paired with a JSON object that indicators use
 * as a cache, plus an optional open-position order.
 */
package money.rave.common.backend.expression

import com.google.gson.JsonObject
import money.rave.common.backend.InvalidParameterException
import money.rave.common.backend.entity.candle.Candle
import money.rave.common.backend.entity.order.Order
import money.rave.common.backend.enumeration.OrderType

data class EvaluationContext(
    val candleDatas: List<CandleData>,
    val openPositionOrder: Order? = null
) {
    init {
        // Null is allowed; any other order type throws.
        if (openPositionOrder != null && openPositionOrder.type != OrderType.OPEN_POSITION) {
            throw InvalidParameterException()
        }
    }

    data class CandleData(
        val candle: Candle,
        val data: JsonObject
    )
}
