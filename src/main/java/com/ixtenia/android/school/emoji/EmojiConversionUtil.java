/*
 * Loads emoji definitions from the assets file once, into a code-to-drawable map and into pages
 * for the emoji panel. The map is then used to render bracketed codes in text as inline images.
 * getExpressionString loads the table itself on first use, while emojiLists stays empty until
 * getFileText has run. The singleton keeps the loaded table for the life of the process.
 */
package com.ixtenia.android.school.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：读取assets/emoji中的表情表(每行"图片名,[代码]")，
 * 把文字中的[代码]换成表情图片，并按页(每页20个加删除键)提供给表情面板
 */
public class EmojiConversionUtil {

	/** 每页表情数，加上删除键正好三行七列 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Created lazily by getInstace and kept from then on.
	 */
	private static EmojiConversionUtil mInstance;

	/** [代码] -> 图片资源 */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	/** 分页后的表情，每页末尾是删除键 */
	public List<List<EmojiItem>> emojiLists = new ArrayList<List<EmojiItem>>();

	public static synchronized EmojiConversionUtil getInstace() {
		if (mInstance == null) {
			mInstance = new EmojiConversionUtil();
		}
		return mInstance;
	}

	/**
	 * 读取表情表，只读一次；同步，在后台线程读取时调用者会等它读完
	 */
	public synchronized void getFileText(Context context) {
		// A non-empty map means an earlier load found at least one emoji; if none were found,
		// every call reads the file again.
		if (!emojiMap.isEmpty()) {
			return;
		}
		List<EmojiItem> emojis = new ArrayList<EmojiItem>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] pair = line.trim().split(",");
				// Lines without a comma are skipped, and parts after a second comma are ignored.
				if (pair.length < 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(pair[0],
						"drawable", context.getPackageName());
				// getIdentifier gives 0 for a name with no drawable, and such lines are left out
				// of both the map and the pages.
				if (resId == 0) {
					continue;
				}
				// A code repeated on a later line takes that line's drawable in the map but
				// appears twice in the panel.
				emojiMap.put(pair[1], resId);
				EmojiItem item = new EmojiItem();
				item.setId(resId);
				item.setCharacter(pair[1]);
				emojis.add(item);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<List<EmojiItem>> pages = new ArrayList<List<EmojiItem>>();
		// 45 emojis give pages of 20, 20 and 5; each page then gets a delete item, so the pages
		// hold 21, 21 and 6 cells.
		for (int i = 0; i < emojis.size(); i += PAGE_SIZE) {
			List<EmojiItem> page = new ArrayList<EmojiItem>(emojis.subList(i,
					Math.min(i + PAGE_SIZE, emojis.size())));
			EmojiItem del = new EmojiItem();
			del.setId(R.drawable.emoji_del);
			// The empty character is what marks this item as the delete key.
			del.setCharacter("");
			page.add(del);
			pages.add(page);
		}
		emojiLists = pages;
	}

	/**
	 * 把文字中的[代码]换成表情图片，表中没有的代码保持原文
	 */
	public SpannableString getExpressionString(Context context, String str) {
		getFileText(context);
		SpannableString spannableString = new SpannableString(str);
		// Matches a bracket pair with at least one non-bracket character inside, so nested
		// brackets never match as one code; codes missing from the map stay plain text.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(imageSpan(context, resId),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 生成一个显示为表情图片的[代码]，插入输入框用
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		// The whole given string becomes one image, so it is expected to be a single code such as
		// one from EmojiItem.getCharacter.
		SpannableString spannable = new SpannableString(spannableString);
		spannable.setSpan(imageSpan(context, imgId), 0,
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private ImageSpan imageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Every emoji is drawn 20dp square, aligned to the bottom of the text line.
		int size = Utils.dip2px(context, 20);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
