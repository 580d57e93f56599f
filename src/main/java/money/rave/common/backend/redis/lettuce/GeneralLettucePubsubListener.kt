/*
 * Fans out Redis pub/sub messages from Lettuce to coroutine channels, finding receivers by exact
 * channel name for plain subscriptions and by pattern for pattern subscriptions. Both maps are
 * fixed at construction, and the subscribe and unsubscribe callbacks do nothing.
 */
package money.rave.common.backend.redis.lettuce

import io.lettuce.core.pubsub.RedisPubSubListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class GeneralLettucePubsubListener(
    private val subscriptions: Map<String, List<Channel<String>>>,
    private val psubscriptions: Map<String, List<Channel<String>>>
): RedisPubSubListener<String, String>, CoroutineScope {

    /**
     * Each send runs in its own coroutine in this context, so a full receiver suspends that
     * coroutine rather than Lettuce's callback thread.
     */
    override val coroutineContext: CoroutineContext = CoroutineName(this::class.java.name) + Dispatchers.Default


    override fun message(channel: String, message: String) {
        launch {
            subscriptions[channel]?.forEach { receiver ->
                receiver.send(message)
            }
        }
    }

    /**
     * Receivers are looked up by pattern, and the concrete channel name is not passed on; a
     * message whose key has no entry is dropped.
     */
    override fun message(pattern: String, channel: String, message: String) {
        launch {
            psubscriptions[pattern]?.forEach { receiver ->
                receiver.send(message)
            }
        }
    }

    override fun subscribed(channel: String?, count: Long) {
        // nothing to be done here
    }

    override fun psubscribed(pattern: String?, count: Long) {
        // nothing to be done here
    }

    override fun unsubscribed(channel: String?, count: Long) {
        // nothing to be done here
    }

    override fun punsubscribed(pattern: String?, count: Long) {
        // nothing to be done here
    }
}
