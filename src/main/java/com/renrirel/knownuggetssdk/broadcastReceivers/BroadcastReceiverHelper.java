package com.renrirel.knownuggetssdk.broadcastReceivers;

/**
 * Helper that the nearby crew screen keeps for its broadcast receivers.
 */
public class BroadcastReceiverHelper {
}
