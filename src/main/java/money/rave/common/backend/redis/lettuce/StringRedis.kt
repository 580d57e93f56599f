package money.rave.common.backend.redis.lettuce

import io.lettuce.core.RedisClient
import io.lettuce.core.RedisURI
import io.lettuce.core.pubsub.RedisPubSubListener
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection
import io.lettuce.core.pubsub.api.sync.RedisPubSubCommands
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext

/**
 * A coroutines wrapper over Lettuce redis client.
 */
class StringRedis(private val host: String,
                  private val port: Int,
                  private val username: String,
                  private val password: String,
                  private val database: Int) {
    private lateinit var redisClient: RedisClient
    private lateinit var connection: StatefulRedisPubSubConnection<String, String>
    internal lateinit var command: RedisPubSubCommands<String, String>
    /**
     * Keyed by channel name. Each key can hold several receivers, one per subscribe call; the lists
     * copy on write, so a receiver may come or go while the listener delivers a message.
     */
    private val subscriptions = ConcurrentHashMap<String, MutableList<Channel<String>>>()
    private val psubscriptions = ConcurrentHashMap<String, MutableList<Channel<String>>>()
    /**
     * Builds the client and a pub/sub connection on the IO dispatcher because connecting blocks, and
     * adds the listener that routes messages to the subscribed receivers. This must run before any
     * other member is used, or the lateinit fields throw.
     */
    suspend fun connect() = withContext(Dispatchers.IO) {
        redisClient = RedisClient.create(RedisURI.Builder.redis(host, port)
            .withAuthentication(username, password)
            .withDatabase(database)
            .build())
        connection = redisClient.connectPubSub()
        connection.addListener(GeneralLettucePubsubListener(subscriptions, psubscriptions))
        command = connection.sync()
    }

    /**
     * Sync commands block the calling thread, so the block runs on the IO dispatcher rather than
     * the caller's.
     */
    suspend fun <T> execute(block: RedisPubSubCommands<String, String>.() -> T): T = withContext(Dispatchers.IO) {
        block(command)
    }

    /**
     * With the default rendezvous capacity, a send into the returned channel suspends until a
     * reader takes it.
     */
    suspend fun subscribe(key: String, capacity: Int = Channel.RENDEZVOUS): ReceiveChannel<String> {
        val channel = Channel<String>(capacity)
        withContext(Dispatchers.IO) {
            command.subscribe(key)
        }
        // The list is created on the first subscription to a key, so getValue below finds it.
        subscriptions.putIfAbsent(key, CopyOnWriteArrayList())
        subscriptions.getValue(key).add(channel)
        return channel
    }

    suspend fun psubscribe(key: String, capacity: Int = Channel.RENDEZVOUS): ReceiveChannel<String> {
        val channel = Channel<String>(capacity)
        withContext(Dispatchers.IO) {
            command.psubscribe(key)
        }
        psubscriptions.putIfAbsent(key, CopyOnWriteArrayList())
        psubscriptions.getValue(key).add(channel)
        return channel
    }

    suspend fun publish(key: String, value: String) {
        withContext(Dispatchers.IO) {
            command.publish(key, value)
        }
    }

    /**
     * Removes only this receiver from the local list; the server subscription ends with the key's
     * last receiver. The channel itself is not closed here.
     */
    suspend fun unsubscribe(key: String, channel: ReceiveChannel<String>) {
        subscriptions[key]?.remove(channel)
        if (subscriptions[key].isNullOrEmpty()) withContext(Dispatchers.IO) {
            command.unsubscribe(key)
        }
    }

    suspend fun punsubscribe(key: String, channel: ReceiveChannel<String>) {
        psubscriptions[key]?.remove(channel)
        if (psubscriptions[key].isNullOrEmpty()) withContext(Dispatchers.IO) {
            command.punsubscribe(key)
        }
    }

    suspend fun addListener(listener: RedisPubSubListener<String, String>) = withContext(Dispatchers.IO) {
        connection.addListener(listener)
    }

    suspend fun removeListener(listener: RedisPubSubListener<String, String>) = withContext(Dispatchers.IO) {
        connection.removeListener(listener)
    }

    /**
     * connect must have run first, since connection and redisClient are lateinit.
     */
    fun close() {
        connection.close()
        redisClient.shutdown()
    }
}
