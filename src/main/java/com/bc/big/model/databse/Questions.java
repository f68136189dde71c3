/*
 * Plain holder for one question. Each of its fields is read and written through its own getter and
 * setter, with no checks or conversions, so null or raw JSON text passes through unchanged.
 */
package com.bc.big.model.databse;

/**
 * One exercise question of an episode. Rubric, body, options and answers hold JSON as the
 * episode's data gives them; FIBActivity parses them. attempted, userResponse and correct are not
 * columns of the questions table: QuestionsDao fills them from the user's stored response.
 */
public class Questions {

	/**
	 * Matches the qid key of the userresponse table, where one answer is kept per question.
	 */
	private String id;
	private String episodeId;
	private String questionType;
	private String questionRubric;
	private String questionBody;
	private String optionLayout;
	private String responseType;
	private String options;
	private String answers;
	private String modelParagraph;
	private String questionLayout;
	/**
	 * Defaults to false, so a question given no stored response reads as not attempted.
	 */
	private boolean attempted;
	/**
	 * Null until a stored response is copied in.
	 */
	private String userResponse;
	/**
	 * Defaults to false, like attempted.
	 */
	private boolean correct;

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

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionRubric() {
		return questionRubric;
	}

	public void setQuestionRubric(String questionRubric) {
		this.questionRubric = questionRubric;
	}

	public String getQuestionBody() {
		return questionBody;
	}

	public void setQuestionBody(String questionBody) {
		this.questionBody = questionBody;
	}

	public String getOptionLayout() {
		return optionLayout;
	}

	public void setOptionLayout(String optionLayout) {
		this.optionLayout = optionLayout;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getModelParagraph() {
		return modelParagraph;
	}

	public void setModelParagraph(String modelParagraph) {
		this.modelParagraph = modelParagraph;
	}

	public String getQuestionLayout() {
		return questionLayout;
	}

	public void setQuestionLayout(String questionLayout) {
		this.questionLayout = questionLayout;
	}

	public boolean isAttempted() {
		return attempted;
	}

	/**
	 * Setting false here leaves the stored answer in place; UserResponseDao.resetQuestion deletes
	 * that row.
	 */
	public void setAttempted(boolean attempted) {
		this.attempted = attempted;
	}

	public String getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}

	/**
	 * False both for a wrong answer and for an unanswered question, so check isAttempted first to
	 * tell them apart.
	 */
	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
