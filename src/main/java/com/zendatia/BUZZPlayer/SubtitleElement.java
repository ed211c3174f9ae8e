/*
 * One subtitle cue with start time, duration and text, constructed only from within this package.
 */
package com.zendatia.BUZZPlayer;

public class SubtitleElement {
	
	public float m_fStartTime;
	public float m_fDuration;
	public String m_sTitle;


	SubtitleElement( float startTime, float duration, String title )
	{
		m_fStartTime = startTime;
		m_fDuration = duration;
		m_sTitle = title;
	}
}
