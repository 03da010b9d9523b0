/*
 * Loads one class's comments from the "/v5/teacher/comments" endpoint page by page. Each page is
 * appended to commentlist, and extents_flag is kept as a parallel list that holds one
 * expanded/collapsed flag per comment. currentAdapter switches between an empty-state
 * NolistAdapter and CAdapter depending on whether any comments are held, and each outcome is
 * reported through OnFinishRequestListen. getCommentListHead fetches only the newest comment, so a
 * caller can refresh after a delete. CAdapter renders rows, truncates long comments behind an
 * expand toggle, and opens a CommentDialog on tap. Both lists are indexed by the same row
 * position, so every change must touch both.
 */
package com.ixtenia.android.school.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.BaseFrame;
import com.ixtenia.android.school.GroundWebActivity;
import com.ixtenia.android.school.emoji.EmojiConversionUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentListFrame extends BaseFrame
{
	/**
	 * Id of the class whose comments are requested; getCommentList() sends it as the "id"
	 * parameter.
	 */
	int class_id = 0;  public int ListHight=0;
	/**
	 * True until the first response of getCommentList arrives; if that first response is a
	 * failure, the empty-state adapter is selected.
	 */
	private boolean isInit =true;
	/**
	 * Next 1-based page to request; it advances after each non-empty page and goes back to 1 on
	 * clearList or on an empty head response with no comments held.
	 */
	public int page_number = 1;
	/**
	 * commentlist and extents_flag must keep the same length and order; every add, remove and
	 * clear here changes both.
	 */
	ArrayList<CommentBean> commentlist = new ArrayList<CommentBean>();
	ArrayList<Boolean> extents_flag = new ArrayList<Boolean>();//数据收缩还是闭合的标志
	NolistAdapter nadapter;
	CAdapter cadapter;
	OnFinishRequestListen listener;
	private BaseAdapter currentAdapter;
	DisplayImageOptions m_options;

	public CommentListFrame(Context cn)
	{
		super(cn);
	}

	/**
	 * Builds both adapters and the avatar image options; cid becomes class_id for all later
	 * requests.
	 */
	public CommentListFrame(Context cn, int cid)
	{
		super(cn);
		nadapter = new NolistAdapter(context, NolistAdapter.COMMENT);
		isInit = true;
		context = cn;
		class_id = cid;
		cadapter = new CAdapter();
		initLoaderMother();
	}

	public void setOnRequestFinish(OnFinishRequestListen listener)
	{
		this.listener = listener;
	}

	public BaseAdapter getCurrentAdapter()
	{
		return currentAdapter;
	}

	/**
	 * currentAdapter stays null until a response, a failure or addToList sets it, so call this
	 * only after one of those.
	 */
	public int getCurrentCount()
	{
		return currentAdapter.getCount();
	}

	public void initLoaderMother()
	{
		// Loading, empty-URI and failed avatars all show the same default drawable, and loaded
		// images are cached on disk and in memory.
		m_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_mother)
						 .showImageForEmptyUri(R.drawable.default_mother)
						 .showImageOnFail(R.drawable.default_mother)
						 .cacheOnDisk(true)
						 .cacheInMemory(true)
						 .build();
	}

	public void getCommentList()
	{
		getCommentList(class_id);
	}

	
	
	
	/**
	 * 拉取最新的或者是第一条
	 * @param type
	 */
	public void getCommentListHead(final int type)
	{
		// Asks for page 1 with size 1, so the list holds at most the first comment the server
		// returns, plus the "number" value.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("id", class_id);
		params.put("p", 1);
		params.put("size", 1);

		params.put("__session", getSession());

		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data)
			{
				if (data != null)
				{
					Log.v("comment_debug", "评论列表的返回数据：" + data);
					try
					{
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						if (return_code == 0)
						{
							JsonArray resultlist = object.get("data")
									.getAsJsonObject().get("list")
									.getAsJsonArray();
							int number = object.get("data").getAsJsonObject()
									.get("number").getAsInt();
							ArrayList<CommentBean> lst = gson
									.fromJson(
											resultlist,
											new TypeToken<List<CommentBean>>() {
											}.getType());
							// type is echoed as the first argument of OnCommentFinishHead; only 0
							// and 1 trigger a call, and the comment is reported without being
							// added to commentlist.
							if (lst != null && lst.size() > 0)
							{
								
								if(type==0)
								{
									listener.OnCommentFinishHead(0, 0,number,lst.get(0));
								}
								if(type==1)
								{
									listener.OnCommentFinishHead(1, 0,number,lst.get(0));
								}
								
							}
							else
							{
								// On an empty result, the empty-state adapter and page 1 are set
								// only when nothing is held locally.
								if (commentlist.size() <= 0)
								{
									currentAdapter = nadapter;									
									
									page_number = 1;
								}
								if (listener != null)
								{
									listener.OnCommentFinishRequest(number, 0);
								}
							}
						}
					}
					catch (Exception e)
					{
						// Parse failures, such as a missing "data" key, are logged, and no
						// listener is called.
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int status, int code)
			{

			}

			@Override
			public void onCodeError(int status, int code)
			{

			}

			@Override
			public void onNetWorkError(int status, int code, String data)
			{

			}
		});
		httpInteractive.post("/v5/teacher/comments", params);

	}
	
	
	/**
	 * Posts page page_number for the given id. The second argument of OnCommentFinishRequest is 0
	 * when the server answered and 1 for failure callbacks; the first is the server's number, or
	 * -1 on error.
	 */
	public void getCommentList(int id)
	{
		RequestParams params = httpInteractive.getRequestParams();
		params.put("id", id);
		params.put("p", page_number);

		params.put("__session", getSession());

		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data)
			{
				// The first success only clears isInit; the adapter is chosen below from the list
				// contents, not from this flag.
				if(isInit)
				{
					
					isInit=false;
				}
				if (data != null)
				{
					try
					{
						Log.v("comment_debug", "评论列表的返回数据：" + data);
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						if (return_code == 0)
						{
							JsonArray resultlist = object.get("data")
									.getAsJsonObject().get("list")
									.getAsJsonArray();
							int number = object.get("data").getAsJsonObject().get("number").getAsInt();
							ArrayList<CommentBean> lst = gson
									.fromJson(
											resultlist,
											new TypeToken<List<CommentBean>>() {
											}.getType());
							if (lst != null && lst.size() > 0)
							{
								commentlist.addAll(lst);
								 // One collapsed flag per new comment keeps the two lists aligned:
								 // 10 held plus a page of 5 leaves both at 15.
								 ArrayList<Boolean> flag_list = new ArrayList<Boolean>(); 
								 for(int i=0;i<lst.size();i++) 
								 { flag_list.add(i, false); }
								 extents_flag.addAll(flag_list);
								 
								 // The page advances only when items arrived, so an empty page is
								 // asked for again on the next call.
								 page_number++;
							}

							// The choice depends on the whole held list, so a trailing empty page
							// still keeps cadapter when earlier pages exist.
							if (commentlist.size() <= 0)
							{
								currentAdapter = nadapter;
								if (listener != null)
								{
									listener.OnCommentFinishRequest(number, 0);
								}
							}
							else
							{
								currentAdapter = cadapter;
								// cadapter receives this same list object, so later edits to
								// commentlist appear on its next notifyDataSetChanged.
								cadapter.setList(commentlist);
								if (listener != null)
								{
									listener.OnCommentFinishRequest(number, 0);
								}
							}
						}
						else
						{
							// A non-zero "code" is reported as -1 with 0, and the list is left
							// unchanged.
							if (listener != null)
							{
								listener.OnCommentFinishRequest(-1, 0);
							}
						}
					}
					catch (Exception e)
					{
						CrashHandler.trackLog(e);
					}
				}
				else
				{
					// A null body is handled like an error, but the empty-state adapter is shown
					// only when nothing is held.
					if (commentlist.size() <= 0)
					{
						currentAdapter = nadapter;
					}
					if (listener != null)
					{
						listener.OnCommentFinishRequest(-1, 0);
					}
				}
			}

			@Override
			public void onFailure(int status, int code)
			{
				// Only a failure before any response switches to the empty-state adapter; later
				// failures keep the rows already shown.
				if(isInit)
				{
					isInit=false;
					currentAdapter = nadapter;
				}
				if (listener != null)
				{
					listener.OnCommentFinishRequest(-1, 1);
				}
			}

			@Override
			public void onCodeError(int status, int code)
			{
				if(isInit)
				{
					isInit=false;
					currentAdapter = nadapter;
				}
				if (listener != null)
				{
					listener.OnCommentFinishRequest(-1, 1);
				}
			}

			@Override
			public void onNetWorkError(int status, int code, String data)
			{
				if(isInit)
				{
					isInit=false;
					currentAdapter = nadapter;
				}
				if (listener != null)
				{
					listener.OnCommentFinishRequest(-1, 1);
				}
			}
		});
		httpInteractive.post("/v5/teacher/comments", params);
	}

	@Override
	public int getContentViewID()
	{
		return NO_LAYOUT;
	}

	/**
	 * 从列表中删除指定位置的评论
	 */
	public void removeFromList(int position)
	{
		// Only an empty list is guarded, so position must be in range. Both lists drop the same
		// index, and later rows shift down by one.
		if(commentlist==null||commentlist.size()==0)
		{
			return;
		}
		commentlist.remove(position);
		extents_flag.remove(position);
		
	}

	/**
	 * Adds i to the page and clamps the result at 1: page 3 with setPage(-5) gives -2, which
	 * becomes 1.
	 */
	public void setPage(int i)
	{
		page_number += i;
		if(page_number<1)
		{
			page_number=1;
		}
	}
	/**
	 * 将添加的列表添加到头部
	 */
	public BaseAdapter addToList(CommentBean bean)
	{ 
		// A null bean returns null. Otherwise the bean is inserted at index 0 with a collapsed
		// flag, so every existing row index moves up by one.
		if(bean==null||commentlist==null)
		{
			return null;
		}
			commentlist.add(0, bean);
			extents_flag.add(0,false);
			// The first added comment swaps the empty-state view for cadapter; callers should show
			// the returned adapter.
			if(currentAdapter instanceof NolistAdapter)
			{
				currentAdapter=cadapter;
			}
			cadapter.setList(commentlist);
			return currentAdapter;
		
	}

	/**
	 * Resets paging and both lists but leaves currentAdapter as it was.
	 */
	public void clearList()
	{
		if(commentlist!=null)
		{
			commentlist.clear();
			extents_flag.clear();
			page_number=1;
		}
	}

	/**
	 * Draws the rows of clist and reads and toggles the outer extents_flag by position, so clist
	 * must be the commentlist that the flags shadow.
	 */
	class CAdapter extends BaseAdapter
	{
		ArrayList<CommentBean> clist;

		public void setList(ArrayList<CommentBean> clist)
		{
			this.clist = clist;
		}

		class Holder
		{
			LinearLayout extent_layout;
			RelativeLayout top_info;
			TextView comment_context;
			TextView extent_text;
			ImageView extent_icon;
			TextView user_name;
			TextView date_time;
			CircleImageView user_icon;
			View dot_split;
		}

		/**
		 * One Holder field is reassigned on each getView call; the click listeners below capture
		 * position, not holder.
		 */
		Holder holder;
		String testString = "";
		int MAXLINES=6;
		@Override
		public int getCount()
		{
			// Reports 0 rows until setList has been called.
			return clist != null ? clist.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{

			// New rows are inflated once and their child views cached in a Holder tag; recycled
			// rows only read the tag back.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.classroom_comment_item,null);
				holder.extent_layout = (LinearLayout) convertView
						.findViewById(R.id.extent_layout);
				holder.top_info = (RelativeLayout) convertView
						.findViewById(R.id.top_info);
				holder.comment_context = (TextView) convertView
						.findViewById(R.id.comment_context);
				holder.extent_text = (TextView) convertView
						.findViewById(R.id.extent_text);
				holder.extent_icon = (ImageView) convertView
						.findViewById(R.id.extent_icon);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.date_time = (TextView) convertView
						.findViewById(R.id.date_time);
				holder.user_icon = (CircleImageView) convertView
						.findViewById(R.id.user_icon);
				holder.dot_split=convertView.findViewById(R.id.dot_split);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			final CommentBean item = clist.get(position);
			// Appending "" turns null content into the text "null" instead of throwing.
			testString = item.getContent() + "";
			
			// Hides the divider under the last row only; INVISIBLE keeps its space.
			if(position==clist.size()-1)
			{
				holder.dot_split.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.dot_split.setVisibility(View.VISIBLE);
			}

			final String name = item.getNickname();
			String reply_name = item.getReply_name();
			holder.user_icon.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context,
							GroundWebActivity.class);
				   // Reads clist at click time using the captured position, and starts no activity
				   // when the URL is null.
				   final String target_url =clist.get(position).getPlayground_url();
				   if(target_url!=null)
				   {
					   intent.putExtra("target_url", target_url);
					   context.startActivity(intent);
				   }
					
				}});
			
			
			holder.user_name.setText(name + "");
			String date = item.getCreate_time();
			holder.date_time.setText(date + "");
	          String avart = item.getAvatar();
			
			// An empty or null avatar still calls displayImage with "", so the empty-URI drawable
			// replaces any image left over in a recycled row.
			if(avart!=null&&avart.length()>0)
			{
				ImageLoader.getInstance().displayImage(
						avart, holder.user_icon, m_options);
			}
			else
			{
				ImageLoader.getInstance().displayImage(
						"", holder.user_icon, m_options);
			}
			
			// Text of up to 100 characters is shown in full with the toggle hidden; longer text
			// gets the toggle and is truncated while its flag is false.
			if (testString.length() <= 100)
			{
				holder.extent_text.setVisibility(View.INVISIBLE);
				holder.extent_icon.setVisibility(View.INVISIBLE);
				setContentText(holder.comment_context, reply_name, testString);

			}
			else
			{

				holder.extent_text.setVisibility(View.VISIBLE);
				holder.extent_icon.setVisibility(View.VISIBLE);
				if (extents_flag.get(position))
				{
					
					holder.extent_text.setText("收起");
					holder.extent_icon.setImageResource(R.drawable.extend_icon_up);
					setContentText(holder.comment_context, reply_name, testString);
					
				}
				else
				{
					
					holder.extent_text.setText("展开");
					holder.extent_icon.setImageResource(R.drawable.extend_icon_down);
					
					// Keeps the first 99 characters. If the last "[" comes after the last "]", the
					// cut goes back to before that "[", so "... hi [sm" becomes "... hi ..."; with
					// no brackets both indexes are -1 and "..." is just appended.
					String tempstr = testString.substring(0, 99);
					
					// 截断时不要把表情代码切成半截
					int lastEmojiStart = tempstr.lastIndexOf("[");
					int lastEmojiEnd = tempstr.lastIndexOf("]");
					if (lastEmojiEnd < lastEmojiStart)
					{
						tempstr = tempstr.substring(0, lastEmojiStart) + "...";
					}
					else
					{
						tempstr = tempstr + "...";
					}
					setContentText(holder.comment_context, reply_name, tempstr);
				}

			}

			holder.extent_layout
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v)
						{

							// Flips this row's flag and redraws, so getView switches between the
							// full and the truncated text.
							if (!extents_flag.get(position))
							{
								extents_flag.set(position, true);
							}
							else
							{
								extents_flag.set(position, false);
							}

							notifyDataSetChanged();
						}
					});

			// One listener is shared by the comment text and the top info row.
			View.OnClickListener listener = new View.OnClickListener() {
				CommentDialog cdialog;
				@Override
				public void onClick(View v)
				{
					if(v!=null)
					{	
						final CommentBean item = clist.get(position);
						String name = item.getNickname();
						
						// A comment whose nickname matches the current user opens the dialog in
						// mode 1 with a result listener. On success that listener removes the row,
						// refreshes the list, and requests the newest comment with type 1. Other
						// comments open mode 0 with no listener.
						if(name != null && name.equals(utils.getNickname()))
						{
							cdialog = new CommentDialog(context, item,1,class_id);
							cdialog.setPosition(position);
							cdialog.setOnDialogResultListen(new CommentDialog.OnDialogResultListen() {
								
								@Override
								public void OnResult(int pos, int status)
								{
									if(status==HttpInteractive.SECCESS)
									{
										removeFromList(pos);
										cadapter.notifyDataSetChanged();
										getCommentListHead(1);
									}
									
								}
							});
							
						}
						else
						{
							cdialog = new CommentDialog(context, item,0,class_id);
							cdialog.setPosition(position);
						}
						cdialog.show();
					}
					
				}
			};
			holder.comment_context.setOnClickListener(listener);
			holder.top_info.setOnClickListener(listener);
			
			return convertView;

		}

	}

	private void setContentText(TextView textview, String name, String textcontent)
	{
		SpannableString spanStr = EmojiConversionUtil.getInstace()
				.getExpressionString(context, textcontent);
		if (name == null || name.length() == 0)
		{
			textview.setText(spanStr);
		}
		else
		{

			String replyname = "@" + name;
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(replyname);
			int end = style.length();
			style.append(" ");
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#f28292")), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Clearing and then appending keeps the spans of both the prefix and the emoji text.
			textview.setText("");
			textview.append(style);
			textview.append(spanStr);
		}
	}

	/**
	 * Gson fills these fields by name from each item of the response "list" array.
	 */
	public class CommentBean
	{
		String playground_url;//学生课堂url
		
		public String getPlayground_url()
		{
			return playground_url;
		}

		public void setPlayground_url(String playground_url)
		{
			this.playground_url = playground_url;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public String getCreate_time()
		{
			return create_time;
		}

		public void setCreate_time(String create_time)
		{
			this.create_time = create_time;
		}

		public int getReply_member_id()
		{
			return reply_member_id;
		}

		public void setReply_member_id(int reply_member_id)
		{
			this.reply_member_id = reply_member_id;
		}

		public String getReply_name()
		{
			return reply_name;
		}

		public void setReply_name(String reply_name)
		{
			this.reply_name = reply_name;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public void setAvatar(String avatar)
		{
			this.avatar = avatar;
		}

		public String getNickname()
		{
			return nickname;
		}

		public void setNickname(String nickname)
		{
			this.nickname = nickname;
		}

		int id;
		String content;
		String create_time;
		int reply_member_id;
		String reply_name;
		String avatar;
		String nickname;

	}

}
