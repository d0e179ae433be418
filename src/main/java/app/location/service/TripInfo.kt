package app.location.service

/**
 * What LocationForegroundService.tripLiveData carries; nothing in the app posts it yet.
 */
class TripInfo
