/*
 * Implements VOPlayer's progress listener and declares LoadState, an enum of eight loading stages
 * running from INIT to COMPLETE, NOT_AVAILABLE or NETWORK_ERROR.
 */
package com.telvanex.voplayer;

final class StateHandler implements VOPlayer.OnProgressListener {
    final void setActive(boolean z) {
        throw null;
    }

    final LoadState getState() {
        throw null;
    }

    final void release() {
        throw null;
    }

    enum LoadState {
        INIT,
        CONFIGURED,
        STARTING,
        CHECKED,
        AVAILABLE,
        COMPLETE,
        NOT_AVAILABLE,
        NETWORK_ERROR
    }
}
