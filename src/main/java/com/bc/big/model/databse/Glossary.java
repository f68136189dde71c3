package com.bc.big.model.databse;

/**
 * One glossary word of an episode. As stored, word, definition and example are JSON objects keyed
 * by language; GlossaryDao.getGlossaryList gives back definition and example already read for the
 * default language, and the word still as JSON.
 */
public class Glossary {

	private String id;
	private String episodeId;
	private String word;
	private String def;
	private String example;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}
}
