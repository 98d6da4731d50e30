/*
 * Keeps a per-user download queue in one SQLite table stored under the app's files directory, and
 * answers the counts, lists and state changes that the download screens need. Each method works
 * through the `database` field, which only open() sets, so open() must run before any other call
 * and close() ends the instance's use. Most queries are limited to the storage chosen by
 * Common.getSettingSdcard() through the file_storage column, and many also to one user id. A row
 * counts as finished when down_complete is 2; unfinished rows are ordered by down_seq, which
 * DownMaxSeq extends and updateDownLoadSeq reorders, and finishing a row resets its down_seq to 0.
 */
package kr.selmelor.smartcrew3down.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.data.DownItem;

public class DbControl {
	/**
	 * Joined to getFilesDir() in the helper constructor, so the store is the file
	 * <filesDir>/smartfile rather than a name inside the default databases folder.
	 */
	private static final String DATABASE_NAME = "smartfile";
	/**
	 * The helper compares the stored version with this one; stores at 1 to 9 or 12 gain columns
	 * and stores at 10, 11, 13 or 14 are rebuilt empty, so raising it needs a matching case in
	 * onUpgrade or the default branch leaves the table unchanged.
	 */
	private static final int DATABASE_VERSION = 15;
	public static final String DATABASE_TABLE = "smartfile_content_down";

	public static final String BOARD_IDX_COLUMN = "board_idx";
	public static final String FILE_IDX_COLUMN = "file_idx";
	public static final String REALNAME_COLUMN = "realname";
	public static final String SIZE_COLUMN = "size";
	public static final String SIZE2_COLUMN = "size2";
	public static final String CATEGORY_COLUMN = "category";
	public static final String ENCODE_HASH_COLUMN = "encode_hash";
	public static final String PLAY_TIME_COLUMN = "play_time";
	/**
	 * The stored column name is this string as spelled, and existing tables carry it, so changing
	 * the value would no longer match them.
	 */
	public static final String DOWNLOAD_SIZE_COLUMN = "donwload_size";
	/**
	 * Throughout this class the value 2 means finished and any other value means not finished; new
	 * rows default to 0.
	 */
	public static final String DOWN_COMPLETE_COLUMN = "down_complete";
	public static final String REQUEST_FILE_NAME_COLUMN = "request_fileName";

	/**
	 * Holds a 14-digit local timestamp from dateFormat, written on insert and on every state
	 * change.
	 */
	public static final String DOWN_REGDATE_COLUMN = "down_regdate";

	/**
	 * Queue position within one user and storage, starting at 1 from DownMaxSeq; finished rows are
	 * set to 0.
	 */
	public static final String DOWN_SEQ_COLUMN = "down_seq";
	public static final String TOTAL_CNT_COLUMN = "total_cnt";
	public static final String USER_ID_COLUMN = "user_id";
	public static final String TITLE_URL_COLUMN = "title_url";
	public static final String FILE_PATH_COLUMN = "file_path";
	/**
	 * Compared against Common.getSettingSdcard() in most queries, so rows saved under another
	 * storage setting stay hidden until that setting is chosen again.
	 */
	public static final String FILE_STORAGE = "file_storage";

	public static final String ARRAYNUM_COLUMN = "arrayNum";

	/**
	 * Read back as 0 for a normal download and any other value for a grid download.
	 */
	public static final String DOWNLOAD_TYPE_COLUMN = "dwon_type";

