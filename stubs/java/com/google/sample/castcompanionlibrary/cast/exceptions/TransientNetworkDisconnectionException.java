/*
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (the library is
 * served by no Maven repository). Callers catch it; the stand-in VideoCastManager, whose network
 * never drops, never throws it.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
