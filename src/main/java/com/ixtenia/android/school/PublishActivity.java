/*
 * Lets the user write text with emoji and, when opened to post to the playground, attach up to
 * nine pictures, then sends the post to the server. onCreate reads the intent extras, creates nine
 * cache files, and builds the title bar, input box, emoji pager and picture grid. The confirm
 * button calls publish, which picks a path by visitType. Comments and replies go out as a form
 * post; playground posts first compress the pictures into the cache files and then upload them.
 * The selected pictures live in the static Bimp.tempSelectBitmap list, which the photo activities
 * share, and deleteCache empties it when the page is left.
 */
package com.ixtenia.android.school;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomGridView;
import com.ixtenia.android.customview.CustomPhotoPopDialog;
import com.ixtenia.android.customview.ProgressWheel;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.photo.activity.PhotoAlbumActivity;
import com.ixtenia.android.photo.activity.PhotoGalleryActivity;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.photo.util.ImageItem;
import com.ixtenia.android.school.emoji.EmojiConversionUtil;
import com.ixtenia.android.school.emoji.EmojiGridAdapter;
import com.ixtenia.android.school.emoji.EmojiItem;
import com.ixtenia.android.school.emoji.EmojiViewPagerAdapter;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 发表讨论，回复讨论，发表操场
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * One of the VISIT_FOR_* constants. It sets the input hint, whether the picture grid is shown,
	 * and which publish path runs.
	 */
	private int visitType;
	private CustomGridView add_pic;
	private GridAdapter adapter;
	/**
	 * Request code for the camera intent; onActivityResult only takes a captured photo when the
	 * request code matches this.
	 */
	private static final int TAKE_PICTURE = 0x000001;

	/**
	 * Used for both the album and the gallery screens. onActivityResult does not check it and only
	 * refreshes the grid when resultCode is 2.
	 */
	private static final int PICK_PICTURE = 2;

	private ProgressWheel progress_wheel;
	private EditText content_edit;
	/**
	 * Read from the "id" extra, with -1 as the default, and sent as the "id" parameter of a
	 * comment.
	 */
	private int commentId;
	private Intent fromIntent;
	private String title;
	private TextView title_desc;
	private TextView title_opera;
	private RelativeLayout emoji_layout;
	private ImageView show_emoji;
	private ImageView title_back;
	private String replyName;
	/**
	 * -1 means no reply target; publishComment adds "reply_id" only when this is not -1.
	 */
	private int replyId;
	private ViewPager emojiPager;
	private LinearLayout pagerIndicator;
	/**
	 * Pager pages: a blank placeholder at index 0 and at the last index, with emoji grid k at
	 * index k+1.
	 */
	private ArrayList<View> pageList;
	/**
	 * Index into pageAdapterList, kept equal to the pager position minus one so that it skips the
	 * leading placeholder.
	 */
	private int currentPage;
	private ArrayList<EmojiGridAdapter> pageAdapterList;
	private Context mContext;
	private HttpInteractive mHttpInstance;

	/**
	 * Sent unchanged as the "comment_type" parameter; the default is COMMENT_TYPE_CLASSROOM.
	 */
	public static final int COMMENT_TYPE_CLASSROOM = 1;
	public static final int COMMENT_TYPE_FUNNY_CLASSROOM = 2;
	public static final int COMMENT_TYPE_ACTIVITY = 3;
	public static final int COMMENT_TYPE_GROUND = 4;

	public static final int VISIT_FOR_COMMENT = 1;// 评论讨论
	public static final int VISIT_FOR_REPLY = 2;// 回复讨论
	public static final int VISIT_FOR_GROUND = 3;// 发表操场

	private int commentType;
	private List<List<EmojiItem>> emojis;
	/**
	 * One indicator dot per entry of pageList, in the same order, so pager positions index it
	 * directly.
	 */
	ArrayList<ImageView> pointViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before setContentView; the custom
		// title layout is applied only after that.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.school_publish_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Must run before initViews, which reads title, visitType and replyName, and which uses
		// the cache files created here.
		initVariables();
		initViews();
	}

	private void initVariables() {
		fromIntent = getIntent();
		title = fromIntent.getStringExtra("title");// 标题
		// Falls back to VISIT_FOR_COMMENT when the caller passes no visit type.
		visitType = fromIntent.getIntExtra("visit_type", VISIT_FOR_COMMENT);// 从哪个页面进来
		commentId = fromIntent.getIntExtra("id", -1);
		replyName = fromIntent.getStringExtra("reply_name");
		replyId = fromIntent.getIntExtra("reply_id", -1);
		commentType = fromIntent.getIntExtra("comment_type",
				COMMENT_TYPE_CLASSROOM);
		mHttpInstance = HttpInteractive.getInstance(this);
		// Fills files[0..8]; compresPicture, publishGround and deleteCache all index this array.
		upLoadPic();
	}

	private void initViews() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_desc.setText(title);
		title_opera.setVisibility(View.VISIBLE);
		title_opera.setText("确定");
		title_opera.setOnClickListener(this);
		title_back.setOnClickListener(this);
		progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		add_pic = (CustomGridView) findViewById(R.id.add_pic);
		content_edit = (EditText) findViewById(R.id.content_edit);
		// Only VISIT_FOR_GROUND shows the picture grid; every other type hides it.
		switch (visitType) {
		case VISIT_FOR_COMMENT:
			content_edit.setHint("分享你的心得..");
			add_pic.setVisibility(View.GONE);
			break;
		case VISIT_FOR_REPLY:
			add_pic.setVisibility(View.GONE);
			break;
		case VISIT_FOR_GROUND:
			content_edit.setHint("分享你的心得..");
			add_pic.setVisibility(View.VISIBLE);// 发表操场
			break;
		default:
			add_pic.setVisibility(View.GONE);
			break;
		}
		emoji_layout = (RelativeLayout) findViewById(R.id.emoji_layout);
		emojiPager = (ViewPager) emoji_layout.findViewById(R.id.emoji_container);
		pagerIndicator = (LinearLayout) emoji_layout
				.findViewById(R.id.page_indicator);
		show_emoji = (ImageView) findViewById(R.id.show_emoji);
		// The "@name:" prefix must stay exactly as written here, because publish splits a reply on
		// the same string.
		if (!TextUtils.isEmpty(replyName))
			content_edit.setText("@" + replyName + ":");
		show_emoji.setOnClickListener(this);
		// Order matters: initCursor sizes the dots from the filled pageList, and the page listener
		// reads pointViews.
		initEmojiPager();
		initCursor();
		initEmojiPagerListener();
		content_edit.setOnTouchListener(this);// 点击输入框触发的事件（隐藏表情面板）
		initCustomGridView();
		content_edit.requestFocus();
	}

	private void initCustomGridView() {
		mContext = this;
		add_pic.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() starts the background loop that moves Bimp.max up to the list size, posting
		// grid refreshes as it goes.
		adapter = new GridAdapter(this);
		adapter.update();
		add_pic.setAdapter(adapter);
		add_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell whose index equals the number of selected images is the trailing "add"
				// tile; any other index is an existing picture.
				if (position == com.ixtenia.android.photo.util.Bimp.tempSelectBitmap
						.size()) {
					CustomPhotoPopDialog customPhotoPopDialog = new CustomPhotoPopDialog(
							mContext);
					customPhotoPopDialog
							.setOnDailogListener(new CustomPhotoPopDialog.OnDailogListener() {
								@Override
								public void OnDailogListen(int code, View view) {
									switch (code) {
									// Code 0 opens the camera after a permission check; code 1
									// opens the album.
									case 0:
										boolean hasPermission = Utils
												.alertPermission(
														PublishActivity.this, 1);
										if (hasPermission)
											takePhoto();
										break;
									case 1:
										Intent intent2 = new Intent(
												PublishActivity.this,
												PhotoAlbumActivity.class);
										PublishActivity.this
												.startActivityForResult(
														intent2, PICK_PICTURE);
										break;
									default:
										break;
									}
								}
							});
					customPhotoPopDialog.show();
				} else {
					// Tapping an existing picture opens the gallery at that index; PICK_PICTURE is
					// reused as the request code.
					Intent intent = new Intent(PublishActivity.this,
							PhotoGalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, PICK_PICTURE);
				}
			}
		});
	}
	
	/**
	 * 初始化emoji表情库
	 */
	private void initEmojiPager() {
		pageList = new ArrayList<View>();
		// The leading placeholder lets the user swipe left past the first emoji page, where the
		// listener bounces them back.
		View leftEmptyPage = new View(this);// 占位符的View
		leftEmptyPage.setBackgroundColor(Color.TRANSPARENT);
		pageList.add(leftEmptyPage);
		 // getFileText loads the emoji data into emojiLists, so it has to run before emojiLists is
		 // read on the next line.
		 EmojiConversionUtil.getInstace().getFileText(getApplication());
		 emojis = EmojiConversionUtil.getInstace().emojiLists;
		 pageAdapterList =  new ArrayList<EmojiGridAdapter>();
		 for (int i = 0; i < emojis.size(); i++) {
		 GridView view = new GridView(this);
		 EmojiGridAdapter gridAdapter = new EmojiGridAdapter(this, emojis.get(i));
		 view.setAdapter(gridAdapter);
		 pageAdapterList.add(gridAdapter);
		 // Every grid shares the activity's onItemClick, which uses currentPage to find the
		 // adapter that owns the tapped item.
		 view.setOnItemClickListener(this);
		 view.setNumColumns(7);
		 view.setBackgroundColor(Color.TRANSPARENT);
		 view.setHorizontalSpacing(1);
		 view.setVerticalSpacing(1);
		 view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		 view.setCacheColorHint(0);
		 view.setPadding(5, Utils.dip2px(this, 15), 5, 0);
		 view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.MATCH_PARENT,
				 RelativeLayout.LayoutParams.MATCH_PARENT);
		 view.setLayoutParams(gridParam);
		 view.setGravity(Gravity.CENTER);
		 pageList.add(view);
		 }
		 
		View rightEmptyPage = new View(this);// 占位符的View
		rightEmptyPage.setBackgroundColor(Color.TRANSPARENT);
		pageList.add(rightEmptyPage);
		emojiPager.setAdapter(new EmojiViewPagerAdapter(pageList));
		// Starts on index 1, the first real emoji page, not the placeholder.
		emojiPager.setCurrentItem(1);
	}

	/**
	 * 初始化表情底部游标
	 */
	private void initCursor() {
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.emoji_cursor_default);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			pagerIndicator.addView(imageView, layoutParams);
			// The dots for the two placeholder pages are hidden, so only real pages show an
			// indicator.
			if (i == 0 || i == pageList.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView
						.setBackgroundResource(R.drawable.emoji_cursor_selected);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * Marks dot i as selected and every other dot from index 1 up as default. The dot at index 0
	 * is never touched, which is harmless because it is hidden.
	 */
	public void drawCursorPoint(int i) {
		for (int j = 1; j < pointViews.size(); j++) {
			if (i == j) {
				pointViews.get(j).setBackgroundResource(
						R.drawable.emoji_cursor_selected);
			} else {
				pointViews.get(j).setBackgroundResource(
						R.drawable.emoji_cursor_default);
			}
		}
	}

	private void initEmojiPagerListener() {
		currentPage = 0;
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the pager position to an adapter index; for example, pager page 1 maps to
				// emoji grid 0.
				currentPage = position - 1;
				drawCursorPoint(position);
				// When a placeholder page is reached, the pager jumps back one step and re-marks
				// the neighbouring real dot. For example, with 3 emoji grids pageList holds 5
				// pages, and swiping to page 4 sends the pager back to page 3.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						emojiPager.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(
								R.drawable.emoji_cursor_selected);
					} else {
						emojiPager.setCurrentItem(position - 1);
						pointViews.get(position - 1)
								.setBackgroundResource(
										R.drawable.emoji_cursor_selected);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			// The raw text is passed on, including any "@name:" prefix; publish strips it for
			// replies.
			String content = content_edit.getText().toString();
			publish(content, visitType);
			break;
		case R.id.show_emoji:
			content_edit.requestFocus();
			// The button is disabled while the toggle runs, to block a second tap during the
			// switch.
			show_emoji.setEnabled(false);
			showEmojiOrKeyBoard();
			show_emoji.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * True while the emoji panel is meant to be showing. showEmoji flips it at once, but
	 * showKeyBoard flips it only after its 300 ms delay.
	 */
	private boolean isShowingEmoji = false;;

	/**
	 * 显示emoji表情或者软键盘
	 */
	private void showEmojiOrKeyBoard() {
		if (isShowingEmoji) {// 显示表情
			showKeyBoard();
		} else {
			showEmoji();
		}
	}

	/**
	 * 展示输入法
	 */
	private void showKeyBoard() {
		show_emoji.setImageResource(R.drawable.publish_emoji);
		emoji_layout.setVisibility(View.GONE);
		// The keyboard opens 300 ms after the panel hides, so the two do not overlap. The flag is
		// flipped inside the runnable, when the keyboard is actually shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showSoftKeyBoard();
				isShowingEmoji = !isShowingEmoji;
			}
		}, 300);
	}

	/**
	 * 展示表情的键盘
	 */
	private void showEmoji() {
		show_emoji.setImageResource(R.drawable.publish_keyboard);
		// The keyboard is hidden first and the panel appears 300 ms later, mirroring showKeyBoard.
		hideSoftKeyBoard();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				emoji_layout.setVisibility(View.VISIBLE);
			}
		}, 300);
		isShowingEmoji = !isShowingEmoji;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View localView = getCurrentFocus();

		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (inputManager != null && localView != null) {
			IBinder binder = localView.getWindowToken();
			inputManager.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.showSoftInput(content_edit, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// currentPage picks the adapter of the visible grid, so position is read against the right
		// page's items.
		EmojiItem emoji = (EmojiItem) pageAdapterList.get(currentPage)
				.getItem(position);
		int selection = content_edit.getSelectionStart();
		Editable editable = content_edit.getEditableText();
		String originText = content_edit.getText().toString();
		// The delete key removes a whole bracketed emoji token when the character before the
		// cursor is ']'. For example, with "hi[smile]" and the cursor at 9, the last '[' is at 2
		// and delete(2, 9) leaves "hi". Otherwise it removes one character.
		if (emoji.getId() == R.drawable.emoji_del && selection > 0) {// 删除
			String text2 = originText.substring(selection - 1, selection);
			if ("]".equals(text2)) {
				int start = originText.substring(0, selection).lastIndexOf("[");
				if (start >= 0) {
					int end = selection;
					content_edit.getText().delete(start, end);
					return;
				}
			}
			content_edit.getText().delete(selection - 1, selection);
		}
		// Only items that carry a character are inserted. They go in at the cursor position
		// captured before any deletion.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = EmojiConversionUtil.getInstace().addFace(this, emoji.getId(), emoji.getCharacter());
			editable.insert(selection, spannableString);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tapping the input while the emoji panel is up switches back to the keyboard. Returning
		// false lets the EditText still handle the touch, for example to place the cursor.
		if (isShowingEmoji && event.getAction() == MotionEvent.ACTION_UP) {// 显示表情
			showKeyBoard();
		}
		return false;
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String
	 * @return String
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Nine upload cache files; files[i] receives the compressed copy of selected image i.
	 */
	private File[] files = new File[9];
	/**
	 * The camera writes its full-size image to this file, which onActivityResult then reads.
	 */
	File tempfile = new File(Utils.image_path + "temp.jpeg");

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The file and its parent directory are created up front so the camera app has a path to
		// write to.
		if (!tempfile.exists()) {
			if (!tempfile.getParentFile().exists()) {
				tempfile.getParentFile().mkdirs();
			}
			try {
				tempfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机
		Uri uri = Uri.fromFile(tempfile);
		// EXTRA_OUTPUT makes the camera store the full image at tempfile instead of returning a
		// thumbnail.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo is only added while fewer than nine images are selected and the camera reported
		// success.
		if (requestCode == TAKE_PICTURE
				&& Bimp.tempSelectBitmap.size() < 9
				&& resultCode == RESULT_OK) {
			// The current time in milliseconds names the saved copy, stored as FileUtils.SDPATH +
			// name + ".JPEG".
			String fileName = String.valueOf(System.currentTimeMillis());
			if (tempfile == null) {
				return;
			}
			// The EXIF rotation is read from the original file and applied, so the stored bitmap
			// is upright.
			int degree = Bimp.readPictureDegree(tempfile.getAbsolutePath());
			Bitmap bm = BitmpUtil.getimage2(tempfile.getAbsolutePath(), tempfile);
			if (bm != null) {
				Bitmap newbitmap = Bimp.rotaingImageView(degree, bm);
				FileUtils.saveBitmap(newbitmap, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(newbitmap);
				takePhoto.setSelected(false);
				takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".JPEG");
				Bimp.tempSelectBitmap.add(takePhoto);
				adapter.notifyDataSetChanged();
			}
		}
		// The photo screens signal a change with resultCode 2, whatever the request code; the grid
		// just redraws from the shared list.
		if (resultCode == 2) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * One extra cell for the add tile, capped at nine. For example, 3 images give 4 cells, and
		 * 9 images give 9 cells with no add tile.
		 */
		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell just past the last image shows the add icon.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter during onCreate on the UI thread, so the refreshes posted from
		 * the loading thread run there.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread raises Bimp.max by one per pass until it equals the list size,
		 * posting a refresh each pass and once more at the end. For example, with max 0 and 2
		 * images, it sends three messages.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid when returning from the camera or photo screens.
		if (null != adapter)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 点击返回按钮执行的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the cached files and the shared selection before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteCache();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除缓存
	 */
	private void deleteCache() {
		// Deletes the nine upload files and the camera file, empties the shared selection list,
		// and resets Bimp.max, so the next visit starts with no pictures. It runs on back and
		// again in onDestroy; the second pass finds the files already gone.
		for (int i = 0; i < 9; i++) {
			if (files[i].exists()) {
				files[i].delete();
			}
		}
		if (tempfile.exists()) {
			tempfile.delete();
		}
		if (Bimp.tempSelectBitmap != null)
			Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}
	
	@Override
	protected void onDestroy() {
		deleteCache();
		super.onDestroy();
	}

	/**
	 * 创建上传图片用的缓存文件
	 */
	private void upLoadPic() {
		// Creates nine empty files named 0.jpg to 8.jpg under Utils.image_path. A failure is
		// printed and the loop goes on to the next index.
		for (int i = 0; i < 9; i++) {
			try {
				files[i] = new File(Utils.image_path + i + ".jpg");
				File parent = files[i].getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				files[i].createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 发布文章或评论
	 * 
	 * @param content
	 * @param visitType
	 */
	private void publish(String content, int visitType) {
		switch (visitType) {
		case VISIT_FOR_COMMENT:
			publishComment(content);
			break;
		case VISIT_FOR_REPLY:
			// Pattern.quote makes the name match literally. For "@Tom:ok" the split gives ["",
			// "ok"] and "ok" is sent. If the text is only the prefix, or has no prefix, the array
			// has one element and the empty-reply toast is shown.
			String[] array = content.split(Pattern.quote("@" + replyName + ":"));
			if(array.length <=1){
				Toast.makeText(this, "回复内容不能为空。", 300).show();
			}else{
			    publishComment(array[1]);
			}
			break;
		case VISIT_FOR_GROUND:
			publishGround(content);
			break;
		default:
			break;
		}
	}

	/***
	 * 发布评论
	 * 
	 * @param content
	 *            评论内容
	 */
	private void publishComment(String content) {
		// The session is added before the content check; nothing is posted when the content is
		// empty.
		RequestParams params = mHttpInstance.getRequestParams();
		UserInfoUtils userInfoUtils = UserInfoUtils.get(this);
		String session = userInfoUtils.getSession();
		params.put("__session", session);
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, "评论内容不能为空", 300).show();
		}else{
		params.put("id", commentId);
		params.put("comment_type", commentType);
		params.put("content", content);
		if (replyId != -1)
			params.put("reply_id", replyId);
		// The listener is set on the shared HTTP instance just before the post, and every callback
		// stops the spinner.
		mHttpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int headcode, String data) {
				progress_wheel.stopSpinning();
				if (data != null) {
					try {
						int returnCode = HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
						String message;
						// Only code 0 closes the page with RESULT_OK; codes 1 to 4 show a message
						// and keep the text for another try.
						switch (returnCode) {
						case 0:
							message = "发布成功.";
							Toast.makeText(PublishActivity.this, message,
									Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
							break;
						case 1:
							message = "发布失败.";
							Toast.makeText(PublishActivity.this, message,
									Toast.LENGTH_LONG).show();
							break;
						case 2:
							message = "ID不存在.";
							Toast.makeText(PublishActivity.this, message,
									Toast.LENGTH_LONG).show();
							break;
						case 3:
							progress_wheel.stopSpinning();
							message = "内容不存在.";
							Toast.makeText(PublishActivity.this, message,
									Toast.LENGTH_LONG).show();
							break;
						case 4:
							progress_wheel.stopSpinning();
							message = "类别不存在.";
							Toast.makeText(PublishActivity.this, message,
									Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}

					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onNetWorkError(int statusCode, int headcode, String data) {
				progress_wheel.stopSpinning();
			}

			@Override
			public void onFailure(int statusCode, int headcode) {
				progress_wheel.stopSpinning();
			}

			@Override
			public void onCodeError(int statusCode, int headcode) {
				progress_wheel.stopSpinning();
			}
		});
		progress_wheel.spin();
		mHttpInstance.post("/v5/teacher/commentadd", params);
		}
	}

	/***
	 * 发布操场
	 * 
	 * @param content
	 *            内容
	 */
	private void publishGround(String content) {
		// A playground post needs either some text or at least one picture.
		if (!TextUtils.isEmpty(content)
				|| com.ixtenia.android.photo.util.Bimp.tempSelectBitmap
						.size() != 0) {
			// Writes compressed copies into files[0..count-1] before the upload map points at
			// them.
			compresPicture();
			HashMap<String, String> imageMap = new HashMap<String, String>();
			int count = com.ixtenia.android.photo.util.Bimp.tempSelectBitmap
					.size();
			for (int i = 0; i < count; i++) {
				// Keys run from upfile1; for example, 2 pictures map upfile1 and upfile2 to
				// files[0] and files[1], and count is "2".
				imageMap.put("upfile" + (i + 1), files[i].getAbsolutePath());
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("__session", getSession());
			param.put("content", content);
			param.put("__session", UserInfoUtils.get(this).getSession());
			param.put("count", String.valueOf(count));
			mHttpInstance
					.setOnHttpResultListener(new OnHttpResultListener() {
						@Override
						public void onSuccess(int statusCode, int headcode,
								String data) {
							progress_wheel.stopSpinning();
							try {
								String message;
								// The outer code must be 1000 before the nested data.code is read:
								// 0 means success, 1 means failure, and anything else means the
								// content was not found.
								if (HttpJsonParser.getJsonObject(data).get("code")
										.getAsInt() == 1000) {
									int resultCode = HttpJsonParser
											.getJsonObject(data).get("data")
											.getAsJsonObject().get("code")
											.getAsInt();
									if (resultCode == 0) {
										message = "发布成功.";
										Toast.makeText(PublishActivity.this, message,
												Toast.LENGTH_LONG)
												.show();
										setResult(RESULT_OK);
										finish();
									} else if (resultCode == 1) {
										message = "发布失败.";
										Toast.makeText(PublishActivity.this, message,
												Toast.LENGTH_LONG)
												.show();
									} else {
										message = "操场内容不存在.";
										Toast.makeText(PublishActivity.this, message,
												Toast.LENGTH_LONG)
												.show();
									}
								}

							} catch (Exception e) {
								CrashHandler.trackLog(e);
								e.printStackTrace();
							}
						}

						@Override
						public void onNetWorkError(int statusCode, int headcode,
								String cachedata) {
							progress_wheel.stopSpinning();
						}

						@Override
						public void onFailure(int statusCode, int headcode) {
							progress_wheel.stopSpinning();
						}

						@Override
						public void onCodeError(int statusCode, int headcode) {
							progress_wheel.stopSpinning();
						}
					});
			progress_wheel.spin();
			// Sends the picture files and the form fields together in one upload request.
			mHttpInstance.goUpfiles(imageMap, param,
					HttpInteractive.serverUrl("https://api.school-app.example/v5/teacher/playground"));

		} else
			Toast.makeText(this, "发布内容不能为空", 300).show();
		}

	/**
	 * 压缩图片
	 */
	private void compresPicture() {
		// Compresses each selected image from its path into the cache file with the same index. An
		// exception for one image is ignored and the loop moves on to the next.
		List<ImageItem> list = com.ixtenia.android.photo.util.Bimp.tempSelectBitmap;
		for (int i = 0; i < list.size(); i++) {
			try {
				BitmpUtil.getimage3(list.get(i).getImagePath(), files[i]);
			} catch (Exception e) {

			}
		}
	}
}
