/*
 * Fetches the note strings for a class and picks which list adapter callers should show.
 * getNoteList posts the id and session to "/v5/teacher/notes" on the shared httpInteractive,
 * parses the JSON reply with Gson, and swaps currentAdapter: NAdapter when notes came back,
 * nadapter otherwise. Each response then calls the listener's OnNoteFinishRequest with 0 for a
 * success path or 1 for an error path, so callers should read getCurrentAdapter after that
 * callback. isInit makes the error paths fall back to nadapter only on the very first response;
 * later errors keep whatever adapter was already chosen.
 */
package com.ixtenia.android.school.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.BaseFrame;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class NoteListFrame extends BaseFrame {

	OnFinishRequestListen listener;
	int class_id = 0;
	/**
	 * Last parsed note list, kept between requests so a later reply with a null body can tell
	 * whether notes were already loaded
	 */
	ArrayList<String> notelists;

	private NAdapter adapter;
	private NolistAdapter nadapter;
	private BaseAdapter currentAdapter;
	/**
	 * True until the first response of any kind arrives
	 */
	private boolean isInit = true;

	public NoteListFrame(Context cn) {
		super(cn);
	}

	/**
	 * Creates both adapters and starts on NAdapter, which reports 0 items until setList is called
	 */
	public NoteListFrame(Context cn, int cid) {
		super(cn);
		isInit = true;
		context = cn;
		class_id = cid;
		adapter = new NAdapter();
		nadapter = new NolistAdapter(context, 0);
		currentAdapter = adapter;
	}

	public void setOnRequestFinish(OnFinishRequestListen listener) {
		this.listener = listener;
	}

	public BaseAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	/**
	 * Count of whichever adapter is current, e.g. 0 before the first reply since NAdapter has no
	 * list yet
	 */
	public int getCurrentCount() {
		return currentAdapter.getCount();
	}

	public void getNoteList() {
		this.getNoteList(class_id);
	}

	/**
	 * The id applies to this request only and class_id is left unchanged; the result listener on
	 * httpInteractive is replaced on every call
	 */
	public void getNoteList(int id) {
		RequestParams params = this.httpInteractive.getRequestParams();
		params.put("id", id);
		params.put("__session", getSession());
		this.httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (isInit)
					isInit = false;
				if (data != null) {
					try {
						Log.v("devlog", "笔记列表的返回数据：" + data);
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						// A non-zero code leaves currentAdapter as it was, yet the listener below
						// is still told 0
						if (return_code == 0) {
							JsonArray result = object.get("data").getAsJsonArray();
							// Gson builds an ArrayList for a List type, which the cast relies on
							notelists = (ArrayList<String>) gson.fromJson(result, new TypeToken<List<String>>() {
							}.getType());

							// An empty array such as [] gives size 0 and selects nadapter
							if (notelists != null && notelists.size() > 0) {
								adapter.setList(notelists);
								currentAdapter = adapter;
							}else{
								currentAdapter = nadapter;
							}
						}

						// If parsing above throws, the catch skips this call and the listener
						// hears nothing for this request
						if (listener != null) {
							listener.OnNoteFinishRequest(0);
						}
					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}
				}else{
					// A null body falls back to nadapter only when no earlier request loaded notes
					if(notelists == null || notelists.size() <= 0){
						currentAdapter = nadapter;
					}
					if (listener != null) {
						listener.OnNoteFinishRequest(0);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (isInit) {
					isInit = false;
					currentAdapter = nadapter;
				}
				if (listener != null) {
					listener.OnNoteFinishRequest(1);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (isInit) {
					currentAdapter = nadapter;
					isInit = false;
				}
				if (listener != null) {
					listener.OnNoteFinishRequest(1);
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (isInit) {
					currentAdapter = nadapter;
					isInit = false;
				}
				if (listener != null) {
					listener.OnNoteFinishRequest(1);
				}
			}
		});

		this.httpInteractive.post("/v5/teacher/notes", params);
	}
	
	@Override
	public int getContentViewID() {
		// Reports no content layout; this frame's output is the adapter it exposes
		return NO_LAYOUT;
	}

	/**
	 * One row per note string, reusing row views through a Holder stored in the view tag;
	 * popupWindow is shared by all rows so only one copy popup stays open
	 */
	class NAdapter extends BaseAdapter {
		ArrayList<String> itemlist;
		Holder holder;
		PopupWindow popupWindow;

		@Override
		public int getCount() {
			// Zero rows until setList gives it a list
			return itemlist == null ? 0 : itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setList(ArrayList<String> list) {
			this.itemlist = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(NoteListFrame.this.context).inflate(R.layout.classroom_note_item, null);
				holder.note_content = (TextView) convertView.findViewById(R.id.note_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Final so the long-click and copy listeners below capture this row's text
			final String noteString = itemlist.get(position);
			holder.note_content.setText(noteString);
			holder.note_content.setLongClickable(true);
			// Long press shows a popup offering to copy the note text
			holder.note_content.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					View rootv = LayoutInflater.from(NoteListFrame.this.context).inflate(R.layout.copy_pop, null);
					TextView text_copy = (TextView) rootv.findViewById(R.id.text_copy);
					text_copy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
							// Puts the note on the system clipboard as plain text under the label
							// "comment"
							String ct = noteString;
							ClipboardManager copy = (ClipboardManager) NoteListFrame.this.context.getSystemService(NoteListFrame.this.context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("comment", ct);
							copy.setPrimaryClip(clip);
						}
					});

					// Closes any popup opened from an earlier long press before replacing it
					if (popupWindow != null) {
						popupWindow.dismiss();
					}

					popupWindow = new PopupWindow(rootv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setFocusable(true);
					// Together with the background drawable set next, lets a touch outside the
					// popup dismiss it
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					popupWindow.showAsDropDown(v);
					// Consumes the long press so no normal click follows it
					return true;
				}
			});
			return convertView;
		}

		class Holder {
			TextView note_content;
		}
	}

}
