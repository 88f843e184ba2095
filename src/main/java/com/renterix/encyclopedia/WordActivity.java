/*
 * Shows one case's words as a row of swipeable cards, each with a picture, Chinese and English
 * text and an explanation, and speaks the current card's Chinese and then English sound. onCreate
 * parses the case's index.xml, either from a folder on disk or from the app assets according to
 * isFromFile, and builds the screen only when parsing yields a case. WordInfoAdapter builds every
 * card layout up front and keeps a bounded cache of scaled bitmaps, which onDestroy recycles.
 * Audio goes through one static MediaPlayer. multPlay loads a list of clips, playNext prepares
 * each clip in turn, and onCompletion schedules the next clip on a Timer that hands back to the UI
 * thread.
 */
package com.renterix.encyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.entity.CaseEntity;
import com.renterix.encyclopedia.entity.ItemEntity;
import com.renterix.encyclopedia.entity.ResEntity;
import com.renterix.encyclopedia.entity.SpeciesEntityManager;
import com.renterix.encyclopedia.entity.XmlParser;
import com.renterix.encyclopedia.setting.view.LayoutTool;
import com.cyratix.utils.base.MyImageView;
import com.cyratix.utils.tools.SystemTools;
import com.mxr.Hnv.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own touch listener, so the background, each card and each explanation text
 * pass touches to the gallery. It is also the player's completion listener, which drives the
 * sequence of clips.
 */
