/*
 * Wraps Data as a public key sized by SharedSecret.SIZE (32 bytes); plaintext rewraps the same
 * bytes.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data

@JvmInline
value class PublicKey(val data: Data) {

    init {
        data.require(SharedSecret.SIZE)
    }

    val plaintext: Plaintext
        get() = Plaintext(data)
}
