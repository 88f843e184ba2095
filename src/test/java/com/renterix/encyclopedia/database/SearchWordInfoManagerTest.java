/*
 * Checks that a case pack downloaded to external storage is indexed for word search alongside the
 * bundled cases, and that the index survives a restart without its index.xml. The first test
 * writes the pack's XML, starts the main activity and searches, then deletes the XML, clears the
 * static fields a new process would not carry and starts again, expecting the same results read
 * from index.db. The second test writes and reads the index through two SearchWordInfoDao
 * instances whose folder paths differ only by a trailing separator.
 */
package com.renterix.encyclopedia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cyratix.utils.tools.SystemTools;
import com.renterix.encyclopedia.Device;
import com.renterix.encyclopedia.MainActivity;
import com.renterix.encyclopedia.entity.ResEntity;
import com.renterix.encyclopedia.entity.SearchWordInfo;
import com.renterix.encyclopedia.entity.SpeciesEntityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class SearchWordInfoManagerTest {

	/**
	 * Cabbage is the second item, so its word is found with index 1.
	 */
	private static final String PACK_XML = "<Case version=\"1.0\" name=\"蔬菜\" species=\"vegetable\"><Res>"
			+ "<Image imgId=\"carrot\" imgSrc=\"carrot.png\"/><Image imgId=\"cabbage\" imgSrc=\"cabbage.png\"/></Res>"
			+ "<Item itemId=\"1\" imgId=\"carrot\"><CnText text=\"胡萝卜\"/><EnText text=\"carrot\"/>"
			+ "<Explaination text=\"胡萝卜是橙色的。\"/></Item>"
			+ "<Item itemId=\"2\" imgId=\"cabbage\"><CnText text=\"小白菜\"/><EnText text=\"cabbage\"/>"
			+ "<Explaination text=\"小白菜绿油油。\"/></Item></Case>";

	@Test
	public void indexesADownloadedPackBesideTheBundledCasesAndReadsItsIndexDbOnTheNextStart() throws Exception {
		// Marks external storage as mounted so the pack can be placed there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File caseDir = new File(SystemTools.getSDCardPJPath() + MainActivity.DEFAULT_DL_SUBDIR + "pack1/vegetable");
		assertTrue(caseDir.mkdirs());
		File xml = new File(caseDir, "index.xml");
		FileOutputStream out = new FileOutputStream(xml);
		out.write(PACK_XML.getBytes("UTF-8"));
		out.close();
		// A case with no items yet: its index.db is made with no rows.
		File emptyDir = new File(caseDir.getParentFile(), "empty");
		assertTrue(emptyDir.mkdirs());
		out = new FileOutputStream(new File(emptyDir, "index.xml"));
		out.write("<Case version=\"1.0\" name=\"空\" species=\"none\"><Res/></Case>".getBytes("UTF-8"));
		out.close();

		Device.startMain();
		// Results list the downloaded word first and then the bundled animal and fruit words, each
		// with its item index and resource folder; a downloaded word's folder is its case folder
		// with a trailing slash.
		assertEquals("[小白菜 1 " + caseDir + "/, 小猫 0 animal/, 小狗 1 animal/, 小鸟 2 animal/, 小番茄 2 fruit/]",
				found("小"));
		assertTrue(new File(caseDir, "index.db").isFile());

		// The next process start: a new process begins with fresh statics, so reset the singletons'
		// and MainActivity's static fields as a restart would. With index.xml gone, only index.db can
		// give the pack's words.
		assertTrue(xml.delete());
		resetStatic(SearchWordInfoManager.class, "instance", null);
		resetStatic(SpeciesEntityManager.class, "instance", null);
		resetStatic(ResEntity.class, "instance", null);
		resetStatic(MainActivity.class, "casesRegistered", false);
		Device.startMain();
		assertEquals("[小白菜 1 " + caseDir + "/, 小猫 0 animal/, 小狗 1 animal/, 小鸟 2 animal/, 小番茄 2 fruit/]",
				found("小"));
		// The eight-character explanation is cut to its first five characters plus three dots.
		assertEquals("胡萝卜是橙...", SearchWordInfoManager.getInstance().searchWord("胡萝卜").get(0).descEmit);
	}

	@Test
	public void indexDbIsTheSameFileWithOrWithoutTheTrailingSeparator() {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b");
		SearchWordInfo word = new SearchWordInfo();
		word.cnWord = "小猫";
		word.enWord = "cat";
		word.word_index = 2;
		// SearchWordInfoDao is an inner class, so it is built on the manager instance.
		SearchWordInfoManager.SearchWordInfoDao writer = SearchWordInfoManager.getInstance().new SearchWordInfoDao(
				folder.getPath());
		assertTrue(writer.insert(word));
		writer.close();
		// The folder did not exist beforehand, so opening the writer created it along with
		// index.db.
		assertTrue(new File(folder, "index.db").isFile());

		SearchWordInfoManager.SearchWordInfoDao reader = SearchWordInfoManager.getInstance().new SearchWordInfoDao(
				folder.getPath() + File.separator);
		// Reading through the separator-ended path finds the same row, so both spellings reach one
		// file.
		SearchWordInfo read = reader.query().get(0);
		reader.close();
		assertEquals("小猫 cat 2", read.cnWord + " " + read.enWord + " " + read.word_index);
	}

	/** Each found word as "word index folder" (the Chinese word when it holds the text, else the English). */
	private static String found(String text) {
		List<String> rows = new ArrayList<String>();
		for (SearchWordInfo info : SearchWordInfoManager.getInstance().searchWord(text))
			rows.add((info.cnWord.contains(text) ? info.cnWord : info.enWord) + " " + info.word_index + " "
					+ info.getResFolderPath());
		return rows.toString();
	}

	/**
	 * Sets a private static field by reflection; a null target is how Field.set addresses a static
	 * field.
	 */
	private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
