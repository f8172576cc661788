/*
 * Enumerates exactly two roles, initiator and responder, which carry no extra state.
 */
package nl.veldevia.noise

enum class Role {
    INITIATOR, RESPONDER
}
