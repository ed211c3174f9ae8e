/*
 * Reads a subtitle file into text, picks a parser by looking at the text, and turns the file into
 * a list of cues, each with a start time, a duration and display text. Several parsers fill the
 * shared cue list: a blank-line block parser used for SRT and WEBVTT, a frame-number line parser,
 * a tag-scanning state machine for SAMI, and a column-driven SSA/ASS reader. subTitleForTime then
 * finds the cue covering a playback time. It resumes from a cached index while time moves forward
 * and restarts from the first cue after a backward jump. Frame-based cues are converted to seconds
 * at lookup time by dividing by a frame rate. addElement and clear let a caller build or reset the
 * list without a file.
 */
package com.zendatia.BUZZPlayer;

import android.util.Log;

import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Holds one subtitle track as an ordered cue list plus the lookup cache (index, last text, last
 * time) that subTitleForTime reads and updates.
 */
public class SubtitleManager {

	/**
	 * Cues in the order they were parsed or added; lookup scans forward from a cached index, so it
	 * relies on this order following start time.
	 */
	ArrayList<SubtitleElement> m_subtitles = new ArrayList<SubtitleElement>();

	/**
	 * Frames per second used to turn frame-numbered cues into seconds; the frame-based loader
	 * resets it to 25 and may replace it from the file's first line.
	 */
	public double m_fPts = 25;

	/**
	 * Index of the last cue whose text differed from the one before it; a lookup at a time not
	 * earlier than m_iCurrentTime starts scanning here.
	 */
	public int m_iCurrentIndex = 0;

	/**
	 * Text of the last cue that moved the cache; a hit with identical text leaves the index, time
	 * and duration cache untouched.
	 */
	private String m_strLastTitle = null;

	/**
	 * Reset to 0 at the start of every lookup, so it is non-zero only when that lookup found a cue
	 * with new text.
	 */
	private float m_fLastDuration = 0;

	/**
	 * Time of the lookup that last changed cue; a request earlier than this restarts the scan from
	 * index 0, which handles seeking backwards.
	 */
	private int m_iCurrentTime = 0;
	
	/**
	 * The file constructor sets this to true whether or not the file could be read.
	 */
	public Boolean m_IsExternalSubtitle = false;
	
	/**
	 * Stored start and duration are frame numbers and must be divided by the frame rate before
	 * comparing with a time.
	 */
	public final static int kDurationTypeFrame = 0;

	/**
	 * Stored start and duration are already seconds.
	 */
	public final static int kDurationTypeTime = 1;

	public int m_iDurationType;

	/**
	 * Starts with an empty, time-based list for cues supplied through addElement.
	 */
	SubtitleManager() {
		m_IsExternalSubtitle = false;
		m_iDurationType = kDurationTypeTime;
	}

	/**
	 * nCharsetSel 0 means detect the encoding. Any other value indexes the charset names
	 * SubtitleSettingUtilities.arrEcodingNames. A file that cannot be read or parsed
	 * leaves an empty or partly filled cue list rather than throwing.
	 */
	SubtitleManager(String path, int nCharsetSel) throws IOException {
		String strContents;

		try {
			File file = new File(path);
			strContents = readFromFile(file, nCharsetSel);

			// An empty string, which readFromFile also returns on any failure, skips parsing and
			// leaves the list empty.
			if (strContents.length() > 0) {
				int type = 0; // 0: SRT , 1: SUB(Micro DVD), 2: SMI, 3: SSA/ASS, 4: WEBVTT
				// The first three format tests look only at the first 256 characters, while the
				// SSA and WEBVTT tests search the whole text. The order of tests decides ties: a
				// WEBVTT file whose first 256 characters contain "-->" and no "{" takes the first
				// branch and goes to the SRT loader.
				int checksize = 256;
				if (checksize > strContents.length()) {
					checksize = strContents.length();
				}
				String strCheck = strContents.substring(0, checksize);
				if (strCheck.contains("-->") && !strCheck.contains("{")) {
					type = 0;
				} else if (strCheck.contains("{") && strCheck.contains("}")
						&& !strCheck.contains("-->")) {
					type = 1;
				} else if (strCheck.contains("<SAMI>")) {
					type = 2;
				} else if (strContents.contains("[Events]")) {
					type = 3;
				}else if (strContents.contains("WEBVTT")) {
					type = 4;
				}

				// When no test matches, type stays 0, so unknown text goes to the SRT loader,
				// whose failure leaves an empty list.
				if (type == 0) {
					loadSubtitleFromSRTFile(strContents);
					m_iDurationType = kDurationTypeTime;
				} else if (type == 1) {
					loadSubtitleFromSUBFile(strContents);
					// Frame-numbered cues, so subTitleForTime divides their times by the frame
					// rate.
					m_iDurationType = kDurationTypeFrame;
				} else if (type == 2) {
					loadSubtitleFromSMIFile(strContents);
					m_iDurationType = kDurationTypeTime;
				} else if (type == 3) {
					loadSubTitlesFromSSAFile(strContents);
					m_iDurationType = kDurationTypeTime;
				} else if (type == 4) {
					loadSubtitleFromWEBVTTFile(strContents);
					m_iDurationType = kDurationTypeTime;
				}
			}

			m_IsExternalSubtitle = true;
			m_iCurrentTime = 0;

		} catch (Exception ex) {
			// Every exception from reading or parsing ends here, so the constructor returns an
			// object with an empty or partly filled list instead of propagating it.
			m_IsExternalSubtitle = true;
			m_iCurrentTime = 0;
		}

	}

