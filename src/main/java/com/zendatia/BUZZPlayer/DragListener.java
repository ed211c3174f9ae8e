/*
 * Callback for list item drags: start, each move with coordinates, and stop.
 */
package com.zendatia.BUZZPlayer;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
     void onDrag(int x, int y, ListView listView);
     void onStartDrag(View itemView);
     void onStopDrag(View itemView);
}
