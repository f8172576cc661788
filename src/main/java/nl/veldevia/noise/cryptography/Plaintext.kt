/*
 * Wraps Data as plaintext, the input to encrypt and the output of decrypt.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data

@JvmInline
value class Plaintext(val data: Data)
