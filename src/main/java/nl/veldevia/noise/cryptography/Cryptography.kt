/*
 * Declares key agreement, encryption keyed with a nonce and associated data, and hashing, all over
 * the wrapper types.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data

interface Cryptography {

    fun agree(privateKey: PrivateKey, publicKey: PublicKey): SharedSecret

    fun encrypt(
        key: CipherKey,
        nonce: Nonce,
        associatedData: AssociatedData,
        plaintext: Plaintext
    ): Ciphertext

    /**
     * Unlike encrypt, this returns a nullable Plaintext, so callers must handle null.
     */
    fun decrypt(
        key: CipherKey,
        nonce: Nonce,
        associatedData: AssociatedData,
        ciphertext: Ciphertext
    ): Plaintext?

    fun hash(data: Data): Digest
}
