/*
 * Declares onBroadcast, a callback with no arguments for implementers to run when notified.
 */
package com.nornedex.comics.broadcast;

public interface BroadcastCallback {

    void onBroadcast();
}