	/** grid down */
	public static final String GRID_DOWN_DOMAIN_COLUMN 					= "g_domain";
	public static final String GRID_DOWN_PORT_COLUMN 					= "g_port";
	public static final String GRID_DOWN_SERVERFILENAME_COLUMN 			= "g_server_filename";
	public static final String GRID_IS_SUBTITLE_COLUMN 					= "g_is_subtitle";
	public static final String GRID_SUBTITLE_FILENAME_COLUMN 			= "g_subtitle_filename";
	public static final String GRID_SUBTITLE_DOMAIN_COLUMN 				= "g_subtitle_domain";
	public static final String GRID_SUBTITLE_PORT_COLUMN 				= "g_subtitle_port";
	public static final String GRID_SUBTITLE_SERVER_FILENAME_COLUMN 	= "g_subtitle_server_filename";
	public static final String GRID_SUBTITLE_FILE_IDX_COLUMN 			= "g_subtitle_file_idx";
	public static final String GRID_SUBTITLE_FILE_SIZE_COLUMN 			= "g_subtitle_file_size";
	/** grid down end */
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Only id is a key, so several rows may share a file_idx and every lookup by file_idx can
		 * match more than one. The NOT NULL columns without defaults must be supplied on insert,
		 * or SQLiteDatabase.insert fails and returns -1. The grid column defaults are the same as
		 * the ones onUpgrade adds.
		 */
		private static final String CREATE_TABLE_SQL = "CREATE TABLE " + DATABASE_TABLE + " ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + BOARD_IDX_COLUMN + " INTEGER NOT NULL, "
				+ FILE_IDX_COLUMN + " INTEGER NOT NULL, " + REALNAME_COLUMN + " TEXT NOT NULL, " + SIZE_COLUMN + " LONG default 0,"
				+ SIZE2_COLUMN + " TEXT NOT NULL," + CATEGORY_COLUMN + " INTEGER not null , " + ENCODE_HASH_COLUMN + " TEXT NOT NULL,"
				+ DOWN_REGDATE_COLUMN + " TEXT ," + PLAY_TIME_COLUMN + " TEXT not null," + DOWNLOAD_SIZE_COLUMN + " LONG default 0,"
				+ DOWN_COMPLETE_COLUMN + " INTEGER default 0," + DOWN_SEQ_COLUMN + " INTEGER default 0 ," + TITLE_URL_COLUMN + " TEXT not null,"
				+ REQUEST_FILE_NAME_COLUMN + " TEXT not null, " + TOTAL_CNT_COLUMN + " INTEGER default 0, " + USER_ID_COLUMN + " TEXT NOT NULL ,"
				+ FILE_PATH_COLUMN + " TEXT not null ," + FILE_STORAGE + " INTEGER default 0 ,"
				+ ARRAYNUM_COLUMN + " INTEGER NOT NULL,"
				/** grid download*/
				+ DOWNLOAD_TYPE_COLUMN + " INTEGER default 0, "
				+ GRID_DOWN_DOMAIN_COLUMN + " TEXT default '', "
				+ GRID_DOWN_PORT_COLUMN + " TEXT default '', "
				+ GRID_DOWN_SERVERFILENAME_COLUMN + " TEXT default '', "
				+ GRID_IS_SUBTITLE_COLUMN + " INTEGER default 0, "
				+ GRID_SUBTITLE_FILENAME_COLUMN + " TEXT default '', "
				+ GRID_SUBTITLE_DOMAIN_COLUMN + " TEXT default '', "
				+ GRID_SUBTITLE_PORT_COLUMN + " TEXT default '', "
				+ GRID_SUBTITLE_SERVER_FILENAME_COLUMN + " TEXT default '', "
				+ GRID_SUBTITLE_FILE_IDX_COLUMN + " TEXT default '0', "
				+ GRID_SUBTITLE_FILE_SIZE_COLUMN + " TEXT default '0'"
				+ " );";

