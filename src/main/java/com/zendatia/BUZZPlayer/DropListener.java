/*
 * Callback receiving the from and to positions when a drag is dropped.
 */
package com.zendatia.BUZZPlayer;

public interface DropListener {
     void onDrop(int from, int to);
}
