package app.location.service

/**
 * What LocationForegroundService.clientLiveData carries; nothing in the app posts it yet.
 */
class ClientInfo
