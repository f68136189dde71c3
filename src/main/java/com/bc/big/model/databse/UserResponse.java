package com.bc.big.model.databse;

/**
 * The stored answer to one question. One response is kept per question; a new answer replaces
 * the old one.
 */
public class UserResponse {

	private String questionId;
	private String episodeId;
	/**
	 * What the user answered; several blanks are joined with FIBActivity's separator.
	 */
	private String responseData;
	/**
	 * 1 when the answer was correct, 0 otherwise.
	 */
	private int isCorrect;

	public UserResponse(String questionId, String episodeId, String responseData, int isCorrect) {
		this.questionId = questionId;
		this.episodeId = episodeId;
		this.responseData = responseData;
		this.isCorrect = isCorrect;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getEpisodeId() {
		return episodeId;
	}

	public String getResponseData() {
		return responseData;
	}

	/**
	 * True only for a response stored as correct (1).
	 */
	public boolean getIsCorrect() {
		return isCorrect == 1;
	}
}