	/**
	 * Splits the text into blank-line separated blocks whose lines are an index, a timing line and
	 * up to three text lines. Each timestamp is converted to seconds, for example 00:01:02,500
	 * gives 2.5 + 1×60 + 0×3600 = 62.5.
	 */
	private void loadSubtitleFromSRTFile(String strContents) {

		try {

			m_subtitles.clear();

			String strSeperator = "\r\n";

			// Tries CRLF, then CR, then LF blank lines. Fewer than two blocks means that style is
			// absent; the LF result is kept even when it also yields one block.
			String[] arrString = strContents.split("\r\n\r\n");
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\r\r");
				strSeperator = "\r";
			}
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\n\n");
				strSeperator = "\n";
			}
			for (int i = 0; i < arrString.length; i++) {

				String strItem = arrString[i].trim();

				// Skips blocks under four characters, such as trailing whitespace left after the
				// split.
				if (strItem.length() < 4)
					continue;

				String[] arrForSplit = strItem.split(strSeperator);

				// A block needs an index line, a timing line and at least one text line; shorter
				// blocks are skipped.
				if (arrForSplit.length >= 3) {

					String strText = arrForSplit[2];

					if (arrForSplit.length >= 4) {
						strText += "\n";
						strText += arrForSplit[3];
					}
					// A block of exactly five lines keeps three text lines, and a block of four or
					// of six or more keeps two.
					if (arrForSplit.length == 5) {
						strText += "\n";
						strText += arrForSplit[4];
					}

					strText = removeStyleTagFromString(strText);

					String strDuration = arrForSplit[1];

					// Timing lines that do not split into exactly two parts around the arrow are
					// skipped.
					String[] arrDurationString = strDuration.split("-->");

					if (arrDurationString.length == 2) {

						String strStartTime = arrDurationString[0].trim();

						String strEndTime = arrDurationString[1].trim();

						String[] arrForStart = strStartTime.split(":");

						float fStartTime = 0;

						int nPow = arrForStart.length - 1;

						// The comma decimal separator is turned into a dot because Float.valueOf
						// accepts only a dot.
						String strSecond = arrForStart[nPow].trim().replace(
								",", ".");
						fStartTime += Float.valueOf(strSecond);

						// Each field left of the seconds is weighted by 60 to the power of its
						// distance from the seconds field, so hours get 3600 and minutes 60.
						for (int j = nPow - 1; j >= 0; j--) {
							fStartTime += Float.valueOf(arrForStart[j]
									.trim()) * Math.pow(60,
									arrForStart.length - 1 - j);
						}

						String[] arrForEnd = strEndTime.split(":");

						float fEndTime = 0;

						nPow = arrForEnd.length - 1;

						strSecond = arrForEnd[nPow].trim().replace(",", ".");
						fEndTime += Float.valueOf(strSecond);

						for (int j = nPow - 1; j >= 0; j--) {
							fEndTime += Float.valueOf(arrForEnd[j]
									.trim()) * Math.pow(60,
									arrForEnd.length - 1 - j);
						}

						SubtitleElement element;
						// Duration is end minus start and can be negative; the lookup clamps
						// negative durations to zero.
						element = new SubtitleElement(fStartTime,
								fEndTime - fStartTime, strText);

						m_subtitles.add(element);
					}
				}
			}
		} catch (Exception e) {
			// One malformed number anywhere throws and clears the whole list, so the file yields
			// no cues rather than a partial set.
			m_subtitles.clear();
		}
	}
	/**
	 * Uses the same block layout as the SRT loader: identifier line, timing line, then text. The
	 * "WEBVTT" header forms a one-line block and fails the three-line test.
	 */
	private void loadSubtitleFromWEBVTTFile(String strContents) {
		
		try {
			
			m_subtitles.clear();
			
			String strSeperator = "\r\n";
			
			String[] arrString = strContents.split("\r\n\r\n");
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\r\r");
				strSeperator = "\r";
			}
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\n\n");
				strSeperator = "\n";
			}
			for (int i = 0; i < arrString.length; i++) {
				
				String strItem = arrString[i].trim();
				
				if (strItem.length() < 4)
					continue;
				
				String[] arrForSplit = strItem.split(strSeperator);
				
				if (arrForSplit.length >= 3) {
					
					String strText = arrForSplit[2];
					
					if (arrForSplit.length >= 4) {
						strText += "\n";
						strText += arrForSplit[3];
					}
					if (arrForSplit.length == 5) {
						strText += "\n";
						strText += arrForSplit[4];
					}
					
					strText = removeStyleTagFromString(strText);
					
					String strDuration = arrForSplit[1];
					
					String[] arrDurationString = strDuration.split("-->");
					
					if (arrDurationString.length == 2) {
						
						String strStartTime = arrDurationString[0].trim();
						
						String strEndTime = arrDurationString[1].trim();
						
						String[] arrForStart = strStartTime.split(":");
						
						float fStartTime = 0;
						
						int nPow = arrForStart.length - 1;
						
						// The seconds field is parsed as it stands, so it must already use a dot
						// decimal point.
						String strSecond = arrForStart[nPow].trim();
						fStartTime += Float.valueOf(strSecond);
						
						for (int j = nPow - 1; j >= 0; j--) {
							fStartTime += Float.valueOf(arrForStart[j]
									.trim()) * Math.pow(60,
											arrForStart.length - 1 - j);
						}
						
						String[] arrForEnd = strEndTime.split(":");
						
						float fEndTime = 0;
						
						nPow = arrForEnd.length - 1;
						
						strSecond = arrForEnd[nPow].trim();
						fEndTime += Float.valueOf(strSecond);
						
						for (int j = nPow - 1; j >= 0; j--) {
							fEndTime += Float.valueOf(arrForEnd[j]
									.trim()) * Math.pow(60,
											arrForEnd.length - 1 - j);
						}
						
						SubtitleElement element;
						element = new SubtitleElement(fStartTime,
								fEndTime - fStartTime, strText);
						
						m_subtitles.add(element);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure discards every cue gathered so far.
			m_subtitles.clear();
		}
	}
	
	/**
	 * Strips font, italic and bold tags and turns <br> into line breaks. Tags are found in a
	 * lowercased copy and cut from the original text, so "<I>Hi</I>" is found as "<i>", removed as
	 * "<I>", and becomes "Hi".
	 */
	private String removeStyleTagFromString(String strText) {

		try {
			int curPos = 0;
			int tempPos = 0;

			ArrayList<String> styleStringArray = new ArrayList<String>();

			String[] styleTags = { "<font", "</font", "<i", "</i", "<b",
					"</b", };

			strText = strText.replaceAll("<br>", "\n");

			String strTextScan = strText.toLowerCase();

			boolean bScan = true;

			while (bScan) {
				tempPos = strTextScan.indexOf("<", curPos);
				if (tempPos != -1) {
					for (int i = 0; i < styleTags.length; i++) {
						try {
							String curTag = styleTags[i];
							int curTagEnd = tempPos + curTag.length();
							// A tag name must have at least one more character after it, so a name
							// sitting at the very end of the text is not matched.
							if (curTagEnd >= strTextScan.length()) {
								continue;
							}

							String tempTag = strTextScan.substring(tempPos,
									curTagEnd);

							// compare with curtag
							if (tempTag.equals(curTag) == false) {
								continue;
							}

							curPos = tempPos;

							tempPos = strTextScan.indexOf(">", curPos);
							if (tempPos == -1) {
								continue;
							}

							// Positions found in the lowercased copy are applied to the original,
							// which keeps the tag's original case for removal.
							String styleString = strText.substring(curPos,
									tempPos + 1);
							if (styleString != null
									&& styleString.length() > 0) {
								styleStringArray.add(styleString);
							}
							curPos = tempPos + 1;

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// If a listed tag was just consumed, scanning continues after its '>'. The
					// first '<' that does not start a listed tag ends the scan, so style tags
					// after it are kept.
					if (curPos == tempPos + 1) {
						continue;
					}
				}

				bScan = false;
			}

			for (int i = 0; i < styleStringArray.size(); i++) {
				// Each collected tag is removed everywhere it occurs, so repeated identical tags
				// are all removed even though the scan recorded each occurrence.
				strText = strText.replaceAll(styleStringArray.get(i), "");
			}

			strText = strText.replaceAll("<br>", "\n");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strText;
	}

	/**
	 * Reads frame-numbered lines of the form {start}{end}text. Frame numbers are stored unchanged,
	 * and subTitleForTime divides them by m_fPts.
	 */
	private void loadSubtitleFromSUBFile(String strContents) {

		// Resets the frame rate so a rate read from an earlier file does not carry over.
		m_fPts = 25;
		
		try {

			m_subtitles.clear();

			String[] arrString = strContents.split("\r\n");
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\r");
			}
			if ( arrString.length < 2 ) {
				arrString = strContents.split("\n");
			}			
			int nIndex = 0;
			for (int i = 0; i < arrString.length; i++) {

				String strItem = arrString[i].trim();

				// Lines of four characters or fewer cannot hold two brace pairs plus text and are
				// skipped.
				if (strItem.length() <= 4)
					continue;

				String[] arrForSplit = new String[3];

				byte[] bytebuffer = strItem.getBytes();

				// Starts at index 1 to skip the opening '{' and reads up to the first '}' to get
				// the start frame.
				int start = 1;
				int end = start;
				for (; end < bytebuffer.length; end++) {
					if ((bytebuffer[end]) == '}')
						break;
				}

				byte[] tmpBuffer = new byte[end - start];

				for (int j = 0; j < end - start; j++)
					tmpBuffer[j] = bytebuffer[start + j];

				arrForSplit[0] = new String(tmpBuffer);

				// Only continues when something follows the first '}'; otherwise the line is
				// ignored.
				if( end < bytebuffer.length - 1 )
				{
					// Skips the "}{" pair to reach the end frame.
					start = end + 2;
					end = start;
					for (; end < bytebuffer.length; end++) {
						if ((bytebuffer[end]) == '}')
							break;
					}

					tmpBuffer = new byte[end - start];

					for (int j = 0; j < end - start; j++)
						tmpBuffer[j] = bytebuffer[start + j];

					arrForSplit[1] = new String(tmpBuffer);
					
					if( end < bytebuffer.length - 1 )
					{
						// Everything after the second '}' is the cue text.
						tmpBuffer = new byte[bytebuffer.length - end -1];
						
						for (int j = 0; j < bytebuffer.length - end -1; j++)
							tmpBuffer[j] = bytebuffer[end + 1 + j];
						
						arrForSplit[2] = new String(tmpBuffer);

						if ( arrForSplit.length == 3) {

							String strText = arrForSplit[2];
							float fStartTime = Float.parseFloat(arrForSplit[0]);
							float fEndTime = Float.parseFloat(arrForSplit[1]);
							Boolean bAddToSub = true;
							// Only the first parsed line is checked for a frame-rate header. Equal
							// start and end below 2, as in {1}{1}23,976, makes the text the rate
							// (23.976), and that line is not added as a cue. A parsed rate of 0
							// falls back to 25.
							if ( nIndex == 0 ) {
								if ( fStartTime == fEndTime && fStartTime < 2 ) {
									bAddToSub = false;
									m_fPts = Float.parseFloat(strText.replaceAll(",", "."));
									if ( m_fPts == 0 ) {
										m_fPts = 25;
									}
								}
								nIndex ++;
							}else{
								// '|' becomes a line break only for lines after the first parsed
								// one.
								strText = strText.replace("|", "\n");
								
							}
							if ( bAddToSub ) {
								SubtitleElement element;
								element = new SubtitleElement(fStartTime,
										fEndTime - fStartTime, strText);
								m_subtitles.add(element);
							}
						}
					}
				}
			}


		} catch (Exception e) {
			// A malformed frame number throws and clears every cue parsed so far.
			m_subtitles.clear();
		}
	}

	/**
	 * States of the SAMI scanner: each names the tag the scanner is positioned on, and TAG_COMMENT
	 * means plain text is being gathered until the next '<'.
	 */
	final private static int TAG_INIT 		= 0;
	final private static int TAG_SYNC 		= 1;
	final private static int TAG_P			= 2;
	final private static int TAG_BR_OPEN 	= 3;
	final private static int TAG_BR_CLOSE 	= 4;
	final private static int TAG_B_OPEN	= 5;
	final private static int TAG_B_CLOSE 	= 6;
	final private static int TAG_I_OPEN 	= 7;
	final private static int TAG_I_CLOSE 	= 8;
	final private static int TAG_FONT_OPEN 	= 9;
	final private static int TAG_FONT_CLOSE 	= 10;
	final private static int TAG_COMMENT 		= 11;

	/**
	 * Removes raw line breaks entirely, so only <br> tags create breaks. &nbsp; becomes a space,
	 * so a cue made only of &nbsp; is blank after trimming.
	 */
	private String standardizeSMIWhitespace( String str )	
	{				
		if (str == null)	
			return null;	
			
		return str.replace("\r", "").replace("\n", "").replace("&nbsp;", " ");	
	

	}	
		
	/**
	 * Collects class names from the <STYLE> block in order, and parse_P returns a class's position
	 * in this list. For ".KRCC {", the substring stops one character before '{', giving "KRCC ",
	 * and spaces are then removed, giving "KRCC".
	 */
	private ArrayList<String> parse_STYLE( String str)
	{
		String strStyle;
		int pos_style_open = 0;
		int pos_style_close = 0;
		int posStartClass = 0; //search position
		int posEndClass = 0;
		String curRes = "";
		
		ArrayList <String> subArray = new  ArrayList<String>();

		// The search is case-sensitive, so a lowercase style block yields an empty list.
		pos_style_open = str.indexOf("<STYLE");
		
		if ( pos_style_open != -1 ) {
			pos_style_close = str.indexOf("</STYLE>");
			if ( pos_style_close != -1 ) {				
				strStyle = str.substring(pos_style_open, pos_style_close );
			}
			else
				return subArray;
		}
		else
			return subArray;

		posStartClass = 0;
		
			
		do 
		{
			posStartClass = strStyle.indexOf(".", posStartClass );

			if ( posStartClass != -1 )
			{
				posEndClass = strStyle.indexOf("{", posStartClass );

				if ( posEndClass != -1 )
				{
					curRes = strStyle.substring( posStartClass + 1, posEndClass - 1 );  //class name
					curRes = curRes.replaceAll(" ", "");
					subArray.add( curRes );
				}

				// Searching resumes at the '{'; when no '{' follows, this becomes -1 and ends the
				// loop.
				posStartClass = posEndClass;
			}

		} while (posStartClass != -1);



		return subArray;


	}
	
	
	/**
	 * Returns the start attribute as milliseconds. For " Start=1500>", the text after "start="
	 * becomes "1500" once '>' and spaces are removed. It returns 0 when the attribute is absent or
	 * the value is not a bare integer.
	 */
	private int parse_SYNC( String str)
	{
		int posStart = 0;
		int res = 0;
		String strBuffer;
		
		try{
			posStart = str.toLowerCase().indexOf("start=");
			if ( posStart != -1 )
			{
				strBuffer =  str.substring(posStart + 6 );
				strBuffer = strBuffer.trim();
				strBuffer = strBuffer.replace(">", "");
				strBuffer = strBuffer.replace(" ", "");
				res = Integer.parseInt( strBuffer );
			}
		}catch( Exception e )
		{
			e.printStackTrace();
		}

		return res;

	}

	
	/**
	 * Splits the body at each "<SYNC" and runs a tag state machine over each piece, gathering text
	 * into strCmt. A cue is emitted only when the next SYNC arrives, spanning from the previous
	 * SYNC's start to this one. Text after the final SYNC therefore never becomes a cue.
	 */
	private void loadSubtitleFromSMIFile(String strContents) {
		try {
				m_subtitles.clear();

				String s = standardizeSMIWhitespace( strContents );
	
				if ( s!= null )
				{
					int nStartTime = -1;
					int nState = TAG_INIT;
					// nLangType stays 1 here, so only text under the class at index 0 of the style
					// list is kept. nCC starts at 1, so text before any <P> is dropped, and it
					// keeps its value across SYNC pieces.
					int nLangType = 1;
					int nCurPos = 0;
					int nTempPos = 0;
					Boolean bContinue = true;
					String strCurStr = null;
					int nStartBody = 0;
					String strBody = "";
					int nCC = 1;
					String strCmt = "";
					ArrayList <String> subLanguage =  parse_STYLE( s );
					
					// A file with no "<SYNC" makes substring throw; the outer catch logs it and
					// the list stays empty.
					nStartBody = s.indexOf("<SYNC");
					strBody = s.substring(nStartBody);
					// The body starts with "<SYNC", so the first piece is empty; it finds no '>'
					// in the TAG_SYNC state and ends at once.
					String[] items = strBody.split("<SYNC");
					int nLength = items.length;

					String strCurContents = "";
					for( int idx = 0 ; idx < nLength ; idx++ )
					{					
						try {
							strCurStr = items[idx];
							String scCompare = strCurStr.toLowerCase();

							nCurPos = 0;
							nTempPos = 0;
							// Each piece begins just after "<SYNC", so its first '>' closes the
							// SYNC tag's attributes.
							nState = TAG_SYNC;
							bContinue = true;

							do{
								switch( nState )
								{
								case TAG_SYNC:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);
									nCurPos = nTempPos + 1;

									int nSync = parse_SYNC( strCurContents );

									// nStartTime is -1 until the first SYNC, so nothing is emitted
									// then.
									if ( nStartTime > -1 )
									{
										int nEndTime = nSync;

										// keep only the class selected by the language count
										if ((nLangType == 1 && nCC == 0) || 
												(nLangType == 2 && nCC == 1)) {
											// A blank cue, such as one holding only &nbsp;, ends
											// the previous cue without adding a new one.
											if( strCmt != null && strCmt.isEmpty() == false && strCmt.trim().isEmpty() == false)
											{
												// Milliseconds become seconds, with a minimum of 0.2
												// s: starts of 1000 and 1100 give 0.1, which is
												// raised to 0.2.
												float duration = (nEndTime - nStartTime)/1000.0f;
												if ( duration < 0.2 ) duration = 0.2f; 
												String title = new String(strCmt);

												SubtitleElement element = new SubtitleElement(nStartTime/1000.0f, duration, title);
												m_subtitles.add(element);
											}

										}
									}

									// This SYNC becomes the start of the pending cue and its text
									// starts empty.
									nStartTime = nSync;

									strCmt = "";

									nState = TAG_COMMENT;

								}
								break;
								case TAG_P:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);
									// The <P> class picks the language, and any text gathered
									// earlier in this piece is discarded.
									nCC = parse_P ( strCurContents, subLanguage );
								
									
									strCmt = "";
									strCurContents = "";
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_BR_OPEN:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{
										// <br> becomes a real line break in the cue text.
										strCurContents = "\n";
										strCmt += strCurContents;
										strCurContents = "";
									}


									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

									continue;
								}
								case TAG_BR_CLOSE:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);
									
									{
										// </br> appends a backslash followed by 'n' as two literal
										// characters, not a line break.
										strCurContents  = "\\n";
										strCmt += strCurContents ;
										strCurContents = "";
									}
									
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_B_OPEN:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{
										// Bold and italic tags are kept as override codes in the
										// text ("\b1"/"\b0", "\i1"/"\i0") rather than removed.
										strCurContents = "\\b1";
										strCmt += strCurContents;
										strCurContents = "";
									}

									nCurPos = nTempPos + 1;
									
									nState = TAG_COMMENT;

								}
								break;
								case TAG_B_CLOSE:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{
										strCurContents = "\\b0";
										strCmt += strCurContents;
										strCurContents = "";
									}
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;
									
								}
								break;
								case TAG_I_OPEN:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{
										strCurContents = "\\i1";
										strCmt += strCurContents;
										strCurContents = "";
									}

									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_I_CLOSE:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{										
										strCurContents = "\\i0";
										strCmt += strCurContents;
										strCurContents = "";
									}
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_FONT_OPEN:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{										
										// The font tag is replaced by a colour override built from
										// its color attribute.
										strCurContents = parse_FONT( strCurContents );
										strCmt += strCurContents;
										strCurContents = "";
									}
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_FONT_CLOSE:
								{
									nTempPos =  scCompare.indexOf(">", nCurPos);

									if( nTempPos == -1)
									{
										bContinue = false;
										break;
									}									
									strCurContents =  strCurStr.substring( nCurPos, nTempPos + 1);

									{										
										// A closing font tag appends a fixed override setting the
										// colour back to FFFFFF.
										strCurContents = "\\1c&HFFFFFF&";
										strCmt += strCurContents;
										strCurContents = "";
									}
									nCurPos = nTempPos + 1;

									nState = TAG_COMMENT;

								}
								break;
								case TAG_COMMENT:
								{
									// Each test below looks only at the tag at nCurPos, and the
									// first tag name in this list that matches there sets the
									// next state. "<br" is tested before
									// "<b" so that a line break is not taken as bold.
									nTempPos =  scCompare.indexOf("<", nCurPos);
									if( nTempPos != -1 )
									{
										// Text between the previous tag and this '<' joins the
										// cue.
										if( nTempPos > nCurPos )
										{
											strCurContents =  strCurStr.substring( nCurPos, nTempPos );
											strCmt += strCurContents;
										}
										nCurPos = nTempPos;

										nTempPos =  scCompare.startsWith("<sync", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_SYNC;
											break;
										}										
										
										nTempPos =  scCompare.startsWith("<p", nCurPos) ? nCurPos : -1;
										if(  nTempPos != -1 )
										{
											nCurPos = nTempPos ;
											nState = TAG_P;
											break;
										}

										nTempPos =  scCompare.startsWith("<br", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_BR_OPEN;
											break;
										}

										nTempPos =  scCompare.startsWith("</br", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_BR_CLOSE;
											break;
										}

										
										nTempPos =  scCompare.startsWith("<b", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_B_OPEN;
											break;
										}

										nTempPos =  scCompare.startsWith("</b", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_B_CLOSE;
											break;
										}

										nTempPos =  scCompare.startsWith("<i", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_I_OPEN;
											break;
										}

										nTempPos =  scCompare.startsWith("</i", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_I_CLOSE;
											break;
										}


										nTempPos =  scCompare.startsWith("<font", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_FONT_OPEN;
											break;
										}

										nTempPos =  scCompare.startsWith("</font", nCurPos) ? nCurPos : -1;
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos;
											nState = TAG_FONT_CLOSE;
											break;
										}

										// An unrecognised tag is skipped through its '>' and adds
										// nothing to the text.
										nTempPos =  strCurStr.indexOf(">", nCurPos);
										if( nTempPos != -1 )
										{
											nCurPos = nTempPos+1;
										}


										nState = TAG_COMMENT;

										break;

									}else{
										strCurContents =  strCurStr.substring( nCurPos, strCurStr.length() -1 );
										strCmt += strCurContents;		
										nCurPos = strCurStr.length() -1 ;
										bContinue = false;
										break;
									}
								}
								}


							}while( bContinue );
						}catch( Exception e )
						{
							// A failure skips the rest of this piece only. nStartTime, nCC and
							// strCmt carry into the next piece.
							e.printStackTrace();
						}
					}

					
				}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the index of the <P> tag's class in the style list, for example 1 for class=ENCC
	 * with the list [KRCC, ENCC]. Quotes are kept, so a quoted value never matches. A missing
	 * class, a missing '>' or an unknown name gives 0.
	 */
	private int parse_P( String str, ArrayList <String> subArray)
	{

		String res = "";
		int startIndex = 0;
		int endIndex = 0;
		int subLang = 0;

		startIndex = str.toLowerCase().indexOf("class=", 0);

		if( startIndex != -1 )
		{
			endIndex = str.indexOf(">", startIndex);

			if( endIndex != -1 )
			{
				res = str.substring( startIndex + 6, endIndex );
				res = res.trim();
			}


		}else
		{
			res  = "noClass";
		}


		for( int idx = 0; idx < subArray.size(); idx++  )
		{
			String curLang = subArray.get( idx );
			if( res.equals( curLang ) == true )
			{
				subLang = idx;
				break;
			}					
		}

		return subLang;		

	}

	/**
	 * Turns a colour into an override with the byte order reversed. "#FF8000" gives
	 * "{\1c&H0080FF&}". The listed names are replaced case-sensitively by their hex value, so
	 * "Red" gives "FF0000" and then "{\1c&H0000FF&}". Blank input is returned unchanged, and any
	 * other result that is not six characters long gives the white override.
	 */
	private String parse_COLOR( String str)
	{
		String res      = "";
		String color    = "";

		if( str == null || str.trim().length() == 0 )
			return str;


		color = new String(str);

		if( str.startsWith("#") == true && str.length() == 7 )
		{				
			res = "{\\1c&H" + str.substring(5,7) + str.substring(3,5) + str.substring(1,3) + "&}";
		}else
		{
			color = color.replaceAll("Aqua","00FFFF");
			color = color.replaceAll("Aqua","00FFFF");
			color = color.replaceAll("Aqua","00FFFF");
			color = color.replaceAll("Black","000000");    
			color = color.replaceAll("Blue","0000FF");
			color = color.replaceAll("Fuchsia","FF00FF");
			color = color.replaceAll("Gray","808080");
			color = color.replaceAll("Green","008000");
			color = color.replaceAll("Lime","00FF00");
			color = color.replaceAll("Navy","000080");
			color = color.replaceAll("Olive","808000");
			color = color.replaceAll("Purple","800080");
			color = color.replaceAll("Red","FF0000");
			color = color.replaceAll("Silver","C0C0C0");
			color = color.replaceAll("Teal","008080");
			color = color.replaceAll("White","FFFFFF");
			color = color.replaceAll("Yellow","FFFF00");



			if( color.length() == 6 )
				res = "{\\1c&H" + color.substring(4,6) + color.substring(2,4) + color.substring(0,2) + "&}";
			else
			{
				res =  "{\\1c&HFFFFFF&}";
			}

		}
		return res;		

	}

	/**
	 * Extracts the color attribute up to the tag's '>', removes double quotes and converts it with
	 * parse_COLOR. When color= has no closing '>', the empty value passes through parse_COLOR
	 * unchanged. A tag with no color attribute gets a fixed white override.
	 */
	private String parse_FONT( String str)
	{	
		String res   = "";
		int startIndex = 0;
		int endIndex = 0;

		startIndex = str.toLowerCase().indexOf("color=", 0);

		if( startIndex != -1 )
		{
			endIndex = str.indexOf(">", startIndex);

			if( endIndex != -1 )
			{
				res = str.substring( startIndex + 6, endIndex ).replace("\"", "").trim();
			}

			res =  parse_COLOR( res );

		}else
		{
			res  = "\\1c&HFFFFFF&}"; // WHITE

		}

		return res;
	}

	/**
	 * Finds the Format line after [Events] and uses it to locate the Start, End and Text columns
	 * by name, ignoring case. It then splits each following line on commas. Times such as
	 * 0:01:02.50 become 2.5 + 1×60 + 0×3600 = 62.5 seconds.
	 */
	private void loadSubTitlesFromSSAFile(String ssa) {

		try {
			int nCurPos = 0;
			int nTempPos = 0;

			int idxStart = -1;
			int idxEnd = -1;
			int idxText = -1;

			Boolean bTextAtEnd = false;

			nTempPos = ssa.indexOf("[Events]", nCurPos);
			if (nTempPos != -1) {

				nCurPos = nTempPos + "[Events]".length() + 1;

				nTempPos = ssa.indexOf("Format:", nCurPos);
				if (nTempPos != -1) {

					nCurPos = nTempPos + "Format:".length() + 1;

					nTempPos = ssa.indexOf("\n", nCurPos);
					if (nTempPos != -1) {

						String strFormat = ssa.substring(nCurPos, nTempPos);
						if (strFormat != null && strFormat.length() > 0) {

							strFormat = strFormat.replaceAll(" ", "");
							// Spaces and CR are removed so column names compare exactly, for
							// example " Start" becomes "start".
							strFormat = strFormat.replaceAll("\r","");
							
							String[] tags = strFormat.split(",");
							for (int i = 0; i < tags.length; i++) {
								String tag = tags[i];

								String string = tag.toLowerCase();
								if (string.equals("start")) {
									idxStart = i;
								}
								if (string.equals("end")) {
									idxEnd = i;
								}
								if (string.equals("text")) {
									idxText = i;
								}
							}

							// When Text is the last column, the fields after it are joined back
							// with commas, because the dialogue text may itself contain commas.
							if (idxText == tags.length - 1) {
								bTextAtEnd = true;
							} else {
								bTextAtEnd = false;
							}

							nCurPos = nTempPos + "\n".length() + 1;
						}

						// Without all three columns, no cue is read.
						if (idxStart >= 0 && idxEnd >= 0 && idxText >= 0) {

							nTempPos = ssa.indexOf("Dialogue:", nCurPos);
							if (nTempPos != -1) {

								Boolean bScanned = true;
								while (bScanned) {

									try {

										nTempPos = ssa.indexOf("\n", nCurPos);
										if (nTempPos != -1) {
											String line = ssa.substring(nCurPos,
													nTempPos);

											String[] items = line.split(",");
											// Lines with too few fields are skipped instead of
											// throwing on a missing index.
											if (items.length > idxStart
													&& items.length > idxEnd
													&& items.length > idxText) {
												String strStart = items[idxStart];
												String strEnd = items[idxEnd];
												String strText = items[idxText];

												if (bTextAtEnd) {
													for (int k = idxText + 1; k < items.length; k++) {
														strText += ",";
														strText += items[k];
													}
												}

												float fStartTime = 0;
												{

													String[] times = strStart
															.split(":");
													int nCount = times.length;

													// Only the first comma of the seconds field is
													// turned into a dot before parsing.
													String strTimesPart = times[nCount - 1]
															.replaceFirst(",",
																	".");
													fStartTime += Float
															.parseFloat(strTimesPart);

													for (int j = nCount - 2; j >= 0; j--) {
														fStartTime += Float
																.parseFloat(times[j]) * Math
																.pow(60,
																		nCount - 1
																				- j);
													}

												}

												float fEndTime = 0;
												{
													String[] times = strEnd
															.split(":");
													int nCount = times.length;

													String strTimesPart = times[nCount - 1]
															.replaceFirst(",",
																	".");
													fEndTime += Float
															.parseFloat(strTimesPart);

													for (int j = nCount - 2; j >= 0; j--) {
														fEndTime += Float
																.parseFloat(times[j]) * Math
																.pow(60,
																		nCount - 1
																				- j);
													}

												}

												// The \n and \N escapes become real line breaks and
												// stray CR characters are dropped before style tags
												// are removed.
												strText = strText.replace("\\n",
														"\n");
												strText = strText.replace("\\N",
														"\n");
												strText = strText.replace("\r",
														"");
												strText = removeStyleTagFromString(
														strText);

												SubtitleElement element;
												element = new SubtitleElement(
														fStartTime,
														fEndTime - fStartTime,
														strText);

												
												m_subtitles.add(element);
											}
										} else {
											// The scan stops at the first line with no newline
											// after it.
											bScanned = false;
											return;
										}

										nCurPos = nTempPos + "\n".length() + 1;

										// Reading stops once no "Dialogue:" occurs after the
										// current position.
										nTempPos = ssa.indexOf("Dialogue:",
												nCurPos);
										if (nTempPos == -1) {
											bScanned = false;
											return;
										}

									} catch (Exception ex) {
										// A line that fails to parse is logged and skipped, and
										// scanning resumes after it.
										ex.printStackTrace();
										nCurPos = nTempPos + "\n".length() + 1;
									}
								}
							}

						}
					}

				}
			}

			
		} catch (java.lang.NumberFormatException ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Decodes the file with either a detected charset (nCharsetSel 0) or a chosen one, and returns
	 * "" on any failure.
	 */
	public String readFromFile(File file, int nCharsetSel) throws IOException {
	    InputStream in = new FileInputStream(file);
	    String s;
	    Reader reader = null;
	    try {
	    	String charset = "UTF-8";
	    	if ( nCharsetSel == 0 ) 
	    	{
	    		int BUFFER_SIZE = 4096;
			    byte[] buf = new byte[BUFFER_SIZE];
			    String fileName = file.getAbsolutePath();
			    // Detection reads through a second stream, so the stream in stays at the start for
			    // decoding.
			    FileInputStream fis = new FileInputStream(fileName);
			    UniversalDetector detector = new UniversalDetector(null);
			
			    int nread;
			    // Feeds 4 KB chunks until the detector reports it is sure or the file ends. UTF-8
			    // remains the charset when nothing is detected.
			    while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
			        detector.handleData(buf, 0, nread);
			    }
			    fis.close();
			    detector.dataEnd();
	
			    String encoding = detector.getDetectedCharset();
			    if (encoding != null) {
			    	Log.i("SubtitleManager", "Detected encoding = " + encoding);
			        charset = encoding;
			    } else {
			    	Log.i("SubtitleManager", "No encoding detected.");
			    }
	
			    detector.reset();
	    	}
	    	else
	    	{
	    		charset = SubtitleSettingUtilities.arrEcodingNames[nCharsetSel];
	    	}
	    	
		    Charset realencoding = Charset.forName(charset);
		    
		    reader = new InputStreamReader(in, realencoding);
		    StringBuilder builder = new StringBuilder();
		    char[] buffer = new char[1024];
		    int readCount;
		    // Reading stops before a chunk that would push the text past 1,024,000 characters, so
		    // longer files are cut short.
		    while ((readCount = reader.read(buffer)) >= 0 && builder.length() + readCount <= 1024 * 1000) {
		      builder.append(buffer, 0, readCount);
		    }
		    s = builder.toString();
	    }
	    catch (Exception ex) {
	    	return "";
	    }
	    finally {
	    	// The decoding stream is closed on success and on failure.
	    	in.close();
	    }
	
	    return s;
	}

	/**
	 * Returns the cue showing at time, or null when no cue covers it. A pts above 0 overrides
	 * m_fPts for frame-based cues, so frame 250 at 25 fps is compared as 10 seconds.
	 */
	public SubtitleElement subTitleForTime(int time, float pts) {
		
		SubtitleElement item = null;

		try {
			float duration = 0;

			m_fLastDuration = 0;
			double myPts = m_fPts;
			if (pts > 0) {
				myPts = pts;
			}

			int startIndex = 0;
			// Time moving forward resumes at the cached index; time earlier than the last cue
			// change rescans from the first cue.
			if (m_iCurrentTime <= time) {
				startIndex = m_iCurrentIndex;
			} else {
				startIndex = 0;
			}

			for (int i = startIndex; i < m_subtitles.size(); i++) {

				SubtitleElement element = m_subtitles.get(i);

				float startTime = element.m_fStartTime;
				duration = element.m_fDuration;

				if (m_iDurationType == kDurationTypeFrame) {
					startTime = (float) (startTime / myPts);
					duration = (float) (duration / myPts);
				}

				if (duration < 0) {
					duration = 0;
				}

				// A cue matches when time lies within its span, end inclusive; negative durations
				// were clamped to 0 just above.
				if (startTime <= time && (startTime + duration) >= time) {

					if ( i < m_subtitles.size() - 1 ) {
						SubtitleElement elementNext = m_subtitles.get(i + 1);
						float nextStartTime = elementNext.m_fStartTime;
						if (m_iDurationType == kDurationTypeFrame) {
							nextStartTime = (float) (nextStartTime / myPts);
						}
						// When the next cue has already started and its start is closer to time,
						// the current cue is skipped so the later cue wins. With A at 10–20, B at
						// 15–25 and time 16, B is closer (1 versus 6), so B is returned.
						if ( nextStartTime <= time && Math.abs( nextStartTime - time )	< Math.abs( startTime - time ) ) {
							continue;
						}
					}					
					
					String title = element.m_sTitle;
					// The cache moves only when the text changes, so consecutive cues with
					// identical text keep the first one's index, and m_fLastDuration stays 0.
					if (!title.equals(m_strLastTitle)) {
						m_iCurrentIndex = i;
						m_strLastTitle = title;
						m_fLastDuration = duration;
						m_iCurrentTime = time;
					}
					item = element;
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}

	/**
	 * Duration of the cue found by the latest lookup when its text was new, and 0 after a miss or
	 * a repeat.
	 */
	public float lastestDuration() {
		return m_fLastDuration;
	}

	/**
	 * Uses a default duration of 2 seconds.
	 */
	public void addElement(String text, float fTime) {
		addElement(text, fTime, 2.0f);
	}

	public void addElement(String text, float fTime, float fDuration) {

		SubtitleElement element;
		element = new SubtitleElement(fTime, fDuration, text);

		addElement(element);
	}

	/**
	 * Appends without sorting; cues earlier than the cached index are reached only after a
	 * backward time jump.
	 */
	public void addElement(SubtitleElement element) {

		m_subtitles.add(element);
	}

	/**
	 * Empties the cues and resets the lookup cache so the next lookup scans from index 0. The
	 * frame rate and duration type are kept.
	 */
	public void clear() {
		m_subtitles.clear();

		m_strLastTitle = null;

		m_iCurrentIndex = 0;

		m_fLastDuration = 0;

		m_iCurrentTime = 0;		
	}

}
