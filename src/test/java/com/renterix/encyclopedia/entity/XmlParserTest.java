/*
 * Checks XmlParser on a one-item case given as a stream and as a file. Parsing returns the case
 * with its items and also registers each Res image and sound under its id in ResEntity, with the
 * source prefixed by the folder passed in. Optional ImageMargin and SmallPic elements stay null
 * when absent, and their missing attributes read as 0.
 */
package com.renterix.encyclopedia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class XmlParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A case of one item; %s is what the item holds after its explanation. */
	private static final String CASE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<Case version=\"1.0\" name=\"动物\" species=\"animal\"><Res>"
			+ "<Image imgId=\"cat\" imgSrc=\"cat.png\"/><Sound soundId=\"cat_cn\" soundSrc=\"cat_cn.wav\"/>"
			+ "</Res><Item itemId=\"1\" imgId=\"cat\"><CnText text=\"小猫\" soundId=\"cat_cn\"/>"
			+ "<EnText text=\"cat\" soundId=\"cat_en\"/><Explaination text=\"会喵喵叫。\"/>%s</Item></Case>";

	@Test
	public void readsAnItemWithItsImageMarginAndSmallPic() throws Exception {
		String xml = String.format(CASE, "<ImageMargin left=\"1\" top=\"2\" right=\"3\" bottom=\"4\"/>"
				+ "<SmallPic x=\"310\" y=\"220\" imgId=\"cat_s\"/>");
		// The folder argument is prepended to each imgSrc and soundSrc, giving animal/cat.png.
		CaseEntity parsed = XmlParser.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				"animal/");
		assertEquals("动物", parsed.getName());
		assertEquals(1, parsed.getItemList().size());
		ItemEntity cat = parsed.getItemList().get(0);
		assertEquals("1 cat 小猫 cat_cn cat cat_en 会喵喵叫。", cat.itemId + " " + cat.imgId + " " + cat.cnText + " "
				+ cat.cnSoundId + " " + cat.enText + " " + cat.enSoundId + " " + cat.explainationText);
		// Rect takes left, top, right and bottom in the same order as the margin attributes.
		assertEquals(new Rect(1, 2, 3, 4), cat.imageMargin);
		assertEquals(new Point(310, 220), cat.smallPicPos);
		assertEquals("cat_s", cat.smallPicId);
		assertEquals("animal/cat.png", ResEntity.getInstance().getImageSrc("cat"));
		assertEquals("animal/cat_cn.wav", ResEntity.getInstance().getSoundSrc("cat_cn"));
	}

	@Test
	public void leavesMissingMarginAndSmallPicEmptyAndMissingAttributesZero() throws Exception {
		XmlParser.parseXML(new ByteArrayInputStream(String.format(CASE, "").getBytes(StandardCharsets.UTF_8)),
				"animal/");
		File index = folder.newFile("index.xml");
		String apple = "<Item itemId=\"2\" imgId=\"apple\"><CnText text=\"苹果\"/>"
				+ "<ImageMargin left=\"7\"/><SmallPic imgId=\"apple_s\"/></Item>";
		// Replacing every "cat" renames the image, sound ids and English text to dog, and a second
		// item with a partial margin and a SmallPic without x or y is appended.
		Files.write(index.toPath(), String.format(CASE, "").replace("cat", "dog").replace("</Case>", apple + "</Case>")
				.getBytes(StandardCharsets.UTF_8));
		// parseCaseXML reads the file at the given path; the folder, with its trailing slash, is
		// the prefix for the sources.
		CaseEntity parsed = XmlParser.parseCaseXML(index.getPath(), folder.getRoot().getPath() + "/");

		ItemEntity dog = parsed.getItemList().get(0);
		assertNull(dog.imageMargin);
		assertNull(dog.smallPicPos);
		assertNull(dog.smallPicId);
		ItemEntity withDefaults = parsed.getItemList().get(1);
		// Only left is given, so top, right and bottom default to 0.
		assertEquals(new Rect(7, 0, 0, 0), withDefaults.imageMargin);
		assertEquals(new Point(0, 0), withDefaults.smallPicPos);
		assertEquals("apple_s", withDefaults.smallPicId);
		// A new parse replaces the ids of the case parsed before.
		assertNull(ResEntity.getInstance().getImageSrc("cat"));
		assertEquals(folder.getRoot().getPath() + "/dog.png", ResEntity.getInstance().getImageSrc("dog"));
	}
}
