package com.bc.big.notifier;

/**
 * A question view on screen. The question player's buttons reach it through EventNotifier.
 */
public interface ILisner {

	void notifyEventNext();

	void notifyEventPrevious();

	void notifyEventAnswer();

	void notifyEventCheck();

	void notifyEventReset();

	void notifyEventDone();
}
