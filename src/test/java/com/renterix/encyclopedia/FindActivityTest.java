package com.renterix.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renterix.encyclopedia.database.SearchWordInfoManager;
import com.renterix.encyclopedia.entity.SearchWordInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class FindActivityTest {

	@Test
	public void findsWordsOfBothCasesFromACardAndOpensTheChosenCard() throws Exception {
		Device.startMain();
		MainActivity main = Device.startMain(); // a second start must not register the cases again
		main.slideView.mGallery.getChildAt(0).performClick();
		WordActivity card = Robolectric.buildActivity(WordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		java.lang.reflect.Field find = WordActivity.class.getDeclaredField("ib_find");
		find.setAccessible(true);
		((View) find.get(card)).performClick();
		Intent toFind = shadowOf(card).getNextStartedActivity();
		FindActivity finder = Robolectric.buildActivity(FindActivity.class, toFind).setup().get();

		finder.et_word.setText("小");
		finder.ib_search.performClick();
		Device.idle(100);
		assertEquals("[小猫  cat\n小猫喜欢吃..., 小狗  dog\n小狗是人类..., 小鸟  bird\n小鸟有一对..., "
				+ "小番茄  tomato\n小番茄红红...]", Device.texts(finder.lv_result).toString());

		finder.lv_result.performItemClick(finder.lv_result.getChildAt(3), 3, 3);
		Intent toCard = shadowOf(finder).getNextStartedActivity();
		assertEquals("fruit/", toCard.getStringExtra("resAbsoluteFolderPath"));
		WordActivity tomato = Robolectric.buildActivity(WordActivity.class, toCard).setup().get();
		assertEquals(2, tomato.mGallery.getCurrentPosition());
		assertEquals(View.INVISIBLE, tomato.indexTextView.getVisibility());
		Device.swipe(tomato, 80, 400, 300); // towards the previous card: it must stay
		assertEquals(2, tomato.mGallery.getCurrentPosition());
		assertEquals("[小番茄, tomato]", Device.texts(tomato.mGallery).subList(0, 2).toString());
	}

	@Test
	public void chineseMatchesAnywhereEnglishOnlyAtTheStart() {
		Device.startMain();
		assertEquals("[小猫]", words("猫"));
		assertEquals("[bird, banana]", words("b"));
		assertEquals("[]", words("an")); // in "banana", but not at its start
		assertEquals("[]", words("Cat"));
		assertEquals("[]", words("恐龙"));
		assertNull(SearchWordInfoManager.getInstance().searchWord(null));
	}

	private static String words(String word) {
		List<String> words = new ArrayList<String>();
		for (SearchWordInfo info : SearchWordInfoManager.getInstance().searchWord(word))
			words.add(info.cnWord.contains(word) ? info.cnWord : info.enWord);
		return words.toString();
	}
}
