/*
 * Wraps Data as associated data, a distinct type for the encrypt and decrypt calls.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data

@JvmInline
value class AssociatedData(val data: Data)
