/*
 * Callback contract for request completion; NoteListFrame passes 0 for success and 1 for failure
 * to OnNoteFinishRequest.
 */
package com.ixtenia.android.school.detail;

public interface OnFinishRequestListen {
	
	public void OnCommentFinishRequest(int statusCode,int code);
	
	public void OnNoteFinishRequest(int result);
	
	public void OnCommentFinishHead(int statusCode,int code,int add ,CommentListFrame.CommentBean comment);
}
