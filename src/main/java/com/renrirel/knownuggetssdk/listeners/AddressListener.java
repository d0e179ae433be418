package com.renrirel.knownuggetssdk.listeners;

/**
 * Hears the result of a reverse-geocode request: the address found, or an error text.
 */
public interface AddressListener {
    void onAddressFetched(String address);

    void onError(String error);
}
