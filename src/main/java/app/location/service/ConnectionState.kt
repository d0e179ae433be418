package app.location.service

/**
 * The BLE link to the bike as a ride service reports it.
 */
enum class ConnectionState {
    UNKNOWN, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, AUTHENTICATED, AUTHENTICATION_FAILED
}
