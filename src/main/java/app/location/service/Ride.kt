package app.location.service

/**
 * The ride that the ride services drive: the bike's BLE address and the keys to open it. Built by
 * the bike plugin from Dart's "bluetoothData"; the services read only the members below.
 */
class Ride(
    id: Int,
    licensePlate: String,
    bikeName: String,
    bikeModel: String,
    /** The bike's token: Invers reads it as "uuid&&&session key&&&encryption key". */
    val authInfo: String?,
    lat: Double,
    lng: Double,
    startAddress: String,
    endAddress: String,
    startTime: String,
    endTime: String,
    distance: Double,
    duration: Long,
    /** "inverse" or "beast". */
    val service: String,
    val mac: String?,
    /** Beast: the AES key of the link. */
    val key: String?,
    bikeId: Int?,
    isElectric: Boolean,
    hasKnob: Boolean
) {
    /** Beast: the session id that the bike checks; the same token as authInfo. */
    val sessionId: String?
        get() = authInfo
}
