/*
 * Pairs an emoji drawable id with its text code; EmojiConversionUtil fills both and gives the
 * delete key an empty code.
 */
package com.ixtenia.android.school.emoji;

/**
 * 一个表情：id为图片资源，character为文字代码如"[微笑]"(删除键为空)
 */
public class EmojiItem {

	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
