/*
 * Extends the mother's home-page data with a task count and a list of father tasks, exposed
 * through getters only.
 */
package com.ixtenia.android.father.bean;

import com.ixtenia.android.home.bean.IndexInfo;
import java.util.List;

/**
 * 爸爸首页：妈妈首页的内容加上爸爸任务。
 */
public class FatherIndexInfo extends IndexInfo {
	/**
	 * Held separately from babatask_list, so it is not derived from that list's size.
	 */
	private int babacount;
	private List<FatherTaskList> babatask_list;

	public int getBabacount() {
		return babacount;
	}
	public List<FatherTaskList> getBabatask_list() {
		return babatask_list;
	}

	/**
	 * Has the same four fields as ArticleTaskList: title, description, article title and page URL.
	 */
	public static class FatherTaskList {
		private String title;
		private String description;
		private String article_title;
		private String html_url;

		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		public String getArticle_title() {
			return article_title;
		}
		public String getHtml_url() {
			return html_url;
		}
	}
}
