/*
 * Wraps a raw ByteArray with no size check; equality compares array references, not contents.
 */
package nl.veldevia.noise.cryptography

@JvmInline
value class PrivateKey(val value: ByteArray)
