package nl.veldevia.noise

import nl.veldevia.noise.cryptography.AssociatedData
import nl.veldevia.noise.cryptography.CipherKey
import nl.veldevia.noise.cryptography.Cryptography
import nl.veldevia.noise.cryptography.Digest
import nl.veldevia.noise.cryptography.Plaintext
import nl.veldevia.noise.cryptography.SharedSecret
import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.Size
import nl.veldevia.noise.data.State

/**
 * Holds state related to symmetric encryption.
 */
data class Symmetry(
    val cipher: Cipher,
    val key: ChainingKey,
    val handshakeHash: HandshakeHash,
) {

    val cryptography: Cryptography
        get() = cipher.cryptography

    /**
     * Mix into the chaining key, and install a new cipher key.
     */
    fun mixKey(sharedSecret: Data): Symmetry {
        val (chainingKey, cipherKey) = deriveKeys(cryptography, key.digest.data, InputKeyMaterial(sharedSecret))
        return copy(
            key = ChainingKey(chainingKey),
            cipher = Cipher(cryptography, CipherKey(cipherKey.data))
        )
    }

    /**
     * Mix data into the handshake hash.
     */
    fun mixHash(data: Data): Symmetry =
        copy(handshakeHash = HandshakeHash(cryptography.hash(handshakeHash.digest.data + data)))

    /**
     * Authenticate and encrypt payload using the handshake hash as input.
     */
    fun encryptAndHash(plaintext: Data): State<Symmetry, Data> =
        cipher.encrypt(AssociatedData(handshakeHash.digest.data), plaintext).let {
            // The ciphertext, not the plaintext, is mixed in after encrypting, so the receiver can
            // reach the same handshake hash from what it received.
            State(copy(cipher = it.value).mixHash(it.result.data), it.result.data)
        }

    /**
     * Authenticate and decrypt payload using the handshake hash as input.
     */
    fun decryptAndHash(ciphertext: Data): State<Symmetry, Plaintext>? =
        cipher.decrypt(AssociatedData(handshakeHash.digest.data), ciphertext)?.let {
            // A failed authentication returns null and leaves this state untouched. On success the
            // ciphertext is mixed in, matching the sender.
            State(copy(cipher = it.value).mixHash(ciphertext), it.result)
        }

    /**
     * Split the chaining key into two cipher keys using HKDF.
     */
    fun split(): Pair<Cipher, Cipher> {
        // Empty input key material, so both parties derive the same pair of keys from the same
        // chaining key alone.
        val emptyMaterial = InputKeyMaterial(Data.empty)
        val (key1, key2) = deriveKeys(cryptography, key.digest.data, emptyMaterial)
        return Pair(Cipher(cryptography, CipherKey(key1.data)), Cipher(cryptography, CipherKey(key2.data)))
    }

    /**
     * Chaining key for deriving cipher keys.
     */
    @JvmInline
    value class ChainingKey(val digest: Digest)

    /**
     * Handshake hash is used as associated data for decrypting and encrypting payloads.
     */
    @JvmInline
    value class HandshakeHash(val digest: Digest)

    /**
     * Key material for key derivation: empty, [DEFAULT_SIZE] bytes or a shared secret.
     */
    @JvmInline
    value class InputKeyMaterial(val data: Data) {

        init {
            // Any other length throws IllegalArgumentException.
            require(data.isEmpty() || data.size == DEFAULT_SIZE || data.size == SharedSecret.SIZE)
        }

        companion object {
            val DEFAULT_SIZE = Size(32)
        }
    }

    companion object {

        private val BLOCK_SIZE = Size(64)

        /**
         * Initialize symmetric state.
         *
         * The protocol name is converted to bytes using UTF-8, then zero-padded to the digest size, or hashed if
         * it is longer.
         */
        fun initialize(cryptography: Cryptography, protocolName: String): Symmetry {
            val protocolBytes = Data(protocolName.toByteArray())
            // Names that fit in a digest are copied and followed by zero bytes. Longer names are
            // hashed instead.
            val digest =
                if (protocolBytes.size <= Digest.SIZE) Digest(Data(Digest.SIZE.byteArray { protocolBytes.value.getOrElse(it) { 0 } }))
                else cryptography.hash(protocolBytes)
            // The chaining key and handshake hash start out equal.
            return Symmetry(Cipher(cryptography), ChainingKey(digest), HandshakeHash(digest))
        }

        /**
         * HMAC over the injected hash: keys up to BLOCK_SIZE bytes are zero-padded to the block,
         * longer keys are hashed first. The result is hash(key xor 0x5c.. + hash(key xor 0x36.. +
         * data)).
         */
        private fun authenticateMessage(cryptography: Cryptography, key: Data, data: Data): Digest {
            val hashedOrPaddedKey =
                if (key.size <= BLOCK_SIZE) block { key.value.getOrElse(it) { 0 } } else cryptography.hash(key).data
            val innerPadding = block { 0x36 }
            val outerPadding = block { 0x5c }
            return cryptography.hash(
                hashedOrPaddedKey.xor(outerPadding) + cryptography.hash(
                    hashedOrPaddedKey.xor(
                        innerPadding
                    ) + data
                ).data
            )
        }

        /**
         * Derive two keys using HKDF.
         */
        internal fun deriveKeys(cryptography: Cryptography, key: Data, material: InputKeyMaterial): Pair<Digest, Digest> {
            // HKDF with two outputs. The temporary key is HMAC(chaining key, material), then
            // output1 = HMAC(temp, 0x01) and output2 = HMAC(temp, output1 + 0x02), so output2
            // depends on output1.
            val temporaryKey = authenticateMessage(cryptography, key, material.data)
            val output1 = authenticateMessage(cryptography, temporaryKey.data, Data(byteArrayOf(1)))
            val output2 = authenticateMessage(cryptography, temporaryKey.data, output1.data + Data(byteArrayOf(2)))
            return Pair(output1, output2)
        }

        private fun block(init: (Int) -> Byte): Data =
            Data(ByteArray(BLOCK_SIZE.integerValue, init))
    }
}
