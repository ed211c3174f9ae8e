/*
 * Holds three strings for one language option: a display name, the language of that name, and an
 * ISO3 language value. Each string is stored and returned unchanged by its own setter and getter,
 * with no checks or defaults. An unset field therefore reads as null.
 */
package com.zendatia.BUZZPlayer.settings;

public class MediaPlaybackModeLanguageItem {
	
	String strDisplayName;
	String strDisplayNameLanguage;
	String strISO3Language;
	
	public void setStringStrDisplayName(String strdisplayName) {
		strDisplayName = strdisplayName;
	}
	public String getStringStrDisplayName() {
		return strDisplayName;
	}
	
	public void setStringStrDisplayNameLanguage(String strdisplayNameLanguage) {
		strDisplayNameLanguage = strdisplayNameLanguage;
	}
	
	public String getStringStrDisplayNameLanguage() {
		return strDisplayNameLanguage;
	}
	
	
	public void setStringStrISO3Language(String strIso3Language) {
		strISO3Language = strIso3Language;
	}
	
	public String getStringStrISO3Language() {
		return strISO3Language;
	}
}
