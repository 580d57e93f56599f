/*
 * Maps each supported content type to its MIME string and converts it into an OkHttp media type.
 */
package money.rave.common.backend.http

import okhttp3.MediaType.Companion.toMediaType

enum class MediaType(val raw: String) {
    APPLICATION_JSON("application/json"),
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded");

    fun toOkHttpMediaType(): okhttp3.MediaType = raw.toMediaType()
}
