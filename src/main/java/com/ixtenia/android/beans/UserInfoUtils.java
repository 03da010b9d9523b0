/*
 * Keeps the logged-in user's profile in the private "login_status" SharedPreferences file through
 * one shared instance. get rebinds that instance to the given Context and opens a fresh editor on
 * every call. The setters stage values on that editor, and updateInfos or updateScoreInfo copy a
 * server UserInfo into them and then commit. A few setters commit on their own and the rest wait
 * for commit(), so staged values live only in the current editor. Getters read the committed
 * preferences and fall back to fixed defaults when a key is absent.
 */
package com.ixtenia.android.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoUtils {
	/**
	 * Process-wide instance created lazily by get; it holds whichever Context was passed in last.
	 */
	static UserInfoUtils udata = null;
	Context context;
	SharedPreferences preference;
	SharedPreferences.Editor editor;

	/**
	 * setInit runs on every call, including right after creation, so the editor is replaced each
	 * time. Values put through the old editor and not yet committed are not carried over to the
	 * new one, so fetch the instance once before a run of setters and commit on that same
	 * instance.
	 */
	public static UserInfoUtils get(Context con) {
		if (udata == null) {
			udata = new UserInfoUtils();
			udata.setInit(con);
		}
		udata.setInit(con);
		return udata;
	}

	/**
	 * Binds the given Context and opens a new editor on the same preferences file; getters see
	 * only committed values.
	 */
	private void setInit(Context con) {
		this.context = con;
		// 实例化SharedPreferences对象（第一步）
		this.preference = context.getSharedPreferences("login_status",
				Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象（第二步）
		this.editor = this.preference.edit();
	}

	/**
	 * Empties the whole preferences file, including session and account, and commits it; the
	 * result is commit's success flag.
	 */
	public boolean clearAll(Context context) {
		this.editor.clear();
		return this.commit();
	}

	public boolean commit() {
		return this.editor.commit();
	}

	/**
	 * Copies every detail field into preferences and then commits once. Seconds become
	 * milliseconds, so a birthday of 1700000000 is stored as 1700000000000. Mother status, baby
	 * gender and beautiful arrive as strings and go through Integer.parseInt, and the dates go
	 * through Long.parseLong. A non-numeric value throws NumberFormatException and skips the final
	 * commit, although birthday, weight and nickname were already committed by their own setters.
	 * A null infos or detail does nothing.
	 */
	public void updateInfos(UserInfo infos) {

		if (infos != null) {
			UserInfo.Detail detail = infos.getDetail();
			if (detail != null) {
				this.setUid(detail.getUid());
				this.setClassroom_id(detail.getClassroom_id());
				this.setBaby_Birthday(Long.parseLong(detail.getBirthday() + "") * 1000l);
				this.setWeight(detail.getWeight());
				this.setNickname(detail.getNickname());
				this.setBaby_head(detail.getBaby_head());
				this.setBaby_weight(detail.getBaby_weight());
				this.setBaby_height(detail.getBaby_height());

				this.setBaby_name(detail.getBaby_name());
				this.setF_id(detail.getF_id());
				this.setAvatar(detail.getAvatar());
				this.setIs_mother(detail.getIs_mother());
				this.setIntegral(detail.getIntegral());

				this.setMother_status(Integer.parseInt(detail.getMother_status()));
				this.setBaby_gender(Integer.parseInt(detail.getBaby_gender()));
				this.setHeight(detail.getHeight());
				this.setMather_birthday(Long.parseLong(detail.getMather_birthday()) * 1000);
				this.setDue_date(Long.parseLong(detail.getDue_date()) * 1000);

				this.setBeautiful(Integer.parseInt(detail.getBeautiful()));
				this.setSession(detail.getSession());
				this.storeHospitalName(detail.getHospital());

				this.commit();
			}
		}
	}

	/**
	 * Same copy as the UserInfo overload, done after Gson parses the JSON text; malformed JSON
	 * makes Gson throw before any value is staged.
	 */
	public void updateInfos(String infos) {

		if (infos != null) {

			Gson gson = new Gson();
			UserInfo info = gson.fromJson(infos, UserInfo.class);

			if (info != null) {
				UserInfo.Detail detail = info.getDetail();
				if (detail != null) {
					this.setUid(detail.getUid());
					this.setClassroom_id(detail.getClassroom_id());
					this.setBaby_Birthday(Long.parseLong(detail.getBirthday() + "") * 1000l);
					this.setWeight(detail.getWeight());
					this.setNickname(detail.getNickname());
					this.setBaby_head(detail.getBaby_head());
					this.setBaby_weight(detail.getBaby_weight());
					this.setBaby_height(detail.getBaby_height());

					this.setBaby_name(detail.getBaby_name());
					this.setF_id(detail.getF_id());
					this.setAvatar(detail.getAvatar());
					this.setIs_mother(detail.getIs_mother());
					this.setIntegral(detail.getIntegral());

					this.setMother_status(Integer.parseInt(detail.getMother_status()));
					this.setBaby_gender(Integer.parseInt(detail.getBaby_gender()));
					this.setHeight(detail.getHeight());
					this.setMather_birthday(Long.parseLong(detail.getMather_birthday()) * 1000);
					this.setDue_date(Long.parseLong(detail.getDue_date()) * 1000);
					this.setBeautiful(Integer.parseInt(detail.getBeautiful()));
					this.setSession(detail.getSession());
					this.storeHospitalName(detail.getHospital());

					this.commit();
				}
			}
		}
	}

	/**
	 * Refreshes only nickname, avatar and integral. The nickname commits in its own setter, and
	 * the final commit writes the other two.
	 */
	public void updateScoreInfo(String infos) {

		if (infos != null) {

			Gson gson = new Gson();
			UserInfo info = gson.fromJson(infos, UserInfo.class);

			if (info != null) {
				UserInfo.Detail detail = info.getDetail();
				if (detail != null) {
					this.setNickname(detail.getNickname());
					this.setAvatar(detail.getAvatar());
					this.setIntegral(detail.getIntegral());
					this.commit();
				}
			}
		}
	}

	/******************************* 用户个人数据属性 ************************************/

	public String getUid() {
		// Returns "" rather than null when absent, unlike getSession and getAvatar, which return
		// null.
		return this.preference.getString("UID", "");
	}

	/*
	 * 个人uid
	 */
	public void setUid(String uid) {
		this.editor.putString("UID", uid);
	}

	public int getClassroom_id() {
		return this.preference.getInt("CLASSROOM_ID", 0);
	}

	public void setClassroom_id(int classroom_id) {
		this.editor.putInt("CLASSROOM_ID", classroom_id);
	}

	public Long getBaby_Birthday() {
		// When nothing is stored, the default is one day before now (24*60*60*1000 = 86,400,000
		// ms).
		return this.preference.getLong("BABY_BIRTHDAY", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
	}

	/**
	 * Unlike most setters here, this commits right away, which also writes everything else already
	 * staged on the editor.
	 */
	public void setBaby_Birthday(Long baby_Birthday) {
		this.editor.putLong("BABY_BIRTHDAY", baby_Birthday);
		this.editor.commit();
	}

	public float getWeight() {
		return this.preference.getFloat("USER_WEIGHT", 50.0F);
	}

	public void setWeight(float baby_Weight) {
		Log.e("SPFXX", "set weight-->" + baby_Weight);
		this.editor.putFloat("USER_WEIGHT", baby_Weight);
		// Commits at once and so writes other staged values too; the commit result is only logged.
		boolean setWeight = this.editor.commit();
		Log.e("SPFXX", "set weight-->" + setWeight);
	}

	public String getNickname() {
		return this.preference.getString("NICKNAME", "");
	}

	public void setNickname(String nickname) {
		// Commits immediately, like setBaby_Birthday.
		this.editor.putString("NICKNAME", nickname);
		this.editor.commit();
	}

	public float getBaby_head() {
		return this.preference.getFloat("BABY_HEAD", 12.0F);
	}

	public void setBaby_head(float baby_head) {
		Log.e("SPFXX", "set baby_weight-->" + baby_head);
		this.editor.putFloat("BABY_HEAD", baby_head);
	}

	public float getBaby_weight() {
		return this.preference.getFloat("BABY_WEIGHT", 4.0F);
	}

	public void setBaby_weight(float baby_weight) {
		Log.e("SPFXX", "set baby_weight-->" + baby_weight);
		this.editor.putFloat("BABY_WEIGHT", baby_weight);
	}

	public float getBaby_height() {
		return this.preference.getFloat("BABY_HEIGHT", 35.0F);
	}

	public void setBaby_height(float baby_height) {
		Log.e("SPFXX", "set baby_height-->" + baby_height);
		this.editor.putFloat("BABY_HEIGHT", baby_height);
	}

	public String getBaby_name() {
		String uString = this.preference.getString("BABY_NAME", null);
		return uString;
	}

	public void setBaby_name(String baby_name) {
		this.editor.putString("BABY_NAME", baby_name);
	}

	public String getF_id() {
		return this.preference.getString("F_ID", null);
	}

	public void setF_id(String f_id) {
		this.editor.putString("F_ID", f_id);
	}

	public String getAvatar() {
		String uString = this.preference.getString("USER_AVATAR", null);
		return uString;
	}

	public void setAvatar(String avatar) {
		this.editor.putString("USER_AVATAR", avatar);
	}

	public int getIs_mother() {
		return this.preference.getInt("IS_MOTHER", 1);
	}

	public void setIs_mother(int is_mother) {
		this.editor.putInt("IS_MOTHER", is_mother);
	}

	public String getIntegral() {
		String uString = this.preference.getString("INTERGRAL", null);
		return uString;
	}

	public void setIntegral(String integral) {
		this.editor.putString("INTERGRAL", integral);
	}

	public int getMother_status() {
		// Stored under "TOURIST_STATUS", a key that differs from the method name, so any direct
		// reader must use this key; returns -1 when the key is absent.
		return this.preference.getInt("TOURIST_STATUS", -1);
	}

	public void setMother_status(int mother_status) {
		this.editor.putInt("TOURIST_STATUS", mother_status);
	}

	public int getBaby_gender() {
		return this.preference.getInt("TOURIST_SEX", 1);
	}

	public void setBaby_gender(int baby_gender) {
		this.editor.putInt("TOURIST_SEX", baby_gender);
	}

	public float getHeight() {
		return this.preference.getFloat("TOURIST_HEIGHT", 162.0F);
	}

	public void setHeight(float height) {
		this.editor.putFloat("TOURIST_HEIGHT", height);
	}

	public long getMather_birthday() {
		return this.preference.getLong("TOURIST_BIRTHDAY", System.currentTimeMillis());
	}

	public void setMather_birthday(long mather_birthday) {
		this.editor.putLong("TOURIST_BIRTHDAY", mather_birthday);
	}

	/**
	 * Falls back to the current time both when the key is absent and when the stored value has
	 * nine digits or fewer. For example, 86400000 (8 digits) is replaced by now, while
	 * 1700000000000 is returned as is.
	 */
	public long getDue_date() {
		Long date = this.preference.getLong("TOURIST_DATE", System.currentTimeMillis());
		String dateStr = date + "";
		if (dateStr.length() <= 9) {
			date = System.currentTimeMillis();
		}
		return date;
	}

	public void setDue_date(long due_date) {
		this.editor.putLong("TOURIST_DATE", due_date);
	}

	public int getBeautiful() {
		return this.preference.getInt("BEAUTIFUL", 1);
	}

	public void setBeautiful(int beautiful) {
		this.editor.putInt("BEAUTIFUL", beautiful);
	}

	public String getSession() {
		return this.preference.getString("session", null);
	}

	public void setSession(String session) {
		this.editor.putString("session", session);
	}

	/********************************* 其他用户数据 ***************************************/
	/**
	 * 保存用户账号
	 * 
	 * @param params
	 */
	public void putAcount(String params) {
		// Only staged: a later commit() is needed to persist it, and the same holds for the other
		// puts in this section.
		this.editor.putString("account", params);
	}

	public String getAccount() {
		return this.preference.getString("account", "");
	}

	public void putTempMobile(String params) {
		this.editor.putString("TEMP_MOBILE", params);
	}

	public String getTempMobile() {
		return this.preference.getString("TEMP_MOBILE", null);
	}

	public void storeHospitalName(String hosName) {
		this.editor.putString("hos_name", hosName);
	}

	public String getHospitalName() {
		return this.preference.getString("hos_name", null);
	}

	/**
	 * Takes its own editor from preference.edit() and commits at once, so it does not flush values
	 * staged on the shared editor; the stored string has the form yyyy-MM-dd.
	 */
	public void storeFirstStart() {
		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = format.format(currentDate);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		this.preference.edit().putString("on_start_time", dateString).commit();
	}

	public String getFirstStart() {

		String onStartTime = preference.getString("on_start_time", "");
		if (!TextUtils.isEmpty(onStartTime)) {
			onStartTime = "";
		}
		return onStartTime;
	}
}
