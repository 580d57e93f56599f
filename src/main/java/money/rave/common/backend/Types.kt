/*
 * Asset is a String alias and is interchangeable with any String.
 */
package money.rave.common.backend

typealias Asset = String
