package com.bc.big.model.databse;

/**
 * The app's one settings row (id 1) in SettingsDao's table.
 */
public class Settings {

	private int id;
	/**
	 * Locale name of the device language: "english", "spanish" or "japanese".
	 */
	private String currentLanguage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}
}
