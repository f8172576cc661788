package nl.veldevia.noise

import nl.veldevia.noise.cryptography.AssociatedData
import nl.veldevia.noise.cryptography.CipherKey
import nl.veldevia.noise.cryptography.Ciphertext
import nl.veldevia.noise.cryptography.Cryptography
import nl.veldevia.noise.cryptography.Nonce
import nl.veldevia.noise.cryptography.Plaintext
import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.State

/**
 * Holds a cipher key, once one is installed, and the nonce for the next message. Without a key,
 * bytes pass through unchanged. A null nonce means the nonces are used up: every further message
 * is refused.
 */
data class Cipher(
    val cryptography: Cryptography,
    val key: CipherKey? = null,
    val nonce: Nonce? = Nonce.zero,
) {

    /**
     * Encrypt under the current nonce, and advance it. Throws IllegalStateException once the
     * nonces are used up.
     */
    fun encrypt(associatedData: AssociatedData, plaintext: Data): State<Cipher, Ciphertext> {
        if (key == null) return State(this, Ciphertext(plaintext))
        val current = checkNotNull(nonce) { "Nonces used up" }
        return State(
            copy(nonce = current.increment()),
            cryptography.encrypt(key, current, associatedData, Plaintext(plaintext))
        )
    }

    /**
     * Decrypt under the current nonce, and advance it. A refused message gives null and leaves
     * the nonce where it was.
     */
    fun decrypt(associatedData: AssociatedData, ciphertext: Data): State<Cipher, Plaintext>? {
        if (key == null) return State(this, Ciphertext(ciphertext).plaintext)
        val current = nonce ?: return null
        return cryptography.decrypt(key, current, associatedData, Ciphertext(ciphertext))
            ?.let { State(copy(nonce = current.increment()), it) }
    }
}
