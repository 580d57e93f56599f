import com.google.gson.JsonObject
import java.io.File
import java.time.ZonedDateTime
import money.rave.common.backend.entity.candle.Candle
import money.rave.common.backend.entity.candle.CandleId
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.entity.ticker.TickerId
import money.rave.common.backend.enumeration.CandleInterval
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.expression.And
import money.rave.common.backend.expression.Close
import money.rave.common.backend.expression.Ema
import money.rave.common.backend.expression.EvaluationContext
import money.rave.common.backend.expression.GreaterThan
import money.rave.common.backend.expression.LessThan
import money.rave.common.backend.expression.LowerBolingerBand
import money.rave.common.backend.expression.Ma
import money.rave.common.backend.expression.StochasticFastK
import money.rave.common.backend.expression.UpperBolingerBand

/**
 * Reads candles from the CSV file named on the command line (a header line, then newest first:
 * start time, open, high, low, close), evaluates a few indicators and one rule condition at the
 * newest candle and prints each value with its name.
 */
fun main(args: Array<String>) {
    val ticker = Ticker(TickerId("BTCUSDT", Market.BINANCE_SPOT))
    val candleDatas = File(args[0]).readLines().drop(1).filter { it.isNotBlank() }.map { line ->
        val (startAt, open, high, low, close) = line.split(",").map { it.trim() }
        val start = ZonedDateTime.parse(startAt)
        val id = CandleId(ticker, start, start.plus(CandleInterval.HOUR4.step))
        val candle = Candle(id, high.toBigDecimal(), low.toBigDecimal(), open.toBigDecimal(), close.toBigDecimal(), start)
        EvaluationContext.CandleData(candle, JsonObject())
    }
    val context = EvaluationContext(candleDatas)

    // Ema builds on the value of the candle before, so it is evaluated from the oldest full window
    // to the newest candle.
    val ema = Ema(10, Close())
    (candleDatas.size - 10 downTo 0).forEach { ema.evaluate(context, it) }

    val indicators = listOf(
        "Ma(20, Close)" to Ma(20, Close()),
        "Ema(10, Close)" to ema,
        "UpperBolingerBand(20, 2)" to UpperBolingerBand(20),
        "LowerBolingerBand(20, 2)" to LowerBolingerBand(20),
        "StochasticFastK(14, Close)" to StochasticFastK(14, Close()),
    )
    indicators.forEach { (name, indicator) -> println("$name = ${indicator.evaluate(context, 0)}") }

    val condition = And(listOf(GreaterThan(Close(), Ma(20, Close())), LessThan(Close(), UpperBolingerBand(20))))
    println("And(Close > Ma(20, Close), Close < UpperBolingerBand(20, 2)) = ${condition.evaluate(context, 0)}")
}
