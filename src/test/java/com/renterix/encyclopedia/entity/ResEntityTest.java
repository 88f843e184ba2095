/*
 * Checks ResEntity's id lookups: when an image or sound id is added twice the first source is
 * kept, and ids never added, null or empty give null, as does decoding an image for such an id.
 */
package com.renterix.encyclopedia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class ResEntityTest {

	@Test
	public void firstSourceWinsAndUnknownIdsGiveNothing() {
		Context context = RuntimeEnvironment.getApplication();
		ResEntity res = ResEntity.getInstance();
		res.addImageResEntity("cat", "animal/cat.png");
		res.addImageResEntity("cat", "fruit/apple.png");
		res.addSoundResEntity("cat_cn", "animal/cat_cn.wav");
		res.addSoundResEntity("cat_cn", "fruit/apple_cn.wav");
		assertEquals("animal/cat.png", res.getImageSrc("cat"));
		assertEquals("animal/cat_cn.wav", res.getSoundSrc("cat_cn"));
		// The id resolves to the bundled animal/cat.png asset, which decodes 400 pixels wide.
		assertEquals(400, res.getAssetImageById(context, "cat").getWidth());

		assertNull(res.getImageSrc("dog"));
		assertNull(res.getSoundSrc("dog_cn"));
		assertNull(res.getImageSrc(null));
		assertNull(res.getSoundSrc(""));
		assertNull(res.getAssetImageById(context, "dog"));
		assertNull(res.getAssetImageById(context, null));
	}
}
