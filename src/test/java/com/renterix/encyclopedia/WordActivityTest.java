/*
 * Drives WordActivity through Robolectric as a user would: opening a card from the main gallery or
 * from a built intent, swiping between the three animal cards, tapping the sound button and single
 * words, and leaving by the find button, back button or back key. Audio is checked without real
 * playback. open installs a media info provider that gives every clip a 200 ms length and records
 * the clip's name in heard when that time is reached, and hear drains that list. heard is shared
 * and only hear empties it, so each test calls hear after every action that plays sound, or
 * leftover clips leak into the next assertion.
 */
package com.renterix.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.cyratix.utils.base.MyImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class WordActivityTest {

	/**
	 * Asset names under animal/, with .wav added by open; their start offsets inside the package
	 * are how a played clip is recognised.
	 */
	private static final String[] CLIPS = { "cat_cn", "cat_en", "dog_cn", "dog_en", "bird_cn", "bird_en" };

	/** The animal clips played to their end, in order. */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void newUserOpensACaseSwipesListensAndLeaves() throws Exception {
		MainActivity main = Device.startMain();
		// Tapping the first gallery child is expected to start WordActivity; its intent is taken
		// from the main activity's shadow and started for real.
		main.slideView.mGallery.getChildAt(0).performClick();
		WordActivity word = open(shadowOf(main).getNextStartedActivity());
		assertEquals("[小猫, cat, 解释:, 小猫喜欢吃鱼，会喵喵叫。, 1/3]", texts(word));
		// The card's bitmap is drawn whole, 400 by 300 from its source rect, and a second bitmap
		// is drawn over it at (310,220).
		assertEquals("Bitmap at (0,0) with height=300 and width=400 taken from Rect(0, 0 - 400, 300)\n"
				+ "Bitmap at (310,220)", drawn(Device.views(word.mGallery, MyImageView.class).get(0)));
		// Opening a card plays its Chinese clip and then its English one.
		assertEquals("[cat_cn, cat_en]", hear(2));

		// A swipe from 400 to 80 moves forward one card and plays that card's clips.
		Device.swipe(word, 400, 80, 300);
		assertEquals("[小狗, dog, 解释:, 小狗是人类的好朋友，会汪汪叫。, 2/3]", texts(word));
		assertEquals("[dog_cn, dog_en]", hear(2));
		// The reverse swipe goes back to the first card and replays its clips.
		Device.swipe(word, 80, 400, 300);
		assertEquals("[小猫, cat, 解释:, 小猫喜欢吃鱼，会喵喵叫。, 1/3]", texts(word));
		assertEquals("[cat_cn, cat_en]", hear(2));

		// The sound button is on the card; find and back sit below it.
		List<ImageButton> buttons = Device.views(word.getWindow().getDecorView(), ImageButton.class);
		// Every button must be visible on screen, not just present in the hierarchy.
		for (ImageButton button : buttons)
			assertTrue(button.isShown());
		buttons.get(0).performClick();
		assertEquals("[cat_cn, cat_en]", hear(2));
		List<CustomTextView> words = Device.views(word.mGallery, CustomTextView.class);
		// Tapping a single word plays only that word's clip.
		words.get(0).performClick();
		assertEquals("[cat_cn]", hear(1));
		words.get(1).performClick();
		assertEquals("[cat_en]", hear(1));

		buttons.get(1).performClick();
		Intent find = shadowOf(word).getNextStartedActivity();
		assertEquals(FindActivity.class.getName(), find.getComponent().getClassName());
		// Sets up FindActivity from the captured intent, so an intent it cannot start with fails
		// the test.
		Robolectric.buildActivity(FindActivity.class, find).setup();
		buttons.get(2).performClick();
		assertTrue(word.isFinishing());
	}

	/**
	 * Native graphics mode gives real font metrics for assertWordsWhole; swiping back from the
	 * first card, a tiny drag and a swipe past the last card must neither move nor play anything.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts, so the words' glyphs can be measured
	public void swipesStopAtBothEndsAndMoveOneCardEach() throws Exception {
		WordActivity word = open(cards(0, false));
		hear(2);
		assertWordsWhole(word);
		// Swiping back from the first card and an 8-pixel drag must both leave the index at 1/3.
		Device.swipe(word, 80, 400, 300);
		Device.swipe(word, 300, 292, 300);
		// Idling a full second gives any wrongly started clip time to reach its 200 ms end, since
		// hear(0) does not wait at all.
		Device.idle(1000);
		assertEquals("1/3", word.indexTextView.getText().toString());
		assertEquals("[]", hear(0));

		// Below the card the screen's own touch listener feeds the gallery a second time.
		Device.swipe(word, 370, 110, 810);
		// Even fed twice, the swipe advances by one card only, from 1/3 to 2/3.
		assertEquals("2/3", word.indexTextView.getText().toString());
		assertEquals("[dog_cn, dog_en]", hear(2));
		assertWordsWhole(word);
		Device.swipe(word, 400, 80, 300);
		assertEquals("[小鸟, bird, 解释:, 小鸟有一对翅膀，会在天空中飞翔。, 3/3]", texts(word));
		assertEquals("[bird_cn, bird_en]", hear(2));
		// Past the last card, a swipe over the Chinese word neither moves nor says that word.
		Device.swipe(word, 330, 100, 380);
		Device.idle(1000);
		assertEquals("3/3", word.indexTextView.getText().toString());
		assertEquals("[]", hear(0));
	}

	@Test
	public void prohibitMoveFlgHidesTheIndexAndHoldsTheCard() throws Exception {
		// Starts on the second card with moves prohibited.
		WordActivity word = open(cards(1, true));
		assertEquals("[dog_cn, dog_en]", hear(2));
		assertEquals(View.INVISIBLE, word.indexTextView.getVisibility());
		Device.swipe(word, 400, 80, 300);
		Device.swipe(word, 80, 400, 300);
		Device.idle(1000);
		// The texts stay those of the dog card and no longer include the index.
		assertEquals("[小狗, dog, 解释:, 小狗是人类的好朋友，会汪汪叫。]", texts(word));
		assertEquals("[]", hear(0));
	}

	@Test
	public void finishesWithoutACardToShowOrOnTheBackKey() throws Exception {
		// Index -1 and an intent without any extras both make the activity finish during setup.
		assertTrue(open(cards(-1, false)).isFinishing());
		assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), WordActivity.class)).isFinishing());
		WordActivity last = open(cards(2, false));
		assertEquals("3/3", last.indexTextView.getText().toString());
		hear(2);
		// Both key actions are sent because a back press completes on the up event.
		last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(last.isFinishing());
	}

	/** The intent for the animal case, as FindActivity builds it. */
	private static Intent cards(int index, boolean prohibitMove) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordActivity.class);
		intent.putExtra("resAbsoluteFolderPath", "animal/");
		intent.putExtra("itemSelectedIndex", index);
		intent.putExtra("prohibitMoveFlg", prohibitMove);
		return intent;
	}

	/**
	 * Starts WordActivity with a 200 ms media info for every animal clip. Its data sources are
	 * file descriptors into the package, told apart by their offsets.
	 */
	private WordActivity open(Intent intent) throws Exception {
		// Maps each clip's start offset in the package to its name; this relies on every clip
		// having a distinct offset.
		final Map<Long, String> byOffset = new ConcurrentHashMap<Long, String>();
		for (String clip : CLIPS)
			byOffset.put(RuntimeEnvironment.getApplication().getAssets().openFd("animal/" + clip + ".wav")
					.getStartOffset(), clip);
		final Map<DataSource, String> names = new ConcurrentHashMap<DataSource, String>();
		// Each file descriptor data source becomes the key "clip <name>", and the resulting
		// DataSource is remembered with the bare name so the provider below can find it.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String key = "clip " + byOffset.get(offset);
			names.put(DataSource.toDataSource(key), String.valueOf(byOffset.get(offset)));
			return key;
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			final String name = names.get(source);
			// A clip 200 ms long with no preparation delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200, 0);
			// The event at 200 ms is the clip's end, so only clips played through are recorded.
			info.scheduleEventAtOffset(200, (player, shadow) -> heard.add(name));
			return info;
		});
		return Robolectric.buildActivity(WordActivity.class, intent).setup().get();
	}

	/**
	 * Waits (the next clip starts after a timer) until count clips have been heard, and gives
	 * and forgets them.
	 */
	private String hear(int count) throws InterruptedException {
		// A ten-second cap makes a missing clip fail the following assertion instead of hanging;
		// with count 0 the loop never runs.
		long deadline = System.currentTimeMillis() + 10000;
		while (heard.size() < count && System.currentTimeMillis() < deadline) {
			// Advances the main looper 100 ms per round so the timer that starts the next clip and
			// the 200 ms end events can fire.
			Device.idle(100);
			Thread.sleep(20);
		}
		String clips = heard.toString();
		heard.clear();
		return clips;
	}

	/** Each text of the shown card keeps its glyphs, from the first baseline, inside its view's height. */
	private static void assertWordsWhole(WordActivity word) {
		for (CustomTextView view : Device.views(word.mGallery, CustomTextView.class)) {
			Rect glyphs = new Rect();
			view.getPaint().getTextBounds(view.getText().toString(), 0, view.getText().length(), glyphs);
			// getTextBounds gives top as a negative offset above the baseline, so a baseline plus
			// top below zero means the glyphs rise above the view, and a baseline plus bottom past
			// the height means they are cut below.
			assertTrue(view.getText() + " cut off", view.getBaseline() + glyphs.top >= 0
					&& view.getBaseline() + glyphs.bottom <= view.getHeight());
		}
	}

	private static String texts(WordActivity word) {
		return Device.texts(word.getWindow().getDecorView()).toString();
	}

	private static String drawn(View view) {
		Canvas canvas = new Canvas();
		// The shadow canvas records each draw call as text rather than pixels, which is what drawn
		// compares.
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}
}
