/*
 * Builds and searches an in-memory word index for downloaded content folders. init starts one
 * background LoadSearchWordInfoThread, which walks each case folder under the download root. For
 * each folder it reads word rows from the folder's SQLite file when one is present. Otherwise it
 * parses the folder's index.xml, registers the result and writes the rows to a new SQLite file for
 * the next scan. Each folder's words go into folderInfos as one list, searchWord scans all of the
 * lists, and hasFinishLoad reports when the thread or addCaseEntity has set the finish flag.
 */
package com.renterix.encyclopedia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renterix.encyclopedia.MainActivity;
import com.renterix.encyclopedia.entity.CaseEntity;
import com.renterix.encyclopedia.entity.ItemEntity;
import com.renterix.encyclopedia.entity.ResEntity;
import com.renterix.encyclopedia.entity.SearchWordInfo;
import com.renterix.encyclopedia.entity.SpeciesEntityManager;
import com.renterix.encyclopedia.entity.XmlParser;
import com.cyratix.utils.tools.SystemTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SearchWordInfoManager {
	
	private static SearchWordInfoManager instance = null;
	
	private SearchWordInfoManager(){
	};
	
	/**
	 * Lazily creates the shared instance on first call; later calls return the same object.
	 */
	public static SearchWordInfoManager getInstance(){
		if(instance == null)
			instance = new SearchWordInfoManager();
		return instance;

	}

	protected static final String DB_NAME = "index.db";
	protected static final String DB_TABLE = "word_index";
	/**
	 * Table schema for every per-folder database; IF NOT EXISTS lets the DAO run it on each open
	 * without failing on an existing table.
	 */
	public final static String CREATE_LIST_TABLE = new StringBuilder()
	.append("CREATE TABLE IF NOT EXISTS ")
	.append(DB_TABLE + "(")
	.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
	.append("cnWord TEXT,")
	.append("enWord TEXT,")
	.append("picAbsoPath TEXT,")
	.append("descEmit TEXT,")
	.append("word_index INTEGER")
	.append(")")
	.append(";").toString();
	

	
	/**
	 * Set once a load thread has been started, so init never starts a second one; it is read and
	 * written only inside load_snyc.
	 */
	boolean hasLoadWordInfo = false;
	/**
	 * Volatile because the load thread writes it while other threads poll it through
	 * hasFinishLoad.
	 */
	volatile boolean hasFinishLoadWordInfo = false;
	
	protected Object load_snyc = new Object();
	
	/**
	 * One list per case folder, in the order the folders were loaded; searchWord flattens them.
	 */
	private ArrayList<ArrayList<SearchWordInfo>> folderInfos = new ArrayList<ArrayList<SearchWordInfo>>();
	
	/**
	 * Matches Chinese text anywhere but English only as a prefix: searching "ca" finds "cat" and
	 * "car" but not "scar". Returns null for a null word, otherwise a possibly empty list in
	 * folder order.
	 */
	public ArrayList<SearchWordInfo> searchWord(String word){
		ArrayList<SearchWordInfo> infos = null;
		if(word != null && folderInfos != null){
			infos = new ArrayList<SearchWordInfo>();
			ArrayList<SearchWordInfo> tempInfos;
			for(int i = 0;i < folderInfos.size();i ++){
				tempInfos = folderInfos.get(i);
				for(int j = 0;j < tempInfos.size();j ++){
					if (tempInfos.get(j).cnWord.contains(word) || tempInfos.get(j).enWord.startsWith(word)) {
						infos.add(tempInfos.get(j));
					}
				}
			}
				
		}
		return infos;
	}
	 
	/**
	 * Does nothing when external storage is missing or the download root does not exist, and in
	 * that case a later call can still start the load.
	 */
	public void init(){
    	if(SystemTools.isExternalStorageAvailable()){
    		String resRootFolder = SystemTools.getSDCardPJPath()+ MainActivity.DEFAULT_DL_SUBDIR;
    		File rootFolderFile = new File(resRootFolder);
    		if(rootFolderFile.exists()){
    			// The lock plus hasLoadWordInfo keep init to at most one load thread per instance,
    			// even when it is called from several threads.
    			synchronized (load_snyc) {
    				if(hasLoadWordInfo == false){
    					// Cleared before starting so that hasFinishLoad reports false until the
    					// new thread finishes.
    					hasFinishLoadWordInfo = false;
    					new Thread(new LoadSearchWordInfoThread(rootFolderFile)).start();
    				}
    					
    				hasLoadWordInfo = true;
				}
    		}
    			
    	}
	}
	
	public boolean hasFinishLoad(){
		return hasFinishLoadWordInfo;
	}
	 
	/**
	 * Adds one parsed case's words as a new folder list and marks loading finished, even when
	 * caseEntity is null.
	 */
	public void addCaseEntity(CaseEntity caseEntity){
		if(caseEntity != null){
			if(folderInfos == null)
				folderInfos = new ArrayList<ArrayList<SearchWordInfo>>();
			folderInfos.add(parseWordInfoFromCaseEntity(caseEntity));
		}
		hasFinishLoadWordInfo = true;
	}
	
	/**
	 * Maps each item to a SearchWordInfo whose word_index is its position in the item list, so the
	 * third item gets 2. The picture path comes from ResEntity by image id. Returns null for a
	 * null entity.
	 */
	private ArrayList<SearchWordInfo> parseWordInfoFromCaseEntity(CaseEntity entity){
		if(entity != null){
			ArrayList<SearchWordInfo> list = new ArrayList<SearchWordInfo>();
			for(int i = 0;i < entity.getItemList().size();i ++){
				ItemEntity item = entity.getItemList().get(i);
				SearchWordInfo info = new SearchWordInfo();
				info.cnWord = item.cnText;
				info.enWord = item.enText;
				info.picAbsoPath = ResEntity.getInstance().getImageSrc(item.imgId);
				info.setDesc(item.explainationText);
				info.word_index = i;
				
				list.add(info);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Runs on a background thread: clears folderInfos, refills it from the subfolders of every
	 * top-level folder, then sets the finish flag.
	 */
	private class LoadSearchWordInfoThread implements Runnable{
		private File outFolder = null;
		public LoadSearchWordInfoThread(File outFolder){
			this.outFolder = outFolder;
		}
		@Override
		public void run() {
			if(outFolder == null || !outFolder.exists())
				return;
			
			File[] resTopFiles = outFolder.listFiles();
			// Drops results from any earlier load or from addCaseEntity before rescanning.
			folderInfos.clear();
			for(int i = 0;i < resTopFiles.length;i ++){
				if(resTopFiles[i].isDirectory()){
					File rootFolderFile = new File(resTopFiles[i].getAbsolutePath());
					File[] resFiles = rootFolderFile.listFiles();
					
					String scriptAbsPath = "";
					String folderPath = "";
					try {
						int j,k;
						String aFileName = "";
						for(j = 0;j < resFiles.length;j ++){
							if(resFiles[j].isDirectory()){
								File[] resFileName = resFiles[j].listFiles();
								// Reset for each case folder so that an index.xml seen in an
								// earlier folder is not reused.
								scriptAbsPath = "";
								aFileName = "";
								for(k = 0;k < resFileName.length;k ++){
									aFileName = resFileName[k].getName();
									if(aFileName.equals("index.xml")){
										scriptAbsPath = resFileName[k].getAbsolutePath();
										folderPath = resFiles[j].getAbsolutePath()+File.separator;
									}
									
									if(aFileName.equals("index.db")){//表示case中已经包含index.db文件，只要去读取即可。
										SearchWordInfoDao wordInfoDao = new SearchWordInfoDao(resFiles[j].getAbsolutePath()+File.separator);
										ArrayList<SearchWordInfo> dbInfos = wordInfoDao.query();
										if(dbInfos != null)
											folderInfos.add(dbInfos);
										wordInfoDao.close();
										// Breaking leaves k below the file count, which is what
										// makes the XML branch below skip this folder.
										break;
									}
								}
				
								//未找到index.db时，解析index.xml并生成数据库
								if(k == resFileName.length && !scriptAbsPath.equals("")){
									// Reached only when the loop ran to the end without finding
									// index.db and an index.xml was seen; the parsed case is also
									// handed to SpeciesEntityManager before its words are indexed.
									CaseEntity caseEntity = XmlParser.parseCaseXML(scriptAbsPath, folderPath);
									SpeciesEntityManager.instance().addCaseEntity(folderPath, caseEntity);
									ArrayList<SearchWordInfo> infos = parseWordInfoFromCaseEntity(caseEntity);
									if(infos != null){
										folderInfos.add(infos);
										//将此folder下得wordInfo写入数据库
										SearchWordInfoDao wordInfoDao = new SearchWordInfoDao(folderPath);
										// Writes the rows so that the next scan takes the index.db
										// branch for this folder.
										for(int dbi = 0;dbi < infos.size();dbi ++){
											wordInfoDao.insert(infos.get(dbi));
										}
										wordInfoDao.close();
									}
										
								}
							}
						}
					} catch (XmlPullParserException e) {
						// A parse or I/O failure abandons the remaining case folders of this
						// top-level folder, but the scan goes on with the next top-level folder.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			hasFinishLoadWordInfo = true;
		}
	}
	
	/**
	 * Wraps the index.db inside one given folder; each instance owns its connection until close is
	 * called.
	 */
	protected class SearchWordInfoDao{
		private SQLiteDatabase mySql = null;
		private File dbFile;//目标文件
		/**
		 * Creates the folder and an empty file when they are missing, then opens the file and
		 * ensures the table exists. An IOException leaves mySql null, so later calls open the file
		 * through getOpenDB.
		 */
		public SearchWordInfoDao(String fileAbsoPath){
			File pathDir = new File(fileAbsoPath);
			if(!pathDir.exists())
				pathDir.mkdirs();
			
			String absoFilePath;
			// Adds a separator only when it is missing, so "/a/b" and "/a/b/" both give
			// "/a/b/index.db".
			if(fileAbsoPath.endsWith(File.separator))
				absoFilePath = fileAbsoPath+DB_NAME;
			else
				absoFilePath = fileAbsoPath+File.separator+DB_NAME;
			try {

				dbFile = new File(absoFilePath);
				if(!dbFile.exists()){
					dbFile.createNewFile();
				}
				mySql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				if(mySql != null)
					mySql.execSQL(CREATE_LIST_TABLE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * With needUid false, _id is left out so that AUTOINCREMENT assigns it; every caller here
		 * passes false.
		 */
		private ContentValues getContentValue(SearchWordInfo entity, boolean needUid) {
			ContentValues cv = new ContentValues();
			if (needUid)
				cv.put("_id", entity._id);
			cv.put("cnWord", entity.cnWord);
			cv.put("enWord",entity.enWord);
			cv.put("picAbsoPath", entity.picAbsoPath);
			cv.put("descEmit", entity.descEmit);
			cv.put("word_index", entity.word_index);
			return cv;
		}
		
		/**
		 * Reopens the file if close was called or the constructor did not open it, so the DAO
		 * stays usable after close.
		 */
		private SQLiteDatabase getOpenDB(){
			if(mySql == null || !mySql.isOpen())
				mySql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			return mySql;
		}
		
		public boolean insert(SearchWordInfo info){
			boolean bRtn = false;
			if(info != null){
				SQLiteDatabase sql = getOpenDB();
				if(sql != null){
					ContentValues cv = getContentValue(info, false);
					// SQLiteDatabase.insert returns -1 on failure.
					if(sql.insert(DB_TABLE, null, cv) != -1){
						bRtn = true;
					}
				}
			}
			
			return bRtn;
		}
		
		public boolean delete(int id){
			boolean bRtn = false;
			SQLiteDatabase sql = getOpenDB();
			// True only if a row with that _id existed and was removed.
			int nRtn = sql.delete(DB_TABLE, "_id=?",
					new String[]{id+""});
			if(nRtn > 0)
				bRtn = true;
			return bRtn;
		}
		
		//更新一条信息
		public boolean update(SearchWordInfo info,int id){
			boolean bRtn = false;
			SQLiteDatabase sql = getOpenDB();
			ContentValues cv = getContentValue(info, false);

			int nRtn = sql.update(DB_TABLE, cv, "_id=?",
					new String[]{id+""});
			if(nRtn > 0)
				bRtn = true;
			return bRtn;
		}
		
		//查询一条信息
		public SearchWordInfo query(int id){
			SearchWordInfo info = null;
			SQLiteDatabase sql = getOpenDB();
			Cursor cursor = sql.rawQuery("SELECT * FROM word_index WHERE _id=?",
					new String[]{id+""});
			if(cursor != null && cursor.moveToFirst()){
				info = getEntityFromCursor(cursor);
			}
			if(cursor != null)
				cursor.close();
			
			return info;
		}
		
		//查询所有信息
		public ArrayList<SearchWordInfo> query(){
			ArrayList<SearchWordInfo> infos = null;
			SQLiteDatabase sql = getOpenDB();
			Cursor cursor = sql.rawQuery("SELECT * FROM word_index",null);
			if(cursor != null && cursor.getCount() > 0){
				infos = new ArrayList<SearchWordInfo>();
				// Starting from the position before the first row, moveToNext visits every row
				// once.
				while(cursor.moveToNext()){
					infos.add(getEntityFromCursor(cursor));
				}
			}
			if(cursor != null)
				cursor.close();
			return infos;
		}
		
		/**
		 * getColumnIndexOrThrow throws if a column is absent, so this works only with the
		 * CREATE_LIST_TABLE schema.
		 */
		private SearchWordInfo getEntityFromCursor(Cursor cursor) {
			SearchWordInfo entity = new SearchWordInfo();
			entity._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			entity.cnWord = cursor.getString(cursor.getColumnIndexOrThrow("cnWord"));
			entity.enWord = cursor.getString(cursor.getColumnIndexOrThrow("enWord"));
			entity.picAbsoPath = cursor.getString(cursor.getColumnIndexOrThrow("picAbsoPath"));
			entity.descEmit = cursor.getString(cursor.getColumnIndexOrThrow("descEmit"));
			entity.word_index = cursor.getInt(cursor.getColumnIndexOrThrow("word_index"));
			return entity;
		}
		
		public void close(){
			if(mySql != null && mySql.isOpen()){
				mySql.close();
				// Nulled so that getOpenDB reopens the file on the next call.
				mySql = null;
			}
		}
	}
}