		public DatabaseHelper(Context context) {
			// Passing an absolute path makes SQLiteOpenHelper open that file directly instead of
			// resolving the name under the databases folder.
			super(context, context.getFilesDir().getPath() + "/" + DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the helper finds no database file, and again from onUpgrade after the
			// table is dropped.
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each case falls through to the later steps, so an old store gains every column it
			// lacks: version 1 file_storage, then up to version 2 arrayNum, then up to version 9
			// and version 12 the grid columns.
			switch (oldVersion) {
				case 1:
					// Each block commits in its own transaction; only IllegalStateException is
					// caught, so an SQLException from execSQL leaves onUpgrade after
					// endTransaction rolls that block back.
					try {
						db.beginTransaction();
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + FILE_STORAGE + " Integer DEFAULT 0");
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				case 2:
					try {
						db.beginTransaction();
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + ARRAYNUM_COLUMN + " Integer DEFAULT 0");
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				// Reached directly from versions 3 to 9 or 12, or by falling through from 1 or 2;
				// all eleven grid columns are added in one transaction and break then skips the
				// rebuild below.
				case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 12:
					// grid download 컬럼 추가, 기본값은 CREATE_TABLE_SQL 과 같다
					try {
						db.beginTransaction();
						for (String column : new String[] { DOWNLOAD_TYPE_COLUMN + " INTEGER default 0", GRID_DOWN_DOMAIN_COLUMN + " TEXT default ''",
								GRID_DOWN_PORT_COLUMN + " TEXT default ''", GRID_DOWN_SERVERFILENAME_COLUMN + " TEXT default ''", GRID_IS_SUBTITLE_COLUMN + " INTEGER default 0",
								GRID_SUBTITLE_FILENAME_COLUMN + " TEXT default ''", GRID_SUBTITLE_DOMAIN_COLUMN + " TEXT default ''", GRID_SUBTITLE_PORT_COLUMN + " TEXT default ''",
								GRID_SUBTITLE_SERVER_FILENAME_COLUMN + " TEXT default ''", GRID_SUBTITLE_FILE_IDX_COLUMN + " TEXT default '0'", GRID_SUBTITLE_FILE_SIZE_COLUMN + " TEXT default '0'" }) {
							db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + column);
						}
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					break;
				// These versions are rebuilt from CREATE_TABLE_SQL, so every stored row is lost.
				case 10:
				case 11:
				case 13:
				case 14:
					// 테이블을 지우고 새로 생성
					try {
						db.beginTransaction();
						db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
						// Running onCreate inside the same transaction makes the drop and the
						// create commit together, or roll back together and keep the old table.
						onCreate(db);
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					break;
				// Any other stored version leaves the table as it is.
				default:
					return;
			}
		}
	}

	private final Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Null until open() runs; every query method reads it without checking.
	 */
	private SQLiteDatabase database;
	/**
	 * One formatter is shared by insertContent and updateDownLoadState; it uses the default locale
	 * and time zone.
	 */
	private SimpleDateFormat dateFormat;

	public DbControl(Context ctx) {
		this.context = ctx;
		// Year comes first in the 14 digits, so sorting the stored text also sorts by time.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	/**
	 * Returns the next free queue slot for a user in the current storage: the largest down_seq
	 * plus 1. With rows at 1, 2 and 3 it returns 4; with no rows, or only finished rows at 0,
	 * ifnull and max give 1. An aggregate query always yields one row, so moveToFirst succeeds.
	 */
	public int DownMaxSeq(String user_id) {
		int result = 0;
		Cursor cursor = database.rawQuery("select ifnull(max(" + DOWN_SEQ_COLUMN + "),0)+1 from " + DATABASE_TABLE + " where " + USER_ID_COLUMN
				+ "= ? and " + FILE_STORAGE + " = " + Common.getSettingSdcard(), new String[] { String.valueOf(user_id) });

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			} else {
				result = 0;
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Writes arrayNum, path and name to every row with this file_idx in the current storage; true
	 * when at least one row changed.
	 */
	public boolean arrayNumUpdate(int _arrayNum, int _file_idx, String path, String realname) {
		ContentValues args = new ContentValues();
		args.put(ARRAYNUM_COLUMN, _arrayNum);
		args.put(FILE_PATH_COLUMN, path);
		args.put(REALNAME_COLUMN, realname);
		return database.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + _file_idx + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;
	}

	/**
	 * Closes the connection, asks SQLite to free cached memory, then closes the helper; the
	 * instance needs open() again before further use.
	 */
	public void close() {
		database.close();
		SQLiteDatabase.releaseMemory();
		dbHelper.close();
	}

	/**
	 * Removes every row for all users and storages.
	 */
	public void deleteAllRows() {
		database.delete(DATABASE_TABLE, null, null);
	}

	/** 멀티 파일 리스트 삭제용 */
	public boolean deleteContent(int _board_idx) {
		// Removes only the unfinished rows of a board in the current storage, for all users;
		// finished rows stay.
		return database.delete(DATABASE_TABLE, BOARD_IDX_COLUMN + " = " + _board_idx + " and " + DOWN_COMPLETE_COLUMN + " != " + 2 + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;
	}

	/** 멀티 파일 STORAGE 삭제용 */
	public boolean deleteStorageContent(int _idx) {
		// Removes rows with this file_idx in the current storage whatever their state or user.
		return database.delete(DATABASE_TABLE, FILE_IDX_COLUMN + " =" + _idx + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;
	}

	/** 멀티 파일 STORAGE 여러개 삭제용 */
	public boolean deleteStorageContent(String idx) {
		// idx is inserted unchanged after "in", so the caller must pass a bracketed list such as
		// "(3,5,9)".
		return database.delete(DATABASE_TABLE, FILE_IDX_COLUMN + " in " + idx + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;
	}

	/**
	 * Counts finished rows of one board for a user in the current storage; with downlodingStandby
	 * it splits that board's rows by state.
	 */
	public int downloadCompleteCnt(int _board_idx, String user_id) {

		int result = 0;
		Cursor cursor = database.rawQuery("select count(" + FILE_IDX_COLUMN + ") from " + DATABASE_TABLE + " where " + BOARD_IDX_COLUMN + " ="
				+ _board_idx + " and " + DOWN_COMPLETE_COLUMN + " = " + 2 + " and " + USER_ID_COLUMN + " =? and " + FILE_STORAGE + " = "
				+ Common.getSettingSdcard(), new String[] { String.valueOf(user_id) });
		if (null != cursor) {
			if (cursor.moveToFirst())
				result = cursor.getInt(0);
			cursor.close();
		}
		return result;

	}

	/**
	 * Sums the full file size, not the downloaded byte count, of finished rows for all users in
	 * the current storage; SQLite's sum over no rows is NULL.
	 */
	public long downloadCompleteSize() {
		long result = 0;
		Cursor cursor = database.rawQuery("select sum(" + SIZE_COLUMN + ") from " + DATABASE_TABLE + " where " + DOWN_COMPLETE_COLUMN + " = " + 2
				+ " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null);
		if (null != cursor) {
			if (cursor.moveToFirst())
				result = cursor.getLong(0);
			cursor.close();
		}
		return result;
	}

	/**
	 * Counts the unfinished rows of one board for a user in the current storage.
	 */
	public int downlodingStandby(int _board_idx, String user_id) {
		int result = 0;
		Cursor cursor = database.rawQuery("select count(" + FILE_IDX_COLUMN + ") from " + DATABASE_TABLE + " where " + BOARD_IDX_COLUMN + " ="
				+ _board_idx + " and " + DOWN_COMPLETE_COLUMN + " != " + 2 + " and " + USER_ID_COLUMN + " =? and " + FILE_STORAGE + " = "
				+ Common.getSettingSdcard(), new String[] { String.valueOf(user_id) });
		if (null != cursor) {
			if (cursor.moveToFirst())
				result = cursor.getInt(0);
			cursor.close();
		}
		return result;

	}

	/**
	 * Type 1 selects unfinished rows and any other type finished rows, for one user in the current
	 * storage, ordered by down_seq. Rows are then checked against files on disk, and a row whose
	 * file is already complete is marked finished and left out of the list.
	 */
	public ArrayList<DownItem> fetchAllContent(int type, String user_id) {
		String sql = "";

		ArrayList<DownItem> res = new ArrayList<DownItem>();

		// 1 은 다운로드중 파일, 그 외는 완료된 파일
		if (type == 1) {
			sql = DOWN_COMPLETE_COLUMN + " != " + 2 + " and " + USER_ID_COLUMN + " =? and " + FILE_STORAGE + "=" + Common.getSettingSdcard();
		} else {
			sql = DOWN_COMPLETE_COLUMN + " = " + 2 + " and " + USER_ID_COLUMN + " =? and " + FILE_STORAGE + "=" + Common.getSettingSdcard();
		}

		// 기존 테이블 필요한 정보만
		Cursor cursor = database.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, BOARD_IDX_COLUMN, REALNAME_COLUMN, SIZE_COLUMN, SIZE2_COLUMN,
				CATEGORY_COLUMN, ENCODE_HASH_COLUMN, DOWN_REGDATE_COLUMN, PLAY_TIME_COLUMN, DOWNLOAD_SIZE_COLUMN, DOWN_COMPLETE_COLUMN, DOWN_SEQ_COLUMN,
				TITLE_URL_COLUMN, REQUEST_FILE_NAME_COLUMN, TOTAL_CNT_COLUMN, USER_ID_COLUMN, FILE_PATH_COLUMN, ARRAYNUM_COLUMN,
				/** grid download*/
				DOWNLOAD_TYPE_COLUMN,
				GRID_DOWN_DOMAIN_COLUMN, GRID_DOWN_PORT_COLUMN, GRID_DOWN_SERVERFILENAME_COLUMN,
				GRID_IS_SUBTITLE_COLUMN, 
				GRID_SUBTITLE_FILENAME_COLUMN, GRID_SUBTITLE_DOMAIN_COLUMN, GRID_SUBTITLE_PORT_COLUMN, GRID_SUBTITLE_SERVER_FILENAME_COLUMN, 
				GRID_SUBTITLE_FILE_IDX_COLUMN, GRID_SUBTITLE_FILE_SIZE_COLUMN}
				, sql, new String[] { String.valueOf(user_id) }, null, null, DOWN_SEQ_COLUMN + " asc", null);
		if (cursor != null) {

			while (cursor.moveToNext()) {
				// The file is located from the storage root and the realname column, not from the
				// stored file_path.
				File checkFile = new File(Common.getSdcardStorage() + "/" + cursor.getString(2));// 원래이름
				// The condition reduces to "file missing or length differs from size": with size
				// 1000, a 400-byte file or no file keeps the row, while a 1000-byte file goes to
				// the else branch.
				if (checkFile.exists() && checkFile.length() != cursor.getLong(3) || !checkFile.exists()) {
					// Indexes follow the projection above; inserting a column there shifts every
					// later index.
					DownItem item = new DownItem.Builder()
							.setFile_idx(cursor.getInt(0))
							.setBoard_idx(cursor.getInt(1))
							.setRealname(cursor.getString(2))
							.setFileSize(cursor.getLong(3))
							.setFileSize2(cursor.getString(4))
							.setCategory(cursor.getInt(5))
							.setEncode_hash(cursor.getString(6))
							.setDown_reg_date(cursor.getString(7))
							.setPlay_time(cursor.getString(8))
							.setDownload_size(cursor.getLong(9))
							.setDown_complete(cursor.getInt(10))
							.setDown_seq(cursor.getInt(11))
							.setTitle_img(cursor.getString(12))
							.setRequestFileName(cursor.getString(13))
							.setTotalCnt(cursor.getInt(14))
							.setUser_id(cursor.getString(15))
							.setFilePath(cursor.getString(16))
							.setArrayNum(cursor.getInt(17))
							/** grid download */
							.setMode(cursor.getInt(18) == 0 ? DownItem.DOWNLOAD_MDOE.NOMAL_DOWN : DownItem.DOWNLOAD_MDOE.GRID_DOWN)
							.setDomain(cursor.getString(19))
							.setPort(cursor.getString(20))
							.setServer_filename(cursor.getString(21))
							.setIs_subtitle(cursor.getInt(22) == 0 ? false : true)
							.setSubtitle_filename(cursor.getString(23))
							.setSubtitle_domain(cursor.getString(24))
							.setSubtitle_port(cursor.getString(25))
							.setSubtitle_server_filename(cursor.getString(26))
							.setSubtitle_file_idx(cursor.getString(27))
							.setSubtitle_file_size(cursor.getString(28))							
							.build();
					res.add(item);

				} else if (checkFile.exists() && checkFile.length() == cursor.getLong(3)) {
					// 파일이 존재하지만 다운로드 완료되지 않은 경우
					updateDownLoadState(cursor.getInt(0), 2);
				}

			}
			cursor.close();
		}

		return res;
	}

	/**
	 * Returns only index, name, size and arrayNum of finished rows for all users in the current
	 * storage, in no set order.
	 */
	public ArrayList<DownItem> fetchCategoryContent() {
		ArrayList<DownItem> res = new ArrayList<DownItem>();

		Cursor cursor = database.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, REALNAME_COLUMN, SIZE_COLUMN, ARRAYNUM_COLUMN }, DOWN_COMPLETE_COLUMN + " = " + 2
				+ " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {

				DownItem item = new DownItem.Builder()
						.setRealname(cursor.getString(1))
						.setFileSize(cursor.getLong(2))
						.setFile_idx(cursor.getInt(0))
						.setArrayNum(cursor.getInt(3))
						.build();

				res.add(item);
			}
			cursor.close();
		}
		return res;
	}

	/**
	 * Constants.CATEGORY_ALL drops the category filter; rows in every state and for every user are
	 * returned, and ordering by down_complete desc puts finished rows (2) first.
	 */
	public ArrayList<DownItem> fetchCategoryContent(int category) {
		String sql = "";

		ArrayList<DownItem> res = new ArrayList<DownItem>();

		// 0 은 전체 카테고리
		if (category == Constants.CATEGORY_ALL) {
			sql = FILE_STORAGE + "=" + Common.getSettingSdcard();
		} else {
			sql = CATEGORY_COLUMN + " = " + category + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard();
		}

		// 기존 테이블 필요한 정보만
		Cursor cursor = database.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, BOARD_IDX_COLUMN, REALNAME_COLUMN, SIZE_COLUMN, SIZE2_COLUMN,
				CATEGORY_COLUMN, ENCODE_HASH_COLUMN, DOWN_REGDATE_COLUMN, PLAY_TIME_COLUMN, DOWNLOAD_SIZE_COLUMN, DOWN_COMPLETE_COLUMN, DOWN_SEQ_COLUMN,
				TITLE_URL_COLUMN, REQUEST_FILE_NAME_COLUMN, FILE_PATH_COLUMN, ARRAYNUM_COLUMN,
				/** grid download*/
				DOWNLOAD_TYPE_COLUMN, 
				GRID_DOWN_DOMAIN_COLUMN, GRID_DOWN_PORT_COLUMN, GRID_DOWN_SERVERFILENAME_COLUMN,
				GRID_IS_SUBTITLE_COLUMN, 
				GRID_SUBTITLE_FILENAME_COLUMN, GRID_SUBTITLE_DOMAIN_COLUMN, GRID_SUBTITLE_PORT_COLUMN, GRID_SUBTITLE_SERVER_FILENAME_COLUMN, 
				GRID_SUBTITLE_FILE_IDX_COLUMN, GRID_SUBTITLE_FILE_SIZE_COLUMN}
				, sql, null, null, null, DOWN_COMPLETE_COLUMN + " desc", null);

		if (cursor != null) {

			while (cursor.moveToNext()) {
				LogUtils.vv("DEBUG13", "카테고리  : " + cursor.getString(2) + ", category : " + category);
				// This projection lacks total_cnt and user_id, so from file_path on the indexes
				// are two lower than in fetchAllContent.
				DownItem item = new DownItem.Builder()
						.setFile_idx(cursor.getInt(0))
						.setBoard_idx(cursor.getInt(1))
						.setRealname(cursor.getString(2))
						.setFileSize(cursor.getLong(3))
						.setFileSize2(cursor.getString(4))
						.setCategory(cursor.getInt(5))
						.setEncode_hash(cursor.getString(6))
						.setDown_reg_date(cursor.getString(7))
						.setPlay_time(cursor.getString(8))
						.setDownload_size(cursor.getLong(9))
						.setDown_complete(cursor.getInt(10))
						.setDown_seq(cursor.getInt(11))
						.setTitle_img(cursor.getString(12))
						.setRequestFileName(cursor.getString(13))
						.setFilePath(cursor.getString(14))
						.setArrayNum(cursor.getInt(15))
						/** grid download */
						.setMode(cursor.getInt(16) == 0 ? DownItem.DOWNLOAD_MDOE.NOMAL_DOWN : DownItem.DOWNLOAD_MDOE.GRID_DOWN)
						.setDomain(cursor.getString(17))
						.setPort(cursor.getString(18))
						.setServer_filename(cursor.getString(19))
						.setIs_subtitle(cursor.getInt(20) == 0 ? false : true)
						.setSubtitle_filename(cursor.getString(21))
						.setSubtitle_domain(cursor.getString(22))
						.setSubtitle_port(cursor.getString(23))
						.setSubtitle_server_filename(cursor.getString(24))
						.setSubtitle_file_idx(cursor.getString(25))
						.setSubtitle_file_size(cursor.getString(26))
						.build();
				
				res.add(item);
			}
			cursor.close();
		}
		return res;
	}

