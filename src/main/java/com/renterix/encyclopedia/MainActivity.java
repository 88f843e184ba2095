/*
 * Startup screen: onCreate sets full screen and the scale rates, then shows the Loading view while
 * a worker thread parses each bundled case. The worker fills caseEntities and casePictures and
 * registers each case with SearchWordInfoManager, then posts showMainView to the UI thread.
 * showMainView swaps in a SlideView of CaseAdapter pages with a settings button. The adapter reads
 * the arrays only after loadCases has returned. casesRegistered is static, so a recreated activity
 * adds the cases again only after the downloaded-pack loader has run.
 */
package com.renterix.encyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterix.encyclopedia.database.SearchWordInfoManager;
import com.renterix.encyclopedia.entity.CaseEntity;
import com.renterix.encyclopedia.entity.ResEntity;
import com.renterix.encyclopedia.entity.XmlParser;
import com.renterix.encyclopedia.setting.view.SettingActivity;
import com.cyratix.utils.tools.LoadImage;
import com.cyratix.utils.tools.SystemTools;

import java.io.File;

/**
 * The start: parses the bundled cases behind the loading screen, then shows one page per case
 * and a settings button.
 */
public class MainActivity extends Activity {

	/** Folder of the downloaded packs under SystemTools.getSDCardPJPath(). */
	public static final String DEFAULT_DL_SUBDIR = "download/";

	/** Font of the word cards; null keeps the system font. */
	public static Typeface myTypeface = null;

	/** The bundled cases: asset folders, each holding index.xml with its images and sounds. */
	protected static final String[] CASE_FOLDERS = { "animal/", "fruit/" };

	/** Whether the bundled cases are in the search set since the downloaded-pack loader last ran. */
	private static boolean casesRegistered = false;

	/**
	 * Design sizes; width and height are scaled separately, so the square settings button
	 * stretches when the screen's aspect differs from 480 by 854.
	 */
	private static final int const_setting_size = 85;
	private static final int const_picture_width = 400;
	private static final int const_picture_height = 300;

	protected Loading loading;
	protected SlideView slideView;
	/**
	 * Both arrays are parallel to CASE_FOLDERS and indexed by page position; a slot stays null
	 * when its case fails to parse.
	 */
	protected CaseEntity[] caseEntities = new CaseEntity[CASE_FOLDERS.length];
	protected String[] casePictures = new String[CASE_FOLDERS.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemTools.fullScreen(this);
		SystemTools.initDeviceInfo(this);
		// This must run before any screen calls fixX or fixY; otherwise they scale by the default
		// rate of 1.
		DeviceSizeConfig.instance().init(SystemTools.getActivityWidth(this), SystemTools.getActivityHeight(this));

		loading = new Loading(this);
		setContentView(loading.getLoadingView(), loading.getFullParams());
		// Parsing runs off the UI thread so the loading view keeps drawing, and showMainView goes
		// back through runOnUiThread because it builds views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCases();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMainView();
					}
				});
			}
		}).start();
	}

	protected void loadCases() {
		SearchWordInfoManager manager = SearchWordInfoManager.getInstance();
		manager.init();
		File dlFolder = new File(SystemTools.getSDCardPJPath() + DEFAULT_DL_SUBDIR);
		// The wait happens only when the loader can be running: it has not finished, external
		// storage is available and the download folder exists.
		if (!manager.hasFinishLoad() && SystemTools.isExternalStorageAvailable() && dlFolder.exists()) {
			// init() started the downloaded-pack loader, which clears the search set first: the
			// bundled cases go in after it has finished.
			while (!manager.hasFinishLoad()) {
				SystemClock.sleep(20);
			}
			// The loader has emptied the search set, so the bundled cases must be added again.
			casesRegistered = false;
		}
		for (int i = 0; i < CASE_FOLDERS.length; i++) {
			try {
				// Exceptions are caught per case, so one broken index.xml leaves only its own slot
				// null and the other cases still load.
				caseEntities[i] = XmlParser.parseCaseXMLFromAsset(CASE_FOLDERS[i] + "index.xml",
						getApplicationContext(), CASE_FOLDERS[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first item's image becomes the page picture; a failed or empty case leaves it
			// null, so its page shows no image.
			if (caseEntities[i] != null && caseEntities[i].getItemList().size() > 0) {
				casePictures[i] = ResEntity.getInstance().getImageSrc(caseEntities[i].getItemList().get(0).imgId);
			}
			if (!casesRegistered) {
				manager.addCaseEntity(caseEntities[i]);
			}
			// Integer math multiplies before dividing: with three folders and a maximum of 100 the
			// progress goes 33, 66, 100, always ending at LOAD_MAX_PERCENT.
			loading.setPressPointByPercent((i + 1) * loading.LOAD_MAX_PERCENT / CASE_FOLDERS.length);
		}
		// This is set only after every case is handled, so the next loadCases without a loader run
		// skips registration.
		casesRegistered = true;
	}

	protected void showMainView() {
		FrameLayout mainLayout = new FrameLayout(this);
		mainLayout.setBackgroundResource(R.drawable.background);
		slideView = new SlideView(this, new CaseAdapter());
		mainLayout.addView(slideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		ImageButton ib_setting = new ImageButton(this);
		ib_setting.setBackgroundResource(R.drawable.buttonxml_setting);
		ib_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			}
		});
		// Pinned to the bottom-right corner and added after the SlideView, so it draws on top of
		// the pages.
		FrameLayout.LayoutParams lp_setting = new FrameLayout.LayoutParams(
				DeviceSizeConfig.instance().fixWidth(const_setting_size),
				DeviceSizeConfig.instance().fixHeight(const_setting_size), Gravity.RIGHT | Gravity.BOTTOM);
		mainLayout.addView(ib_setting, lp_setting);
		setContentView(mainLayout);
	}

	protected void openCase(int position) {
		Intent intent = new Intent(this, WordActivity.class);
		// Sends the asset-relative case folder and opens the case at its first item.
		intent.putExtra("resAbsoluteFolderPath", CASE_FOLDERS[position]);
		intent.putExtra("itemSelectedIndex", 0);
		startActivity(intent);
	}

	/**
	 * One page per bundled case: its first picture and its name; tapping it opens the case.
	 */
	protected class CaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CASE_FOLDERS.length;
		}

		@Override
		public Object getItem(int position) {
			return caseEntities[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new page is built on every call and convertView is ignored.
			LinearLayout page = new LinearLayout(MainActivity.this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundResource(R.drawable.board);

			ImageView picture = new ImageView(MainActivity.this);
			picture.setScaleType(ScaleType.FIT_CENTER);
			// The picture is decoded from assets each time a page is built.
			if (casePictures[position] != null)
				picture.setImageBitmap(LoadImage.loadImageFromAssetFile(MainActivity.this, casePictures[position]));
			page.addView(picture, new LinearLayout.LayoutParams(
					DeviceSizeConfig.instance().fixWidth(const_picture_width),
					DeviceSizeConfig.instance().fixHeight(const_picture_height)));

			TextView name = new TextView(MainActivity.this);
			name.setTextSize(32);
			name.setTextColor(0xFF591D1D);
			name.setGravity(Gravity.CENTER);
			if (caseEntities[position] != null)
				name.setText(caseEntities[position].getName());
			if (myTypeface != null)
				name.setTypeface(myTypeface);
			page.addView(name);

			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openCase(position);
				}
			});
			return page;
		}
	}
}
