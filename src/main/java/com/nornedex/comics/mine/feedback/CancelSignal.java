/*
 * Polled by the copier between steps; true makes it stop early.
 */
package com.nornedex.comics.mine.feedback;

public interface CancelSignal {
    boolean isCancelled();
}