	/**
	 * Reads size from the first row with this file_idx in any storage, or 0 when none exists.
	 */
	public long getFileSize(int file_idx) {
		long res = 0;

		Cursor cursor = database.rawQuery("select " + SIZE_COLUMN + " from " + DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx, null);

		if (null != cursor) {
			if (cursor.moveToFirst())
				res = cursor.getLong(0);
		}
		return res;
	}

	/**
	 * Returns the user of the first row with this file_idx in any storage, or null when none
	 * exists.
	 */
	public String getUserId(int file_idx) {
		String res = null;

		Cursor cursor = database.rawQuery("select " + USER_ID_COLUMN + " from " + DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx, null);

		if (null != cursor) {
			if (cursor.moveToFirst())
				res = cursor.getString(0);
		}
		return res;
	}

	/**
	 * Insert a new item into the database.
	 * 
	 * @param item
	 *            The DownItem item to insert into the database
	 * @return The ID the newly inserted item
	 */
	public long insertContent(DownItem item) {
		ContentValues values = new ContentValues();

		// Now add each column of data
		values.put(BOARD_IDX_COLUMN, item.board_idx);
		values.put(FILE_IDX_COLUMN, item.file_idx);
		values.put(REALNAME_COLUMN, item.realname);
		values.put(SIZE_COLUMN, item.fileSize);
		values.put(SIZE2_COLUMN, item.fileSize2);
		values.put(CATEGORY_COLUMN, item.category);
		values.put(ENCODE_HASH_COLUMN, item.encode_hash);

		// The registration time is taken from the clock, not from the item.
		values.put(DOWN_REGDATE_COLUMN, dateFormat.format(new Date(System.currentTimeMillis())));
		values.put(PLAY_TIME_COLUMN, item.play_time);

		// The item's own down_seq is not used: the row goes to the end of its user's queue in the
		// current storage, so with a largest slot of 4 it gets 5.
		values.put(DOWN_SEQ_COLUMN, DownMaxSeq(item.getUser_id()));
		values.put(TITLE_URL_COLUMN, item.title_img);
		values.put(REQUEST_FILE_NAME_COLUMN, item.requestFileName);
		values.put(TOTAL_CNT_COLUMN, item.getTotalCnt());
		values.put(USER_ID_COLUMN, item.getUser_id());
		values.put(FILE_PATH_COLUMN, item.filepath);
		values.put(FILE_STORAGE, item.fileStorage);
		values.put(ARRAYNUM_COLUMN, item.arrayNum);

		// Taken from the item, so a caller may insert a row that is already finished.
		values.put(DOWN_COMPLETE_COLUMN, item.down_complete);

		/**
		 * grid download
		 */
		values.put(DOWNLOAD_TYPE_COLUMN, item.mode.getValue());						//* 다운로드 타입
		values.put(GRID_DOWN_DOMAIN_COLUMN, item.domain);								//* 그리드 다운용 domain
		values.put(GRID_DOWN_PORT_COLUMN, item.port);								//* 그리드 다운용 port
		values.put(GRID_DOWN_SERVERFILENAME_COLUMN, item.server_filename);			//* 그리드 다운용 server_filename
		values.put(GRID_IS_SUBTITLE_COLUMN, item.is_subtitle ? 1 : 0);					//* 자막 존재 유무
		values.put(GRID_SUBTITLE_FILENAME_COLUMN, item.subtitle_filename);			//* 자막 파일명
		values.put(GRID_SUBTITLE_DOMAIN_COLUMN, item.subtitle_domain);					//* 자막 domain
		values.put(GRID_SUBTITLE_PORT_COLUMN, item.subtitle_port);						//* 자막 port
		values.put(GRID_SUBTITLE_SERVER_FILENAME_COLUMN, item.subtitle_server_filename); //* 자막 server_filename
		values.put(GRID_SUBTITLE_FILE_IDX_COLUMN, item.subtitle_file_idx);				//* 자막 file_idx
		values.put(GRID_SUBTITLE_FILE_SIZE_COLUMN, item.subtitle_file_size);			//* 자막 file_size

		LogUtils.vv("DEBUG20", "파일 패스 : " + item.filepath);
		// Returns the new row id, or -1 when the insert fails.
		return database.insert(DATABASE_TABLE, null, values);

	}

