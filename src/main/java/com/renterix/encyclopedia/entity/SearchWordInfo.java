/*
 * Search-result record holding a word pair, a shortened description and a picture path from which
 * its containing folder can be derived.
 */
package com.renterix.encyclopedia.entity;

import java.io.File;

public class SearchWordInfo {
	
	public String enWord;
	public String cnWord;
	public String descEmit;
	public String picAbsoPath;
	public int word_index;
	public int _id;
	
	protected final int LETTER_COUNT = 5;
	
	
	/**
	 * Keeps the first five characters plus "..." when longer: "elephant" becomes "eleph...", a
	 * null gives "".
	 */
	public void setDesc(String desc)
	{
		if(desc != null)
		{
			if(desc.length() > LETTER_COUNT)
			{
				descEmit = desc.substring(0,LETTER_COUNT) + "...";
			}
			else
				descEmit = desc;
		}
		else
			descEmit = "";
	}
	
	/**
	 * Strips the last path segment, so "/a/b/c.png" yields "/a/b/"; returns null when no picture
	 * path is set.
	 */
	public String getResFolderPath()
	{
		String ret = null;
		if(picAbsoPath != null)
		{
			String [] stringArry = picAbsoPath.split(File.separator);
			if(stringArry != null)
			{
				ret = picAbsoPath.substring(0, picAbsoPath.length() - stringArry[stringArry.length - 1].length());
			}
			
		}
		
		return ret;
	}
	
}
