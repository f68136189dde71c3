package com.bc.big.notifier;

/**
 * Passes the question player's button events to the question view on screen.
 */
public class EventNotifier {
	/**
	 * This is static, so each question view that registers replaces the one before it: the events
	 * go to the view shown last. The no-argument constructor leaves it as it is.
	 */
	private static ILisner lisner;

	public EventNotifier(ILisner lisner) {
		EventNotifier.lisner = lisner;
	}

	public EventNotifier() {
	}

	/**
	 * Each notify method does nothing while no question view has registered.
	 */
	public void notifyEventNext() {
		if (lisner != null) {
			lisner.notifyEventNext();
		}
	}

	public void notifyEventPrevious() {
		if (lisner != null) {
			lisner.notifyEventPrevious();
		}
	}

	public void notifyEventAnswer() {
		if (lisner != null) {
			lisner.notifyEventAnswer();
		}
	}

	public void notifyEventCheck() {
		if (lisner != null) {
			lisner.notifyEventCheck();
		}
	}

	public void notifyEventReset() {
		if (lisner != null) {
			lisner.notifyEventReset();
		}
	}

	public void notifyEventDone() {
		if (lisner != null) {
			lisner.notifyEventDone();
		}
	}
}
