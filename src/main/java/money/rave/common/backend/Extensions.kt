/*
 * Helpers that turn objects into query strings, parameter maps and JSON through a Gson that
 * defaults to commonGson, and turn strings or numbers into BigDecimals truncated to a fixed scale.
 */
package money.rave.common.backend

import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import money.rave.common.backend.gson.commonGson

fun Map<String, String>.toQueryString() = asIterable().joinToString("&") { "${it.key}=${it.value}" }

fun Any.toQueryString(gson: Gson = commonGson): String {
    val jsonObject = gson.toJsonTree(this).asJsonObject
    return jsonObject.keySet()
        .joinToString("&") { key ->
            val value = jsonObject.get(key).asString
            "$key=$value"
        }
}

fun Any.toQueryParameters(gson: Gson = commonGson): Map<String, String> {
    val jsonObject = gson.toJsonTree(this).asJsonObject
    return jsonObject.entrySet()
        .associate { entry -> entry.key to entry.value.asString }
}

inline fun <reified T> String.fromJson(gson: Gson = commonGson): T = gson.fromJson(this, T::class.java)

fun <T> String.fromJson(gson: Gson = commonGson, refClass: Class<T>): T = gson.fromJson(this, refClass)

fun Any.toJson(gson: Gson = commonGson): String = gson.toJson(this)

fun String.scaledBigDecimal(scale: Int = 8): BigDecimal {
    // DOWN truncates toward zero, so "1.999999999" at scale 8 gives 1.99999999.
    return BigDecimal(this).setScale(scale, RoundingMode.DOWN)
}

fun Number.scaledBigDecimal(scale: Int = 8): BigDecimal {
    return toString().scaledBigDecimal(scale)
}