	/** 다운로드 완료인지 체크용 */
	public boolean isDownComplete(int _file_idx) {
		// True when any row with this file_idx is finished, in any storage and for any user.
		boolean result = false;
		Cursor cursor = database.rawQuery("select count(" + FILE_IDX_COLUMN + ") from " + DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + _file_idx
				+ " and " + DOWN_COMPLETE_COLUMN + " = " + 2, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}

		}
		return result;
	}

	public boolean isDownload(int file_idx) {
		// True when a row with this file_idx exists that is not finished, in any storage.
		Cursor cursor = database.rawQuery("select " + FILE_IDX_COLUMN + " from " + DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx + " and "
				+ DOWN_COMPLETE_COLUMN + " != " + 2, null);
		if (null != cursor) {
			if (cursor.moveToFirst())
				return true;
		}
		return false;
	}

	public boolean isExist(int file_idx) {
		// True when a row with this file_idx exists in the current storage, in any state.
		Cursor cursor = database.rawQuery("select " + FILE_IDX_COLUMN + " from " + DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx + " and "
				+ FILE_STORAGE + " = " + Common.getSettingSdcard(), null);
		if (null != cursor) {
			if (cursor.moveToFirst())
				return true;
		}
		return false;
	}

	public int isStorageContent(String _realName) {
		int res = 0;
		// Counts rows whose realname matches exactly, across all users and storages; the name is
		// passed as a bind argument.
		Cursor cursor = database.rawQuery("select count(" + FILE_IDX_COLUMN + ") from " + DATABASE_TABLE + " where " + REALNAME_COLUMN + " = ?", new String[] { String.valueOf(_realName) });
		if (null != cursor) {
			if (cursor.moveToFirst())
				res = cursor.getInt(0);
		}
		return res;

	}

	/**
	 * Open the library file. It will be created if it does not exist.
	 * 
	 * @throws SQLException
	 *             if the file cannot be opened for writing
	 */
	public DbControl open() throws SQLException {
		// getWritableDatabase creates the table or runs onUpgrade on first open, depending on the
		// stored version. Opens are serialized: the start-up scan opens on its own thread, and two
		// helpers opening a new file at once would both create the table.
		synchronized (DbControl.class) {
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
		}
		// Returns this so construction and opening can be chained.
		return this;
	}

	/**
	 * Moves one item from org_seq to seq in a user's queue and shifts the items between. Moving 2
	 * to 5: rows at 3, 4 and 5 become 2, 3 and 4, then the item is set to 5. Moving 5 to 2: rows
	 * at 2, 3 and 4 become 3, 4 and 5, then the item gets 2. The ranges exclude org_seq, so the
	 * moved row is never shifted; when org_seq equals seq the range is empty and nothing changes.
	 */
	public void updateDownLoadSeq(String user_id, int file_idx, int org_seq, int seq) {

		StringBuilder sql = new StringBuilder();
		StringBuilder sql2 = new StringBuilder();
		// Only the user's queue in the current storage is shifted and moved.
		String queue = " and " + USER_ID_COLUMN + " = ? and " + FILE_STORAGE + " = " + Common.getSettingSdcard();
		if (org_seq < seq) {
			sql.append("update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN + " = " + DOWN_SEQ_COLUMN + " - 1 where " + DOWN_SEQ_COLUMN + " <= " + seq
					+ " and " + DOWN_SEQ_COLUMN + " > " + org_seq + queue);
			sql2.append("update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN + " = " + seq + " where " + FILE_IDX_COLUMN + " =" + file_idx + queue);

		} else {
			// 위로올라왔을때

			sql.append("update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN + " = " + DOWN_SEQ_COLUMN + " + 1 WHERE " + DOWN_SEQ_COLUMN + " >= " + seq
					+ " and " + DOWN_SEQ_COLUMN + " < " + org_seq + queue);
			sql2.append("update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN + " = " + seq + " where " + FILE_IDX_COLUMN + " =" + file_idx + queue);

		}
		LogUtils.vv("DEBUG12", "from_sql : " + sql.toString());
		LogUtils.vv("DEBUG12", "to_sql : " + sql2.toString());
		// The shift must run before the move; each statement binds user_id to its single
		// placeholder, and the two run without a shared transaction.
		database.execSQL(sql.toString(), new Object[] { user_id });
		database.execSQL(sql2.toString(), new Object[] { user_id });

	}

	/** seq만 업데이트 하는 용도 */
	public void updateDownLoadSeq(DownItem item, int seq) {
		// Sets only this item's slot without shifting others, so the caller must keep slots
		// distinct.
		String to_sql = "update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN + " = " + seq + " where " + FILE_IDX_COLUMN + " =" + item.file_idx + " and "
				+ FILE_STORAGE + "=" + Common.getSettingSdcard();
		database.execSQL(to_sql);
	}

	/*** 다운로드 상태 업데이트용 */
	public boolean updateDownLoadState(int _file_idx, int _down_complete) {

		ContentValues args = new ContentValues();

		args.put(DOWN_COMPLETE_COLUMN, _down_complete);

		// Every state change also rewrites the registration time.
		args.put(DOWN_REGDATE_COLUMN, dateFormat.format(new Date(System.currentTimeMillis())));
		if (_down_complete == 2) {
			// 다운로드가 완료되면 모두 0으로 만들기.
			args.put(DOWN_SEQ_COLUMN, 0);
		}

		// Setting down_seq to 0 applies only to the matched rows and keeps finished rows out of
		// DownMaxSeq's maximum.
		return database.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + _file_idx + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;
	}

	public boolean updateDownloadSize(long download_size, int file_idx) {
		ContentValues args = new ContentValues();
		args.put(DOWNLOAD_SIZE_COLUMN, download_size);
		// Matches this file_idx in any storage, unlike most updates here.
		return database.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + file_idx, null) > 0;
	}

	public boolean updateFileName(int _file_idx, String path, String realname) {

		ContentValues args = new ContentValues();
		args.put(FILE_PATH_COLUMN, path);
		args.put(REALNAME_COLUMN, realname);
		// Changes path and name of rows with this file_idx in the current storage.
		return database.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + _file_idx + " and " + FILE_STORAGE + "=" + Common.getSettingSdcard(), null) > 0;

	}

	public boolean updateUserId(int _file_idx, String user_id) {
		ContentValues args = new ContentValues();
		args.put(USER_ID_COLUMN, user_id);
		// Places the row at the end of the new user's queue; the slot is computed in the current
		// storage while the update matches this file_idx in any storage.
		args.put(DOWN_SEQ_COLUMN, DownMaxSeq(user_id));
		return database.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + _file_idx, null) > 0;
	}
}
