/*
 * Lists the HTTP verbs; request builders send each one by its enum name.
 */
package money.rave.common.backend.http

enum class HttpMethod {
    GET, POST, PUT, DELETE
}
