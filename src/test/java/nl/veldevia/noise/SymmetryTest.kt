/*
 * Runs Symmetry and Cipher on JdkCryptography and checks them against values recomputed with the
 * JDK's own SHA-256 and HMAC-SHA256. It covers the full NN handshake, protocol-name setup, the
 * HKDF in mixKey, pass-through before a key, refusal of altered input and the end of the nonces.
 * Calls return new states, so a test can reuse an earlier state to try a second input.
 */
package nl.veldevia.noise

import nl.veldevia.noise.cryptography.AssociatedData
import nl.veldevia.noise.cryptography.Nonce
import nl.veldevia.noise.data.Data
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class SymmetryTest {

    private val cryptography = JdkCryptography()
    private val none = AssociatedData(Data.empty)

    private fun data(text: String) = Data(text.toByteArray())

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, bytes: ByteArray) =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(bytes)

    @Test
    fun `two parties reach the same hash, the payload and paired transport ciphers`() {
        val handshake = handshake(cryptography, data("payload"))
        assertEquals(data("payload"), handshake.payload.data)
        assertEquals(handshake.initiator.handshakeHash, handshake.responder.handshakeHash)
        // split pairs the initiator's first cipher with the responder's first, so each side's send
        // cipher matches the other's receive cipher.
        val (initiatorSend, initiatorReceive) = handshake.initiator.split()
        val (responderReceive, responderSend) = handshake.responder.split()
        val ping = initiatorSend.encrypt(none, data("ping")).result.data
        assertEquals(data("ping"), responderReceive.decrypt(none, ping)?.result?.data)
        val pong = responderSend.encrypt(none, data("pong")).result.data
        assertEquals(data("pong"), initiatorReceive.decrypt(none, pong)?.result?.data)
    }

    @Test
    fun `names of up to 32 bytes are zero-padded, longer ones hashed`() {
        val short = Symmetry.initialize(cryptography, "Noise_NN")
        // Noise_NN is 8 bytes, padded with 24 zeros to 32, and before any mixKey the chaining key
        // equals this hash.
        assertEquals(Data("Noise_NN".toByteArray() + ByteArray(24)), short.handshakeHash.digest.data)
        assertEquals(short.handshakeHash.digest, short.key.digest)
        // PROTOCOL_NAME is exactly 32 bytes, so it is used as is, and one byte more sends it
        // through SHA-256.
        assertEquals(data(PROTOCOL_NAME), Symmetry.initialize(cryptography, PROTOCOL_NAME).key.digest.data)
        val long = PROTOCOL_NAME + "!"
        assertEquals(Data(sha256(long.toByteArray())), Symmetry.initialize(cryptography, long).key.digest.data)
    }

    @Test
    fun `mixKey derives the chaining key and cipher key by HKDF and refuses other lengths`() {
        val start = Symmetry.initialize(cryptography, PROTOCOL_NAME)
        val material = ByteArray(32) { it.toByte() }
        // HKDF with two outputs: temp = HMAC(chaining key, input), then output1 = HMAC(temp, 0x01)
        // becomes the chaining key and HMAC(temp, output1 || 0x02) becomes the cipher key.
        val temporary = hmac(start.key.digest.data.value, material)
        val output1 = hmac(temporary, byteArrayOf(1))
        val mixed = start.mixKey(Data(material))
        assertEquals(Data(output1), mixed.key.digest.data)
        assertEquals(Data(hmac(temporary, output1 + 2.toByte())), mixed.cipher.key?.data)
        assertThrows<IllegalArgumentException> { start.mixKey(Data(ByteArray(31))) }
    }

    @Test
    fun `before a key payloads pass through and are still mixed into the hash`() {
        val start = Symmetry.initialize(cryptography, PROTOCOL_NAME)
        val (sent, ciphertext) = start.encryptAndHash(data("clear"))
        assertEquals(data("clear"), ciphertext)
        // With no key the ciphertext equals the plaintext, yet the hash still becomes SHA-256(hash
        // || payload), so both sides must run this step to keep their hashes equal.
        assertEquals(Data(sha256(start.handshakeHash.digest.data.value + "clear".toByteArray())), sent.handshakeHash.digest.data)
        val (received, plaintext) = start.decryptAndHash(ciphertext)!!
        assertEquals(data("clear"), plaintext.data)
        assertEquals(sent.handshakeHash, received.handshakeHash)
    }

    @Test
    fun `a changed ciphertext or another hash is refused and moves no nonce`() {
        val keyed = Symmetry.initialize(cryptography, PROTOCOL_NAME).mixKey(Data(ByteArray(32) { 7 }))
        val (sent, first) = keyed.encryptAndHash(data("first"))
        val second = sent.encryptAndHash(data("second")).result
        // Refused both for a changed byte and for a receiver whose hash differs, because the hash
        // is passed as associated data.
        assertNull(keyed.decryptAndHash(changed(first)))
        assertNull(keyed.mixHash(data("other")).decryptAndHash(first))
        assertNull(keyed.cipher.decrypt(AssociatedData(keyed.handshakeHash.digest.data), changed(first)))
        // After the refusals the original still decrypts at nonce 0, which leaves the receiver at
        // nonce 1, ready for the second message.
        val received = keyed.decryptAndHash(first)!!.value
        assertEquals(Nonce(1u), received.cipher.nonce)
        assertEquals(data("second"), received.decryptAndHash(second)?.result?.data)
    }

    @Test
    fun `a cipher at the last usable nonce sends one message, then refuses`() {
        // MAX − 1 is the last usable nonce: encrypting there turns it into null, after which
        // encrypt throws and decrypt returns null.
        val last = Symmetry.initialize(cryptography, PROTOCOL_NAME).split().first
            .copy(nonce = Nonce(ULong.MAX_VALUE - 1u))
        val (spent, ciphertext) = last.encrypt(none, data("last"))
        val (received, plaintext) = last.decrypt(none, ciphertext.data)!!
        assertEquals(data("last"), plaintext.data)
        assertThrows<IllegalStateException> { spent.encrypt(none, data("more")) }
        assertNull(received.decrypt(none, ciphertext.data))
    }
}
