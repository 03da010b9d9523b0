/*
 * Holds one quiz question, its answer options as a String array and the correct value. It is
 * Serializable with a fixed serialVersionUID of 1.
 */
package com.ixtenia.android.beans;

import java.io.Serializable;

public class QuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String correct;
	private String question;
	private String[] answer;

	public String getCorrect() {
		return correct;
	}

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public String[] getAnswer() {
		return answer;
	}

	public void setAnswer(String[] answer) {
		this.answer = answer;
	}
	
	public String getQuestion(){
		return question;
	}
	
	public void setQuestion(String question){
		this.question = question;
	}
	
	/**
	 * Counts the options, treating a null array as 0 options.
	 */
	public int getAnswerSize(){
		return answer != null ? answer.length : 0;
	}
	
	/**
	 * Adds ";" after each option. For example, {"A","B"} gives "A;B;". A null array gives an empty
	 * string, and a null item appends "null".
	 */
	private String answerStr(){
		StringBuilder sb = new StringBuilder();
		if(answer != null){
			for(String item : answer){
				sb.append(item);
				sb.append(";");
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "question:{"+question+"},\n answer:{"+answerStr()+"},\n correct:{"+correct+"}";
	}
	
	

}
