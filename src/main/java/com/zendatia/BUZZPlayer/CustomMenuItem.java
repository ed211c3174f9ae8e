/*
 * Holds a menu entry's display name, icon resource ID and item ID as public fields.
 */
package com.zendatia.BUZZPlayer;

public class CustomMenuItem {
	public String m_ItemName;	
	public int m_IconID;
	public int m_ItemID;
	public CustomMenuItem(String name, int iconID, int itemID)
	{
		m_ItemName = name;
		m_IconID   = iconID;
		m_ItemID   = itemID;		
	}
}
