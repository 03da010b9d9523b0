/*
 * Stores cached HTTP responses and consultation records in one xUtils SQLite database named
 * ilove.db, reached through a single handle opened in the private constructor. Response caches are
 * keyed by the triple of url, user_id and tag. saveDataByUrl updates the row that matches this
 * triple instead of adding a second one. Consultation records are insert-once: a row with the same
 * id is left as it is. The list queries return null, not an empty list, when nothing matches.
 */
package com.ixtenia.android.http;

import android.content.Context;
import android.os.Environment;

import com.ixtenia.android.beans.CacheInfo;
import com.ixtenia.android.beans.ExpertsConsultBean;
import com.ixtenia.android.beans.XiaoaiConsultBean;
import com.ixtenia.android.utils.CrashHandler;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class DatabaseUtils {

	Context context;

	/**
	 * Database handle opened once in the constructor and shared by every query and write below.
	 */
	DbUtils db;

	private static DatabaseUtils databaseUtils;

	private DatabaseUtils(Context con) {
		context = con;
		// When external storage is mounted, the database lives in an ilove folder at its root,
		// which is created if it is missing. Otherwise a null directory is passed to
		// DbUtils.create. Both branches open schema version 4.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ilove");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			db = DbUtils.create(context, appDir + "/", "ilove.db", 4, null);
		} else {
			db = DbUtils.create(context, null, "ilove.db", 4, null);
		}
	}

	public static DatabaseUtils getInstance(Context context) {
		return databaseUtils == null ? new DatabaseUtils(context) : databaseUtils;
	}

	/**
	 * Upsert for one cached response; a null info is ignored.
	 */
	public void saveDataByUrl(CacheInfo info) throws DbException {
		if (info != null) {
			String url = info.getUrl();
			String userid = info.getUser_id();
			String tag = info.getTag();
			// Creating the table first lets the first save on a fresh database run its lookup.
			db.createTableIfNotExist(CacheInfo.class);
			CacheInfo temp = db.findFirst(Selector.from(CacheInfo.class).where("url", "=", url).and("user_id", "=", userid)
					.and("tag", "=", tag));
			// With no row for this url, user and tag, a fresh bean makes saveOrUpdate insert.
			// Otherwise the found row is overwritten in place. Only the content, the session and
			// the three key fields are written.
			if (temp == null){
				temp = new CacheInfo();
			}
			temp.setContent_string(info.getContent_string());
			temp.setSession(info.getSession());
			temp.setUrl(url);
			temp.setTag(tag);
			temp.setUser_id(userid);
			db.saveOrUpdate(temp);
		}
	}

	/**
	 * Returns the row for exactly this url, user and tag, or null when none was saved.
	 */
	public CacheInfo getDataByUrl(String userId, String url, String tag) throws DbException {
			CacheInfo temp = db.findFirst(Selector.from(CacheInfo.class).where("url", "=", url)
					.and("user_id", "=", userId).and("tag", "=", tag));
			return temp;
	}
	
	/**
	 * 插入专家咨询记录
	 */
	public void insertExpertConsultRecords(ExpertsConsultBean consultBean){
		// Insert-once by id: if a row whose consult_id equals consultBean.getId() exists, nothing
		// is written, so later changes to that record are not stored. Database errors are logged
		// and swallowed.
		if (consultBean!=null) {
			int consultId  =consultBean.getId();
			try {
				db.createTableIfNotExist(ExpertsConsultBean.class);
				ExpertsConsultBean temp = db.findFirst(Selector.from(ExpertsConsultBean.class)
						.where("consult_id", "=", consultId));
				if (temp == null){
					temp=new ExpertsConsultBean();
					temp.setAvatar(consultBean.getAvatar());
					temp.setBigimg(consultBean.getBigimg());
					temp.setContent(consultBean.getContent());
					temp.setCreate_time(consultBean.getCreate_time());
					temp.setExperts_id(consultBean.getExperts_id());
					temp.setId(consultBean.getId());
					temp.setIs_anonymity(consultBean.getIs_anonymity());
					temp.setIs_expert(consultBean.getIs_expert());
					temp.setSmallimg(consultBean.getSmallimg());
					temp.setUid(consultBean.getUid());
					temp.setConsultation_id(consultBean.getConsultation_id());
					db.saveOrUpdate(temp);
				}
			} catch (DbException e) {
				e.printStackTrace();
				CrashHandler .trackLog(e);
			}

		}
	}
	/**
	 * 查询全部咨询纪录
	 */
	public List<ExpertsConsultBean> queryAllConsultRecords() {
		List<ExpertsConsultBean> temp = null;
		try {
			// orderBy with false sorts ascending, lowest consult_id first; an empty result becomes
			// null below.
			temp = db.findAll(Selector.from(ExpertsConsultBean.class).orderBy("consult_id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (temp != null && temp.size() > 0) {
			return temp;
		} else
			return null;
	}

	/**
	 * 获取专家咨询纪录
	 */
	public List<ExpertsConsultBean> queryConsultRecords(int uid,int expertId,int consultId) {
		List<ExpertsConsultBean> temp = null;
		try {
			// The opening message is this user's row to this expert with consult_id equal to
			// consultId. The replies are all rows whose consultation_id points back to it. For
			// consultId 42, the row with consult_id 42 comes first, followed by its replies in
			// ascending consult_id order.
			ExpertsConsultBean conversationFirst = db.findFirst(Selector.from(ExpertsConsultBean.class).
					where("uid","=",uid).and("experts_id","=",expertId).and("consult_id", "=", consultId));
			temp = db.findAll(Selector.from(ExpertsConsultBean.class).
					where("consultation_id","=",consultId).orderBy("consult_id", false));
			if (conversationFirst!=null){
				temp.add(0,conversationFirst);
			}
		} catch (DbException e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);

		}
		if (temp != null && temp.size() > 0) {
			return temp;
		} else
			return null;
	}

	/**
	 * 插入孝爱咨询记录
	 */
	public void insertXiaoaiConsultRecords(XiaoaiConsultBean consultBean){
		if (consultBean!=null) {
			// Same insert-once rule as the expert records, keyed by the string indicator_id.
			String indicator_id  =consultBean.getId();
			try {
				db.createTableIfNotExist(XiaoaiConsultBean.class);
				XiaoaiConsultBean temp = db.findFirst(Selector.from(XiaoaiConsultBean.class)
						.where("indicator_id", "=", indicator_id));
				if (temp == null){
					temp=new XiaoaiConsultBean();
					temp.setId(consultBean.getId());
					temp.setBigwidth(consultBean.getBigwidth());
					temp.setType(consultBean.getType());
					temp.setBigheight(consultBean.getBigheight());
					temp.setBigimg(consultBean.getBigimg());
					temp.setSmallwidth(consultBean.getSmallwidth());
					temp.setSmallheight(consultBean.getSmallheight());
					temp.setSmallimg(consultBean.getSmallimg());
					temp.setContent(consultBean.getContent());
					temp.setTime(consultBean.getTime());
					temp.setAvatar(consultBean.getAvatar());
					db.saveOrUpdate(temp);
				}
			} catch (DbException e) {
				e.printStackTrace();
				CrashHandler .trackLog(e);
			}

		}
	}
	/**
	 * 查询全部孝爱的咨询纪录
	 */
	public List<XiaoaiConsultBean> queryAllXiaoaiRecords() {
		List<XiaoaiConsultBean> temp = null;
		try {
			// Ascending by time; null when there are no rows or the query throws.
			temp = db.findAll(Selector.from(XiaoaiConsultBean.class).orderBy("time", false));
		} catch (DbException e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
		}
		if (temp != null && temp.size() > 0) {
			return temp;
		} else
			return null;
	}

	/**
	 * 获取孝爱记录
	 */
	public XiaoaiConsultBean queryXiaoaiRecord(String indicatorId) {
		// Null when no row has this indicator_id or when the query throws.
		XiaoaiConsultBean temp = null;
		try {
			temp = db.findFirst(Selector.from(XiaoaiConsultBean.class).
					where("indicator_id","=",indicatorId));
		} catch (DbException e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
		}
		return temp;
	}

	/**
	 * Deletes the rows matching info's url, user_id and tag; info must not be null.
	 */
	public void deleteData(CacheInfo info) throws DbException {
		String url = info.getUrl();
		String useid = info.getUser_id();
		String tag = info.getTag();
		db.delete(Selector.from(CacheInfo.class).where("url", "=", url).and("user_id", "=", useid)
				.and("tag", "=", tag));
	}

	/**
	 * Removes every cached response of this user, across all urls and tags.
	 */
	public void deleteDataAll(String useid) throws DbException {
		db.deleteAll(db.findAll(Selector.from(CacheInfo.class).where("user_id", "=", useid)));
	}

}
