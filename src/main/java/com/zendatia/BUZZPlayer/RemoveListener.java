/*
 * Single-method callback, onRemove(int which), that implementers use to react to a removal.
 */
package com.zendatia.BUZZPlayer;

public interface RemoveListener{

    public void onRemove(int which);
    
}