public class WordActivity extends Activity implements OnTouchListener,
		OnCompletionListener {

	private ImageButton ib_back = null;
	private ImageButton ib_find = null;

	protected CaseEntity caseEntity;
	protected WordInfoAdapter wordInfoAdapter;
	protected FlingGallery mGallery;
	protected String folderPath;
	protected boolean isFromFile; // a downloaded pack: folderPath is absolute
	/**
	 * Positions and sizes in this block are design units. Each one goes through DeviceSizeConfig
	 * before it is used as a margin or a size.
	 */
	private static final Point const_pic_pos = new Point(40, 32);
	private static final Point const_wordcn_pos = new Point(87, 363);
	private static final Point const_worden_pos = new Point(87, 401);
	/**
	 * Not final: initViews overwrites this size for every card, so after that loop it holds the
	 * value chosen for the last card.
	 */
	private static int const_worden_textsize = 34;
	private static final Point const_sound_pos = new Point(341, 363);
	private static final Point const_expaint_pos = new Point(88, 450);
	private static final Point const_expainttext_pos = new Point(56, 492);
	private static final Point const_find_pos = new Point(5, 764);
	private static final Point const_index_pos = new Point(200, 764);
	private static final Point const_back_pos = new Point(390, 764);

	/**
	 * Static, so every WordActivity instance shares one player. A new card or a new tap resets
	 * whatever is playing, and onStop only stops it.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();// 媒体播放器对象

	/**
	 * Together these three fields describe the current clip sequence. multPlay sets all three,
	 * playNext advances playIndex, and onCompletion compares it with playList.length.
	 */
	private int playInterval = 0;// 多个音频连续播放的间隔
	private int playIndex = -1;// 要播放音频索引
	private String[] playList = null;// 要播放音频列表

	/**
	 * A value of -1 means no item was chosen, and onCreate then closes the activity.
	 */
	protected int itemSelectIndex = -1;

	TextView indexTextView;

	/**
	 * The gallery position whose audio last played automatically. finishSlide uses it to skip
	 * replaying when a swipe lands back on the same card.
	 */
	private int movePrePos = -1;
	private boolean bProhibitMoveFlg = true; // 禁止滑动标记

	private static final String tag = "WordActivity";

	private static final int const_pic_width = 401;
	private static final int const_pic_height = 308;
	private static final int const_wordcn_width = 253;
	private static final int const_wordcn_height = 36;
	private static final int const_worden_width = 253;
	private static final int const_worden_height = 36;
	private static final int const_sound_width = 82;
	private static final int const_sound_height = 68;
	private static final int const_expaint_width = 90;
	private static final int const_expaint_height = 40;
	private static final int const_expaint_textsize = 34;
	private static final int const_expainttext_width = 368;
	private static final int const_expainttext_height = 218;
	private static final int const_wordcn_textsize = 34;
	/**
	 * The explanation text size passes two scaled candidates to Util.min. With both scale rates at
	 * 1, the candidates are about 27 (34·4/5) and about 26 (368·5/70), and the result is cast to
	 * int.
	 */
	private static final int const_expainttext_textsize = (int) Util.min(
			34 * DeviceSizeConfig.instance().heightScaleRate * 4 / 5, 368
					* DeviceSizeConfig.instance().widthScaleRate * 5 / 70);
	private static final int const_expainttext_rows = 5;// 解释的行数
	private static final int const_find_width = 95;
	private static final int const_find_height = 85;
	private static final int const_back_width = 85;
	private static final int const_back_height = 85;

	/**
	 * Design size of the gallery area, scaled with fixWidth and fixHeight in initUi.
	 */
	protected final int CARD_WIDTH = 480;
	protected final int CARD_HEIGHT = 760;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemTools.fullScreen(this);

		// Each failing branch below sets this flag, and a single finish call at the end closes the
		// activity.
		boolean isToFinish = false;
		// 得到上一个Activity穿过来的值：
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// The flag is reset before the extras are read, so a missing bundle leaves swiping
		// enabled.
		bProhibitMoveFlg = false;
		if (bundle != null) {
			bProhibitMoveFlg = bundle.getBoolean("prohibitMoveFlg",false);
			// Bundle.getInt returns 0 when the key is missing, so an absent index opens the first
			// card instead of closing the activity.
			itemSelectIndex = bundle.getInt("itemSelectedIndex");
			folderPath = bundle.getString("resAbsoluteFolderPath");
			// A path starting with the separator means files on disk, and any other path is read
			// as an asset folder. In both cases the path must end with a separator, because
			// "index.xml" is appended to it directly.
			isFromFile = folderPath != null && folderPath.startsWith(File.separator);

			if (itemSelectIndex != -1) {
				caseEntity = SpeciesEntityManager.instance().getCaseEntity(
						folderPath);
				if (caseEntity != null) {
					// Any cached entity for this path is dropped and the XML parsed again, so
					// every open reflects the case's index.xml.
					SpeciesEntityManager.instance().clearEntity();
				}

				// The parsed case is registered under folderPath so SpeciesEntityManager can
				// return it to later lookups.
				try {
					caseEntity = isFromFile ? XmlParser.parseCaseXML(folderPath
							+ "index.xml", folderPath) : XmlParser.parseCaseXMLFromAsset(folderPath
							+ "index.xml", this
							.getApplicationContext(), folderPath);
					SpeciesEntityManager.instance().addCaseEntity(folderPath,
							caseEntity);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A missing or unreadable index.xml leaves caseEntity null, and the card closes.
				if (caseEntity != null) {
					initUi();
					setListeners();
				} else {
					isToFinish = true;
				}
			} else {
				isToFinish = true;
			}
		} else {
			isToFinish = true;
		}

		if (isToFinish)
			finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		LayoutTool.setMediaVoice(this);
		super.onResume();
	}

	/**
	 * wordInfoAdapter stays null when onCreate closed the activity early. Otherwise dispose
	 * recycles the cached scaled bitmaps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wordInfoAdapter != null) {
			wordInfoAdapter.dispose();
		}
	}

	@Override
	protected void onStop() {
		// The player is only stopped here. The next multPlay or playNext call resets it before
		// loading new data.
		super.onStop();
		// 停止播放
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	/**
	 * Builds the full-screen frame: the gallery, the find button, the "n/total" counter and the
	 * back button, each placed by margins inside its own LinearLayout wrapper. mGallery must exist
	 * before setText is called, because setText reads its current position.
	 */
	private void initUi() {
		FrameLayout mainLayout = new FrameLayout(this);
		mainLayout.setBackgroundResource(R.drawable.word_background);
		mainLayout.setOnTouchListener(this);
		setContentView(mainLayout);
		// gallery-start

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(CARD_WIDTH),
				DeviceSizeConfig.instance().fixHeight(CARD_HEIGHT));
		mGallery = new FlingGallery(getApplicationContext(), null);
		mGallery.setIsGalleryCircular(false);
		mGallery.setAnimationDuration(500);
		wordInfoAdapter = new WordInfoAdapter(caseEntity.getItemList());
		// The gallery opens on the card chosen by the previous screen.
		mGallery.setAdapter(wordInfoAdapter, itemSelectIndex);
		mGallery
				.setFinishSlideCallback(new FlingGallery.FinishSlideCallback() {

					@Override
					public void finishSlide(final int curPos) {
						setText();
						// 滑动后播放
						if (mediaPlayer != null && movePrePos != curPos) {
							mediaPlayer.reset();
							playAll();
							movePrePos = curPos;
						}
					}
				});
		mainLayout.addView(mGallery, lp);

		// gallery--end
		// find--start
		ib_find = new ImageButton(this);
		ib_find.setScaleType(ScaleType.FIT_XY);
		ib_find.setBackgroundResource(R.drawable.buttonxml_find);
		LinearLayout.LayoutParams lp_find = new LinearLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(const_find_width),
				DeviceSizeConfig.instance().fixHeight(const_find_height));
		lp_find.leftMargin = DeviceSizeConfig.instance().fixWidth(
				const_find_pos.x);
		lp_find.topMargin = DeviceSizeConfig.instance().fixHeight(
				const_find_pos.y);
		LinearLayout ll_find = new LinearLayout(this);
		ll_find.addView(ib_find, lp_find);
		mainLayout.addView(ll_find);
		// find--end

		// index--start
		LinearLayout.LayoutParams lp_index = new LinearLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(const_find_width),
				DeviceSizeConfig.instance().fixHeight(const_find_height));
		indexTextView = new TextView(this);
		indexTextView.setTextSize(24);
		lp_index.leftMargin = DeviceSizeConfig.instance().fixWidth(
				const_index_pos.x);
		lp_index.topMargin = DeviceSizeConfig.instance().fixHeight(
				const_index_pos.y);
		LinearLayout ll_index = new LinearLayout(this);
		ll_index.addView(indexTextView, lp_index);
		mainLayout.addView(ll_index);
		setText();
		// index--end
		
		if(bProhibitMoveFlg){
			indexTextView.setVisibility(FrameLayout.INVISIBLE);
		}

		// back-start
		ib_back = new ImageButton(this);
		ib_back.setScaleType(ScaleType.FIT_XY);
		ib_back.setBackgroundResource(R.drawable.buttonxml_back);
		LinearLayout.LayoutParams lp_back = new LinearLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(const_back_width),
				DeviceSizeConfig.instance().fixHeight(const_back_height));
		lp_back.leftMargin = DeviceSizeConfig.instance().fixWidth(
				const_back_pos.x);
		lp_back.topMargin = DeviceSizeConfig.instance().fixHeight(
				const_back_pos.y);
		LinearLayout ll_back = new LinearLayout(this);
		ll_back.addView(ib_back, lp_back);
		mainLayout.addView(ll_back);
		// back--end
		movePrePos = mGallery.getCurrentPosition();

		// 初始时播放一次
		playAll();
	}

	/**
	 * Shows the one-based position over the item count. For example, gallery position 2 of 10
	 * items reads "3/10".
	 */
	protected void setText() {
		if (indexTextView != null)
			indexTextView.setText(String.valueOf(mGallery.getCurrentPosition()
					+ 1) + "/" + caseEntity.getItemList().size());
	}

	private void setListeners() {

		ib_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WordActivity.this, FindActivity.class);
				Bundle bundle = new Bundle();
				// FindActivity receives this activity's tag under "LastActivity".
				bundle.putString("LastActivity", tag);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WordActivity.this.finish();
			}
		});
	}

	/**
	 * playNext prepares asynchronously, and playback starts only when this callback fires.
	 */
	private OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mediaPlayer != null)
				// 开始播放
				mediaPlayer.start();
		}
	};

	// 播放英语
	private void playEn() {
		String[] soundFileNames = { ResEntity.getInstance().getSoundSrc(
				caseEntity.getItemList().get(mGallery.getCurrentPosition()).enSoundId) };
		multPlay(soundFileNames, 0);
	}

	// 播放中文
	private void playCn() {
		String[] soundFileNames = { ResEntity.getInstance().getSoundSrc(
				caseEntity.getItemList().get(mGallery.getCurrentPosition()).cnSoundId) };
		multPlay(soundFileNames, 0);
	}

	// 播放全部
	private void playAll() {
		String[] soundFileNames = {
				ResEntity.getInstance().getSoundSrc(
						caseEntity.getItemList().get(
								mGallery.getCurrentPosition()).cnSoundId),
				ResEntity.getInstance().getSoundSrc(
						caseEntity.getItemList().get(
								mGallery.getCurrentPosition()).enSoundId) };
		multPlay(soundFileNames, 300);
	}

	// 播放多个音频
	private void multPlay(String[] soundFileNames, int interval) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			} else {
				mediaPlayer = new MediaPlayer();
			}

			// 若间隔小于等于0，则将间隔置为0，不间隔立即连续播放
			interval = interval <= 0 ? 0 : interval;
			this.playInterval = interval;
			this.playList = soundFileNames;
			// Starting at -1 lets playNext's increment land on the first clip.
			this.playIndex = -1;// 每次点击播放，索引置为初始值-1
			mediaPlayer.setOnCompletionListener(this);
			playNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 播放下一个
	private void playNext() {
		// 递增索引
		this.playIndex++;

		// 若索引小于0，或大于等于要播放的音频数量，则不播放
		if (this.playIndex < 0 || this.playIndex >= this.playList.length) {
			return;
		}

		// 取得音频文件名
		String soundFileName = this.playList[this.playIndex];

		try {
			mediaPlayer.reset();
			// A downloaded pack plays from the file path. Otherwise the clip is opened through an
			// asset descriptor, which can be closed once setDataSource has taken its offset and
			// length.
			if (isFromFile) {
				mediaPlayer.setDataSource(soundFileName);
			} else {
				// 获得资源文件描述符
				AssetFileDescriptor afd = getAssets().openFd(soundFileName);

				// 设置文件及其他参数
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd
						.getStartOffset(), afd.getLength());
				afd.close();
			}

			// 不循环播放
			mediaPlayer.setLooping(false);

			// 准备
			mediaPlayer.prepareAsync();

			// 缓冲完设置监听
			mediaPlayer.setOnPreparedListener(preparedListener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(tag, "播放完成");
		// The index check is against the list length minus one, so after the last clip finishes no
		// timer is scheduled and playback stops; each scheduled task ends its Timer's thread and
		// runs playNext on the UI thread.
		if (this.playIndex < this.playList.length - 1) {
			// 定时播发下一首
			final Timer timer = new Timer();
			// Each gap gets a fresh Timer, and the task cancels it on the first run so its thread
			// ends. The player must be touched from the UI thread, so playNext is posted back with
			// runOnUiThread.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							playNext();
						}
					});
				}
			};
			// For playAll's two clips: after clip 0 ends, 0 < 1 holds and playNext runs 300 ms
			// later. After clip 1 ends, 1 < 1 fails and nothing is scheduled.
			timer.schedule(task, this.playInterval);
		}
	}

	/**
	 * Returns true so the background and the cards take the whole gesture, and forwards it to the
	 * gallery unless swiping is disabled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGallery != null && !bProhibitMoveFlg)
			mGallery.onGalleryTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGallery != null && !bProhibitMoveFlg)
			mGallery.onGalleryTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Holds one prebuilt FrameLayout and image view per item, at the same index as the item, so
	 * getView returns the layout for a position instead of inflating one. Bitmaps scaled for those
	 * views go into scaleBitmaps, which holds at most SCALED_MAX_PIC_COUNT entries.
	 */
	protected class WordInfoAdapter extends BaseAdapter {

		protected ArrayList<ItemEntity> items;
		protected ArrayList<FrameLayout> layouts;
		protected ArrayList<MyImageView> picViews;
		protected ArrayList<BitmapItem> scaleBitmaps;

		public WordInfoAdapter(ArrayList<ItemEntity> items) {
			this.items = items;
			this.layouts = new ArrayList<FrameLayout>();
			this.picViews = new ArrayList<MyImageView>();
			this.scaleBitmaps = new ArrayList<WordInfoAdapter.BitmapItem>();
			initViews();
		}

		/**
		 * The same ids are reused on every card, so an id is unique only within a single card.
		 */
		protected final int VIEW_START_ID = 0;
		protected final int CN_TEXT_START_ID = 1000;
		protected final int EN_TEXT_START_ID = 2000;
		protected final int EXPLANTION_START_ID = 3000;

		protected final int SCALED_MAX_PIC_COUNT = 20;

		/**
		 * One cached scaled bitmap, keyed by image id. refTime counts how often it was created or
		 * reused and decides which entry is evicted.
		 */
		protected class BitmapItem {
			public String imgId;
			public Bitmap bitmap = null;
			public int refTime = 0;
		}

		private final int PICTURE_WIDTH = 396;
		private final int PICTURE_HEIGHT = 300;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Recycles every cached bitmap and empties the cache. Only bitmaps held in the cache are
		 * recycled here.
		 */
		public void dispose() {
			if (scaleBitmaps != null) {
				for (int i = 0; i < scaleBitmaps.size(); i++) {
					Log.i("overflow = ", "++" + scaleBitmaps.size());
					if (scaleBitmaps.get(i).bitmap != null) {
						scaleBitmaps.get(i).bitmap.recycle();
					}
				}
				scaleBitmaps.clear();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Creates every card eagerly, in item order, which getView relies on when it indexes
		 * layouts and picViews by position. Each card's sound button, Chinese text and English
		 * text start the matching audio for the gallery's current card.
		 */
		private void initViews() {
			for (int i = 0; i < items.size(); i++) {
				FrameLayout mainLayout = new FrameLayout(
						getApplicationContext());
				mainLayout.setBackgroundResource(R.drawable.card_bg);

				// picture-start

				MyImageView iv_pic = new MyImageView(getApplicationContext(),
						DeviceSizeConfig.instance().fixWidth(PICTURE_WIDTH),
						DeviceSizeConfig.instance().fixHeight(PICTURE_HEIGHT));
				iv_pic.setId(VIEW_START_ID);
				picViews.add(iv_pic);

				LinearLayout.LayoutParams lp_iv_pic = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance().fixWidth(const_pic_width),
						DeviceSizeConfig.instance().fixHeight(const_pic_height));
				lp_iv_pic.leftMargin = DeviceSizeConfig.instance().fixX(
						const_pic_pos.x);
				lp_iv_pic.topMargin = DeviceSizeConfig.instance().fixY(
						const_pic_pos.y);
				LinearLayout ll_pic = new LinearLayout(
						getApplicationContext());
				ll_pic.addView(iv_pic, lp_iv_pic);
				mainLayout.addView(ll_pic);
				// picture--end

				// sound--start
				ImageButton ib_sound = new ImageButton(getApplicationContext());
				ib_sound.setScaleType(ScaleType.FIT_XY);
				ib_sound.setBackgroundResource(R.drawable.buttonxml_sound);
				ib_sound.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playAll();
							}
						});
				LinearLayout.LayoutParams lp_sound = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance().fixWidth(
								const_sound_width),
						DeviceSizeConfig.instance().fixHeight(
								const_sound_height));
				lp_sound.leftMargin = DeviceSizeConfig.instance().fixX(
						const_sound_pos.x);
				lp_sound.topMargin = DeviceSizeConfig.instance().fixY(
						const_sound_pos.y);
				LinearLayout ll_sound = new LinearLayout(
						getApplicationContext());
				ll_sound.addView(ib_sound, lp_sound);
				mainLayout.addView(ll_sound);
				// sound--end

				// wordcn--start
				CustomTextView tv_wordcn = new CustomTextView(
						getApplicationContext());
				tv_wordcn.setTextColorByCustom(android.graphics.Color.rgb(0,
						156, 241));
				tv_wordcn.setTextSizeByPx(DeviceSizeConfig.instance().fixY(
						const_wordcn_textsize));
				tv_wordcn.setId(CN_TEXT_START_ID);
				tv_wordcn.setRowHeight(DeviceSizeConfig.instance().fixHeight(
						const_wordcn_height));
				String text = items.get(i).cnText;
				
				Log.i("abc", "=====1111 : "+text);
				// Underscores in the stored text are shown as spaces, and a null text is passed
				// through unchanged.
				if(text!=null)
					text = text.replace("_", " ");
				
				Log.i("abc", "=====2222 : "+text);
				tv_wordcn.setText(text);
				tv_wordcn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(tag, "Clicked on tv_wordcn");
						playCn();
					}
				});
				if (MainActivity.myTypeface != null)
					tv_wordcn.setTypeface(MainActivity.myTypeface);
				LinearLayout.LayoutParams lp_wordcn = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance()
								.fixWidth(const_wordcn_width),
						DeviceSizeConfig.instance().fixHeight(
								const_wordcn_height));
				lp_wordcn.leftMargin = DeviceSizeConfig.instance().fixX(
						const_wordcn_pos.x);
				lp_wordcn.topMargin = DeviceSizeConfig.instance().fixY(
						const_wordcn_pos.y);
				LinearLayout ll_wordcn = new LinearLayout(
						getApplicationContext());
				ll_wordcn.addView(tv_wordcn, lp_wordcn);
				mainLayout.addView(ll_wordcn);
				// wordcn--end

				// worden--start
				CustomTextView tv_worden = new CustomTextView(
						getApplicationContext());
				tv_worden.setTextColorByCustom(android.graphics.Color.rgb(85,
						85, 85));
				// An English word longer than 16 characters gets a smaller size. For example, a
				// 17-character word gets 23 and a 5-character word gets 34, before fixHeight
				// scaling.
				const_worden_textsize = items.get(i).enText != null && items.get(i).enText.length() > 16 ? 23 : 34;
				tv_worden.setTextSizeByPx(DeviceSizeConfig.instance().fixHeight(
						const_worden_textsize));
				tv_worden.setRowHeight(DeviceSizeConfig.instance().fixHeight(
						const_worden_height));
				tv_worden.setId(EN_TEXT_START_ID);
				String en = items.get(i).enText;
				Log.i("abc", "=====1111 : "+text);
				if(en!=null)
					en = en.replace("_", " ");
				
				Log.i("abc", "=====2222 : "+en);
				
				tv_worden.setText(en);
				tv_worden.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(tag, "Clicked on tv_worden");
						playEn();
					}
				});
				if (MainActivity.myTypeface != null)
					tv_worden.setTypeface(MainActivity.myTypeface);
				LinearLayout.LayoutParams lp_worden = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance()
								.fixWidth(const_worden_width),
						DeviceSizeConfig.instance().fixHeight(
								const_worden_height));
				lp_worden.leftMargin = DeviceSizeConfig.instance().fixX(
						const_worden_pos.x);
				lp_worden.topMargin = DeviceSizeConfig.instance().fixY(
						const_worden_pos.y);
				LinearLayout ll_worden = new LinearLayout(
						getApplicationContext());
				ll_worden.addView(tv_worden, lp_worden);
				mainLayout.addView(ll_worden);
				// worden--end

				// expaint--start
				CustomTextView tv_expaint = new CustomTextView(
						getApplicationContext());
				tv_expaint.setTextColorByCustom(android.graphics.Color.rgb(171,
						125, 187));
				tv_expaint.setTextSizeByPx(DeviceSizeConfig.instance()
						.fixHeight(const_wordcn_textsize));
				tv_expaint.setRowHeight(DeviceSizeConfig.instance().fixHeight(
						const_expaint_height));
				tv_expaint.setId(EXPLANTION_START_ID);
				if (MainActivity.myTypeface != null)
					tv_expaint.setTypeface(MainActivity.myTypeface);
				// A fixed label shown above the explanation body on every card.
				tv_expaint.setText("解释:");
				LinearLayout.LayoutParams lp_expaint = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance().fixWidth(
								const_expaint_width),
						DeviceSizeConfig.instance().fixHeight(
								const_expaint_height));
				lp_expaint.leftMargin = DeviceSizeConfig.instance().fixX(
						const_expaint_pos.x);
				lp_expaint.topMargin = DeviceSizeConfig.instance().fixY(
						const_expaint_pos.y);
				LinearLayout ll_expaint = new LinearLayout(
						getApplicationContext());
				ll_expaint.addView(tv_expaint, lp_expaint);
				mainLayout.addView(ll_expaint);
				// expaint--end

				// expainttext--start
				CustomTextView tv_expainttext = new CustomTextView(
						getApplicationContext());
				tv_expainttext.setTextColorByCustom(android.graphics.Color
						.rgb(171, 125, 187));
				// This size is already a pixel value computed from the scale rates, so it is not
				// passed through fixHeight like the other sizes.
				tv_expainttext.setTextSizeByPx(const_expainttext_textsize);
				tv_expainttext.setRowHeight(DeviceSizeConfig.instance()
						.fixHeight(42));
				if (MainActivity.myTypeface != null)
					tv_expainttext.setTypeface(MainActivity.myTypeface);
				LinearLayout.LayoutParams lp_expainttext = new LinearLayout.LayoutParams(
						DeviceSizeConfig.instance().fixWidth(
								const_expainttext_width),
						DeviceSizeConfig.instance().fixHeight(
								const_expainttext_height));
				lp_expainttext.leftMargin = DeviceSizeConfig.instance().fixX(
						const_expainttext_pos.x);
				lp_expainttext.topMargin = DeviceSizeConfig.instance().fixY(
						const_expainttext_pos.y);

				tv_expainttext.setText(items.get(i).explainationText);
				// The explanation text passes its touches to the activity so that swipes over it
				// still move the gallery.
				tv_expainttext.setOnTouchListener(WordActivity.this);
				LinearLayout ll_expainttext = new LinearLayout(
						getApplicationContext());
				ll_expainttext.addView(tv_expainttext, lp_expainttext);
				mainLayout.addView(ll_expainttext);
				// expainttext--end

				mainLayout.setOnTouchListener(WordActivity.this);

				layouts.add(mainLayout);
			}
		}

		/**
		 * Looks up imagId in the cache. A hit bumps its refTime and returns the bitmap stored
		 * earlier, whatever sx and sy are now. A miss scales the source image to sx by sy and adds
		 * it, first removing the entry with the lowest refTime once 20 are held. Because of >=,
		 * ties go to the later entry: refTimes [3,1,1] evict index 2.
		 */
		protected Bitmap getBitmap(String imagId, int sx, int sy, Bitmap bitmap) {
			int smallRefTime = Integer.MAX_VALUE;
			int smallestIndex = 0;

			for (int i = 0; i < scaleBitmaps.size(); i++) {
				BitmapItem bitmapItem = scaleBitmaps.get(i);

				if (bitmapItem.imgId.equals(imagId)) {
					bitmapItem.refTime++;
					return bitmapItem.bitmap;
				} else {
					if (smallRefTime >= bitmapItem.refTime) {
						smallRefTime = bitmapItem.refTime;
						smallestIndex = i;
					}
				}
			}

			BitmapItem bitmapItem = new BitmapItem();
			Log.i("overflow", "bitmap = " + bitmapItem.bitmap + "imagId"
					+ imagId);
			if (bitmapItem.bitmap != null && bitmapItem.bitmap.isRecycled()) {
				bitmapItem.bitmap.recycle();
			}

			bitmapItem.bitmap = Bitmap
					.createScaledBitmap(getImageById(imagId),
							sx, sy, false);
			bitmapItem.refTime++;
			bitmapItem.imgId = imagId;
			if (scaleBitmaps.size() >= SCALED_MAX_PIC_COUNT)
				scaleBitmaps.remove(smallestIndex);
			scaleBitmaps.add(bitmapItem);

			return bitmapItem.bitmap;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fills the prebuilt image view for this position with the item's main picture and its
			// small picture, both scaled and fetched through the cache.
			final ItemEntity item = items.get(position);
			FrameLayout layout = layouts.get(position);

			MyImageView iv_pic = picViews.get(position);

			if (iv_pic != null) {
				Bitmap bm = getImageById(item.imgId);
				if (bm != null) {
					// The main picture is drawn from its own margin onward. For example, an image
					// 400 wide with a left margin of 10 gives a scaled width of fixX(390), placed
					// at fixX(10).
					int sx = DeviceSizeConfig.instance().fixX(
							item.imageMargin.left);
					int sy = DeviceSizeConfig.instance().fixY(
							item.imageMargin.top);
					int sw = DeviceSizeConfig.instance().fixX(
							bm.getWidth() - item.imageMargin.left);
					int sh = DeviceSizeConfig.instance().fixX(
							bm.getHeight() - item.imageMargin.top);
					Bitmap bmScale = getBitmap(item.imgId, sw, sh, bm);
					iv_pic.addImageBitmap(bmScale, 0, 0, sx, sy, sw, sh);
				}

				{
					// The small picture keeps its full size, is scaled to the device, and is
					// placed at the item's smallPicPos.
					Bitmap bmSmall = getImageById(item.smallPicId);
					if (bmSmall != null) {
						int sw = DeviceSizeConfig.instance().fixX(
								bmSmall.getWidth());
						int sh = DeviceSizeConfig.instance().fixY(
								bmSmall.getHeight());
						Bitmap bmScale = getBitmap(item.smallPicId, sw, sh,
								bmSmall);
						iv_pic
								.addImageBitmap(
										bmScale,
										DeviceSizeConfig.instance().fixX(
												item.smallPicPos.x),
										DeviceSizeConfig.instance().fixY(
												item.smallPicPos.y));
					}
				}
			}

			return layout;
		}

	}

	/** A picture of the case, from its file for a downloaded pack, else from the assets. */
	private Bitmap getImageById(String id) {
		return isFromFile ? ResEntity.getInstance().getImageById(id)
				: ResEntity.getInstance().getAssetImageById(getApplicationContext(), id);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each key press, including Back, goes to the plugin loader once, on its down event; the key
		// is then handled as usual.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			PluginLoader.launchActivity(this, 2);
		return super.dispatchKeyEvent(event);
	}

}
