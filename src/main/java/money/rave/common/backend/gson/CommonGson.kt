package money.rave.common.backend.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.time.ZonedDateTime

/**
 * Writes a ZonedDateTime as its ISO-8601 text, e.g. 2024-01-02T03:04:05Z[UTC], and parses it back,
 * since Gson's reflection cannot reach the java.time fields.
 */
private class ZonedDateTimeTypeAdapter : TypeAdapter<ZonedDateTime>() {
    override fun write(out: JsonWriter, value: ZonedDateTime) {
        out.value(value.toString())
    }

    override fun read(reader: JsonReader): ZonedDateTime = ZonedDateTime.parse(reader.nextString())
}

/**
 * The one Gson that the JSON and query-string helpers and RedisQueue share.
 */
val commonGson: Gson = GsonBuilder()
    .registerTypeAdapter(ZonedDateTime::class.java, ZonedDateTimeTypeAdapter().nullSafe())
    .create()
