package app.location.service

/**
 * Lock state of the bike in a ride, as the ride services publish it. BLANK is the state before
 * the bike has reported; LOCK_SECURE is a lock that the bike reports as secured.
 */
enum class LockState {
    BLANK, LOCK, LOCK_SECURE, UNLOCK, ERROR
}
