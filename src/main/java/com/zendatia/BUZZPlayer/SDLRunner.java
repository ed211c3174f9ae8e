/*
 * run returns at once; isRunning starts as true.
 */
package com.zendatia.BUZZPlayer;

class SDLRunner implements Runnable {
	
	public static boolean isRunning = true;
	
	public void run() {
	}
}
