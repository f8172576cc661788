package nl.veldevia.noise

import nl.veldevia.noise.cryptography.AssociatedData
import nl.veldevia.noise.cryptography.CipherKey
import nl.veldevia.noise.cryptography.Ciphertext
import nl.veldevia.noise.cryptography.Cryptography
import nl.veldevia.noise.cryptography.Digest
import nl.veldevia.noise.cryptography.Nonce
import nl.veldevia.noise.cryptography.Plaintext
import nl.veldevia.noise.cryptography.PrivateKey
import nl.veldevia.noise.cryptography.PublicKey
import nl.veldevia.noise.cryptography.SharedSecret
import nl.veldevia.noise.data.Data
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.NamedParameterSpec
import java.security.spec.XECPrivateKeySpec
import java.security.spec.XECPublicKeySpec
import javax.crypto.AEADBadTagException
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.crypto.Cipher as JdkCipher

/**
 * The caller's part: a Cryptography on the JDK alone, X25519, ChaCha20-Poly1305 and SHA-256.
 */
class JdkCryptography : Cryptography {

    override fun agree(privateKey: PrivateKey, publicKey: PublicKey): SharedSecret {
        val factory = KeyFactory.getInstance("X25519")
        // The public key is a little-endian u-coordinate; BigInteger reads big-endian.
        val u = BigInteger(1, publicKey.data.value.reversedArray())
        val agreement = KeyAgreement.getInstance("X25519")
        agreement.init(factory.generatePrivate(XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey.value)))
        agreement.doPhase(factory.generatePublic(XECPublicKeySpec(NamedParameterSpec.X25519, u)), true)
        return SharedSecret(Data(agreement.generateSecret()))
    }

    override fun encrypt(key: CipherKey, nonce: Nonce, associatedData: AssociatedData, plaintext: Plaintext) =
        Ciphertext(Data(aead(JdkCipher.ENCRYPT_MODE, key, nonce, associatedData).doFinal(plaintext.data.value)))

    override fun decrypt(key: CipherKey, nonce: Nonce, associatedData: AssociatedData, ciphertext: Ciphertext) =
        try {
            Plaintext(Data(aead(JdkCipher.DECRYPT_MODE, key, nonce, associatedData).doFinal(ciphertext.data.value)))
        } catch (e: AEADBadTagException) {
            null
        }

    override fun hash(data: Data) =
        Digest(Data(MessageDigest.getInstance("SHA-256").digest(data.value)))

    // A 12-byte nonce: 4 zero bytes, then the 8-byte counter.
    private fun aead(mode: Int, key: CipherKey, nonce: Nonce, associatedData: AssociatedData) =
        JdkCipher.getInstance("ChaCha20-Poly1305").apply {
            init(mode, SecretKeySpec(key.data.value, "ChaCha20"), IvParameterSpec(ByteArray(4) + nonce.bytes))
            updateAAD(associatedData.data.value)
        }
}

const val PROTOCOL_NAME = "Noise_NN_25519_ChaChaPoly_SHA256"

/**
 * Both parties at the end of the handshake, and the payload as the initiator read it.
 */
data class Handshake(val initiator: Symmetry, val responder: Symmetry, val payload: Plaintext)

/**
 * An ephemeral key pair: a random scalar, and its public key as X25519 with the base point 9.
 */
fun ephemeral(cryptography: Cryptography): Pair<PrivateKey, PublicKey> {
    val privateKey = PrivateKey(ByteArray(32).also { SecureRandom().nextBytes(it) })
    val basePoint = PublicKey(Data(ByteArray(32).also { it[0] = 9 }))
    return Pair(privateKey, PublicKey(cryptography.agree(privateKey, basePoint).data))
}

/**
 * Noise NN: -> e, then <- e, ee with the responder's payload.
 */
fun handshake(cryptography: Cryptography, payload: Data): Handshake {
    val (initiatorPrivate, initiatorPublic) = ephemeral(cryptography)
    val (responderPrivate, responderPublic) = ephemeral(cryptography)
    // Each side mixes the empty prologue and both public keys, then its own view of the shared secret.
    fun side(privateKey: PrivateKey, peer: PublicKey) =
        Symmetry.initialize(cryptography, PROTOCOL_NAME).mixHash(Data.empty)
            .mixHash(initiatorPublic.data).mixHash(responderPublic.data)
            .mixKey(cryptography.agree(privateKey, peer).data)
    val initiator = side(initiatorPrivate, responderPublic)
    val (responder, ciphertext) = side(responderPrivate, initiatorPublic).encryptAndHash(payload)
    val (initiatorDone, received) = checkNotNull(initiator.decryptAndHash(ciphertext)) { "Payload refused" }
    return Handshake(initiatorDone, responder, received)
}

/**
 * The same data with its first byte changed.
 */
fun changed(data: Data) = Data(data.value.copyOf().also { it[0] = (it[0].toInt() xor 1).toByte() })

/**
 * Arguments: the handshake payload, then each transport message from initiator to responder.
 */
fun main(args: Array<String>) {
    val messages = args.toList().ifEmpty { listOf("hello", "first", "second") }
    val handshake = handshake(JdkCryptography(), Data(messages.first().toByteArray()))
    println("payload: ${String(handshake.payload.data.value)}")
    println("handshake hashes equal: ${handshake.initiator.handshakeHash == handshake.responder.handshakeHash}")
    val none = AssociatedData(Data.empty)
    var sender = handshake.initiator.split().first
    var receiver = handshake.responder.split().first
    var last: Pair<Cipher, Data>? = null
    for (message in messages.drop(1)) {
        val (nextSender, ciphertext) = sender.encrypt(none, Data(message.toByteArray()))
        last = Pair(receiver, ciphertext.data)
        val (nextReceiver, plaintext) = checkNotNull(receiver.decrypt(none, ciphertext.data))
        println("transport: ${String(plaintext.data.value)}")
        sender = nextSender
        receiver = nextReceiver
    }
    last?.let { (cipher, ciphertext) -> println("changed last message: ${cipher.decrypt(none, changed(ciphertext))}") }
}
