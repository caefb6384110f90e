/*
 * Receives a call when a SequenceModel finishes a loop and another when it stops.
 */
package com.torvomex.android.game;

public interface SequenceListener {
	void looped(SequenceModel sequence);

	void stopped(SequenceModel sequence);
}
