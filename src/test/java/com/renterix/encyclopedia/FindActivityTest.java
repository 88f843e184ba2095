/*
 * Robolectric tests of word search on a 480x854 screen. The first two tests go from the main
 * screen to a word card, press its find button to open FindActivity, search, and open a result as
 * a WordActivity. The first searches the bundled cases; the second searches a pack written to the
 * SD card's download folder and checks its texts, the cropped picture drawn and that its sound
 * clip plays. The third calls SearchWordInfoManager directly to pin its matching rules.
 * Device.idle advances the main looper's clock so that posted work runs.
 */
package com.renterix.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.cyratix.utils.base.MyImageView;
import com.cyratix.utils.tools.SystemTools;
import com.renterix.encyclopedia.database.SearchWordInfoManager;
import com.renterix.encyclopedia.entity.SearchWordInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class FindActivityTest {

	@Test
	public void findsWordsOfBothCasesFromACardAndOpensTheChosenCard() throws Exception {
		// finderFromACard starts the main screen a second time; the four results below, with no
		// duplicates, show the cases were not registered again.
		Device.startMain(); // a second start must not register the cases again
		FindActivity finder = finderFromACard();

		finder.et_word.setText("小");
		finder.ib_search.performClick();
		Device.idle(100);
		// Each result row reads the Chinese word, two spaces, the English word, a newline, and the
		// first five characters of the explanation followed by "...".
		assertEquals("[小猫  cat\n小猫喜欢吃..., 小狗  dog\n小狗是人类..., 小鸟  bird\n小鸟有一对..., "
				+ "小番茄  tomato\n小番茄红红...]", Device.texts(finder.lv_result).toString());

		// Position 3 is the tomato result, which comes from the fruit case.
		finder.lv_result.performItemClick(finder.lv_result.getChildAt(3), 3, 3);
		Intent toCard = shadowOf(finder).getNextStartedActivity();
		assertEquals("fruit/", toCard.getStringExtra("resAbsoluteFolderPath"));
		WordActivity tomato = Robolectric.buildActivity(WordActivity.class, toCard).setup().get();
		// The card opens at index 2 of the fruit case, with the index text hidden.
		assertEquals(2, tomato.mGallery.getCurrentPosition());
		assertEquals(View.INVISIBLE, tomato.indexTextView.getVisibility());
		// Device.swipe sends down, move and up over 100 ms, then idles 600 ms so the gallery
		// settles before the check.
		Device.swipe(tomato, 80, 400, 300); // towards the previous card: it must stay
		assertEquals(2, tomato.mGallery.getCurrentPosition());
		assertEquals("[小番茄, tomato]", Device.texts(tomato.mGallery).subList(0, 2).toString());
	}

	@Test
	public void aDownloadedPacksWordOpensItsCardWithItsPictureAndClip() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pack = new File(SystemTools.getSDCardPJPath() + MainActivity.DEFAULT_DL_SUBDIR + "pack1/vegetable");
		// mkdirs must create the folder here, so the pack folder must not exist before the test.
		assertTrue(pack.mkdirs());
		// The index gives carrot and cabbage an image each, gives only cabbage a sound on both of
		// its texts, and offsets cabbage's image by left 10 and top 20 through ImageMargin.
		write(new File(pack, "index.xml"), ("<Case version=\"1.0\" name=\"蔬菜\" species=\"vegetable\"><Res>"
				+ "<Image imgId=\"carrot\" imgSrc=\"carrot.png\"/><Image imgId=\"cabbage\" imgSrc=\"cabbage.png\"/>"
				+ "<Sound soundId=\"cabbage\" soundSrc=\"cabbage.wav\"/></Res>"
				+ "<Item itemId=\"1\" imgId=\"carrot\"><CnText text=\"胡萝卜\"/><EnText text=\"carrot\"/>"
				+ "<Explaination text=\"胡萝卜是橙色的。\"/></Item>"
				+ "<Item itemId=\"2\" imgId=\"cabbage\"><CnText text=\"白菜\" soundId=\"cabbage\"/>"
				+ "<EnText text=\"cabbage\" soundId=\"cabbage\"/><Explaination text=\"白菜绿油油。\"/>"
				+ "<ImageMargin left=\"10\" top=\"20\" right=\"0\" bottom=\"0\"/></Item></Case>").getBytes("UTF-8"));
		for (String picture : new String[] { "carrot.png", "cabbage.png" }) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Each picture is a blank 300 by 200 PNG; only its size matters, and the crop check
			// below depends on it.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			write(new File(pack, picture), png.toByteArray());
		}
		File clip = new File(pack, "cabbage.wav");
		// A bundled WAV supplies real sound bytes for the clip file.
		InputStream wav = RuntimeEnvironment.getApplication().getAssets().open("animal/cat_cn.wav");
		write(clip, wav.readAllBytes());
		wav.close();
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		// Registers the clip's path with the shadow media player as a 200 ms clip whose event at
		// offset 200 records the file name, so a recorded name means playback reached its end.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200, 0);
		info.scheduleEventAtOffset(200, (player, shadow) -> heard.add(clip.getName()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), info);

		FindActivity finder = finderFromACard();
		finder.et_word.setText("白菜");
		finder.ib_search.performClick();
		Device.idle(100);
		// Position 0 is expected to be the cabbage result for this query.
		finder.lv_result.performItemClick(finder.lv_result.getChildAt(0), 0, 0);
		WordActivity card = Robolectric.buildActivity(WordActivity.class,
				shadowOf(finder).getNextStartedActivity()).setup().get();
		assertEquals("[白菜, cabbage, 解释:, 白菜绿油油。]", Device.texts(card.mGallery).subList(0, 4).toString());
		Canvas canvas = new Canvas();
		Device.views(card.mGallery, MyImageView.class).get(0).draw(canvas);
		// Example of the crop: a margin of left 10 and top 20 on the 300 by 200 picture leaves the
		// source Rect(10, 20 - 300, 200), drawn at 290 by 180 from (0,0).
		assertEquals("Bitmap for file:" + pack + "/cabbage.png scaled to 290 x 180 at (0,0) with height=180 and width=290 "
				+ "taken from Rect(10, 20 - 300, 200)",
				shadowOf(canvas).getDescription());
		// Waits up to 50 rounds of 100 ms of looper time plus 20 ms of real sleep for the clip's
		// event; if the list is still empty, the assertion below fails.
		for (int i = 0; i < 50 && heard.isEmpty(); i++) {
			Device.idle(100);
			Thread.sleep(20);
		}
		assertEquals("[cabbage.wav]", heard.toString());
	}

	@Test
	public void chineseMatchesAnywhereEnglishOnlyAtTheStart() {
		Device.startMain();
		assertEquals("[小猫]", words("猫"));
		// Results come in case order: bird from the animal case before banana from the fruit case.
		assertEquals("[bird, banana]", words("b"));
		assertEquals("[]", words("an")); // in "banana", but not at its start
		// English matching is case-sensitive: the bundled word is cat, yet Cat finds nothing.
		assertEquals("[]", words("Cat"));
		assertEquals("[]", words("恐龙"));
		// A null query returns null rather than an empty list.
		assertNull(SearchWordInfoManager.getInstance().searchWord(null));
	}

	/** Opens the first case from the main screen and presses its find button. */
	private static FindActivity finderFromACard() throws Exception {
		// Starts the main screen and opens the first case at item 0.
		MainActivity main = Device.startMain();
		main.slideView.mGallery.getChildAt(0).performClick();
		WordActivity card = Robolectric.buildActivity(WordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// ib_find is reached by reflection because it is a private field of WordActivity.
		java.lang.reflect.Field find = WordActivity.class.getDeclaredField("ib_find");
		find.setAccessible(true);
		((View) find.get(card)).performClick();
		return Robolectric.buildActivity(FindActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
	}

	private static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * Maps each result to its Chinese word when that contains the query, and otherwise to its
	 * English word.
	 */
	private static String words(String word) {
		List<String> words = new ArrayList<String>();
		for (SearchWordInfo info : SearchWordInfoManager.getInstance().searchWord(word))
			words.add(info.cnWord.contains(word) ? info.cnWord : info.enWord);
		return words.toString();
	}
}
