/*
 * Declares an internal marker interface with no members, visible only inside this module.
 */
package nl.veldevia.noise

internal interface MessageType
