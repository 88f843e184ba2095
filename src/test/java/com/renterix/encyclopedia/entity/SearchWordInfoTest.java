/*
 * Checks SearchWordInfo's derived fields: the short description kept by setDesc and the resource
 * folder taken from the picture path.
 */
package com.renterix.encyclopedia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class SearchWordInfoTest {

	@Test
	public void descKeepsFiveCharactersAndMarksTheCut() {
		SearchWordInfo info = new SearchWordInfo();
		info.setDesc("小猫喜欢鱼");
		assertEquals("小猫喜欢鱼", info.descEmit);
		info.setDesc("小猫喜欢吃鱼");
		// Six characters exceed the limit of five, so the first five are kept and three dots
		// added.
		assertEquals("小猫喜欢吃...", info.descEmit);
		info.setDesc(null);
		assertEquals("", info.descEmit);
	}

	@Test
	public void resFolderPathIsThePictureFolderWithItsSeparator() {
		SearchWordInfo info = new SearchWordInfo();
		assertNull(info.getResFolderPath());
		info.picAbsoPath = "/sdcard/babycare/download/pack1/veg/carrot.png";
		// The folder is everything up to and including the last slash.
		assertEquals("/sdcard/babycare/download/pack1/veg/", info.getResFolderPath());
	}
}
