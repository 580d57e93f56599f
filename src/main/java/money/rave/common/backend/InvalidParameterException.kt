/*
 * Unchecked exception carrying no message, cause or details.
 */
package money.rave.common.backend

class InvalidParameterException : RuntimeException()
