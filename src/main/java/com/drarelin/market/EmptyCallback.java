/*
 * Completion callback that does nothing, for streams whose completion needs no handling.
 */
package com.drarelin.market;

import callback.CompleteCallback;

public final class EmptyCallback implements CompleteCallback {
    @Override
    public final void run() {
    }
}
