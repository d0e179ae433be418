package app.location.service

/**
 * Handle (knob) and ignition events that a ride service reads from the bike.
 */
enum class ServiceEvent {
    ERROR, HANDLE_LOCK, HANDLE_UNLOCK, IGNITION_ON
}
