/*
 * Stores JSON-serialised values in a Redis list under one key and uses it as a FIFO queue.
 */
package money.rave.common.backend.redis.lettuce

import com.google.gson.Gson
import money.rave.common.backend.fromJson
import money.rave.common.backend.gson.commonGson
import money.rave.common.backend.toJson

open class RedisQueue<T>(
    private val redis: StringRedis,
    private val key: String,
    private val refClass: Class<T>,
    private val gson: Gson = commonGson
) {
    suspend fun push(value: T) {
        redis.execute { lpush(key, value!!.toJson(gson)) }
    }

    /**
     * Takes from the tail, while push adds at the head; on an empty list rpop yields null and the
     * !! throws.
     */
    suspend fun pop(): T {
        return redis.execute { rpop(key) }!!.fromJson(gson, refClass)
    }

    suspend fun isEmpty(): Boolean {
        return redis.execute { llen(key) } == 0L
    }
}
