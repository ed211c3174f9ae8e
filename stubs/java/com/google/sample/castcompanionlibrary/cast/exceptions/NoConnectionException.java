/*
 * Stand-in for the Cast Companion Library's NoConnectionException (the library is served by no
 * Maven repository): thrown when a media call is made while no Cast device is connected.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
	public NoConnectionException() {
		super("Not connected to a Cast device");
	}
}
