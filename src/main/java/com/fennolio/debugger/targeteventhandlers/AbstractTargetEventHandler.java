/*
 * Base of the handlers of the events the target sends; the Transport hands each event to one.
 */
package com.fennolio.debugger.targeteventhandlers;

public abstract class AbstractTargetEventHandler {
	public abstract boolean handleEvent();
}
