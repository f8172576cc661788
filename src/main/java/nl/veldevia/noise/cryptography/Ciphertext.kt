/*
 * Wraps Data as ciphertext; plaintext rewraps the same bytes without any decryption.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data

@JvmInline
value class Ciphertext(val data: Data) {

    val plaintext: Plaintext
        get() = Plaintext(data)
}
