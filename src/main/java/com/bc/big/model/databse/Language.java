package com.bc.big.model.databse;

/**
 * One row of LanguageDao's table: the key that localized JSON texts are read with, and the text
 * shown for it.
 */
public class Language {

	private int langId;
	/**
	 * Language key, for example "english".
	 */
	private String langParser;
	/**
	 * Display text, for example "English(International)".
	 */
	private String langDisplay;

	public int getLangId() {
		return langId;
	}

	public void setLangId(int langId) {
		this.langId = langId;
	}

	public String getLangParser() {
		return langParser;
	}

	public void setLangParser(String langParser) {
		this.langParser = langParser;
	}

	public String getLangDisplay() {
		return langDisplay;
	}

	public void setLangDisplay(String langDisplay) {
		this.langDisplay = langDisplay;
	}
}
