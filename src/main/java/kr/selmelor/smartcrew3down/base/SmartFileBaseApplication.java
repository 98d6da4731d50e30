/*
 * At application start, this code creates the download manager and grid control and keeps them in
 * static fields. It reads the version name, the version code and the debuggable flag, and
 * initializes Common. It then starts a background scan of the storage folder. The scan runs on an
 * RxJava io thread. For each video file whose leading index is not yet in the database, it
 * extracts a thumbnail and a duration and inserts a record. The subscription is kept in a
 * CompositeDisposable, which onTerminate disposes.
 */
package kr.selmelor.smartcrew3down.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.ImageUtil;
import kr.selmelor.smartcrew3down.common.Utils;
import kr.selmelor.smartcrew3down.control.GridControl;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.service.DownLoadService;
import kr.selmelor.smartcrew3down.service.DownServiceManager;

public class SmartFileBaseApplication  extends Application
{
	private static final String LOG_TAG = "Application";
	public static String APP_VERSION;
	public static int APP_CODE;
	public static boolean _DEBUG;
	/**
	 * Static fields, assigned in onCreate, so they can be reached either statically or through the
	 * instance getters.
	 */
	public static DownServiceManager downManager;
	public static DownLoadService mDownLoadService;
	
	public static GridControl gridControl;
	
	/**
	 * Holds the thumbnail-scan subscription so that onTerminate can dispose it.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	public DownServiceManager getDownManager()
	{
		return downManager;
	}
	public GridControl getGridControl(){return gridControl;}

	public DownLoadService getmDownLoadService()
	{
		return mDownLoadService;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		downManager = DownServiceManager.newInstance(getApplicationContext());
		gridControl = new GridControl(getApplicationContext());

		// Takes whatever service the manager returns right after it is created.
		mDownLoadService = downManager.getService();
		
		// package명으로 package정보를 얻어와 현재 app의 버전 정보를 얻어온다.
		try
		{
			String packageName = getPackageName();
			APP_VERSION = (getPackageManager().getPackageInfo(packageName, 0)).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, the version falls back to "0" and the code to 0.
			APP_VERSION = "0";
			e.printStackTrace();
		}

		// package명으로 package정보를 얻어와 현재 app의 버전 코드를 얻어온다.
		try
		{
			String packageName = getPackageName();
			APP_CODE = (getPackageManager().getPackageInfo(packageName, 0)).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			APP_CODE = 0;
			e.printStackTrace();
		}

		// A nonzero AND with FLAG_DEBUGGABLE means the installed build is debuggable.
		this._DEBUG = (0 != (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
		// Common is initialized before the scan starts, because the scan calls Common's storage
		// helpers.
		Common.initalize(this);
		checkThumbnailsAsync();

	}

	@Override public void onTerminate() {
		if(!disposables.isDisposed()) disposables.dispose();
		super.onTerminate();
	}


	private void checkThumbnailsAsync() {
		// scanVideoFiles runs on the io scheduler and its Boolean result comes back on the main
		// thread; the observer does nothing with the result or with errors.
		Disposable disposable =  Single.fromCallable(() -> scanVideoFiles())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<Boolean>() {
					@Override public void onSuccess(Boolean aBoolean) {

					}

					@Override public void onError(Throwable e) {

					}
				});

		disposables.add(disposable);
	}

	/**
	 *
	 * 외장 스토리지에만 있고 데이터베이스에 없는 영상 파일의
	 * 썸네일 이미지를 다시 추출하여 데이터베이스에 등록하는 작업
	 * @return 개별 파일 처리 중 오류가 나면 false, 그 외에는 true
	 * @throws Exception
	 */

	private Boolean scanVideoFiles() throws Exception {

		DbControl mulltiDbControl = null;

		try {
			Log.d(LOG_TAG ,"checkThumbnail: Start.... ");
			mulltiDbControl = new DbControl(getApplicationContext());
			// File.list() returns null when the path is not a readable directory; the listing is
			// taken before the database is opened.
			String[] folderFile = new File(Common.getSdcardStorage()).list();
			mulltiDbControl.open();

			ArrayList<DownItem> contentItems = mulltiDbControl.fetchCategoryContent(0);
			Log.d(LOG_TAG ," heckThumbnail: Start....22222");


			String saveImgPath = "";
			String fullFilePath = "";
			int category = 100;
			int doc_idx;
			int arraynum;
			String fileName;
			String rightName;


			// When the listing is null, no files are processed and the method returns true.
			if(folderFile != null) {
				for (String file : folderFile) {
					// 개별 파일 처리 중 오류가 나면 작업을 중단하고 false를 반환한다.
					try {
						Log.d(LOG_TAG ,"  for (String file : folderFile)");
						if (Common.isVideoFileExtenionCheck(file)) {

							String[] splitFileInfo = Common.splitFileInfo(file);

							// A five-part name gives index, array number, category and name. Any
							// other split is read as index, category and name, with array number
							// 0. A non-numeric part makes parseInt throw, which the per-file catch
							// turns into false.
							if (splitFileInfo.length == 5) {
								doc_idx = splitFileInfo[0] != null ? Integer.parseInt(splitFileInfo[0]) : 0;
								arraynum = splitFileInfo[1] != null ? Integer.parseInt(splitFileInfo[1]) : 0;
								category = splitFileInfo[2] != null ? Integer.parseInt(splitFileInfo[2]) : 100;
								rightName = splitFileInfo[3] != null ? splitFileInfo[3] : file;
							} else {

								doc_idx = splitFileInfo[0] != null ? Integer.parseInt(splitFileInfo[0]) : 0;
								category = splitFileInfo[1] != null ? Integer.parseInt(splitFileInfo[1]) : 100;
								rightName = splitFileInfo[2] != null ? splitFileInfo[2] : file;

								arraynum = 0;
							}
							boolean alreadyStored = false;

							// Linear search: a file counts as stored when any fetched item has
							// file_idx equal to the parsed index.
							for (DownItem item : contentItems) {
								if (doc_idx == item.file_idx) {
									alreadyStored = true;
									break;
								}
							}

							if (!alreadyStored) {
								// The thumbnail path comes from the MD5 of the file name, so the
								// same file name always maps to the same .img/<hash>.jpg.
								saveImgPath = Common.getSdcardStorage() + "/.img/" + Utils.md5(file) + ".jpg";
								fullFilePath = Common.getSdcardStorage() + "/" + file;

								Log.d(LOG_TAG ,"checkThumbnail: saveImgPath : " + saveImgPath);
								Log.d(LOG_TAG ,"checkThumbnail: fullFilePath ; " + fullFilePath);

								File fileImg = new File(saveImgPath);
								File videoFile = new File(fullFilePath);

								Bitmap thumb = ImageUtil.getThumbnailForVideo(fullFilePath);

								ImageUtil.saveBitmapWithFilePathSuffix(thumb, saveImgPath);

								MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

								String playTime;
								try {
									mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(videoFile));

									// Converts milliseconds to whole minutes by integer division.
									// For example, 150000 ms becomes 150 s, then 2, giving "2분". A
									// missing duration makes parseLong throw, and that file fails.
									playTime = (int) (Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000 / 60) + "분";
								} finally {
									// The retriever is released even when reading or parsing the
									// duration throws.
									mediaMetadataRetriever.release();
								}

								// Records the file as already on storage, with down_complete set
								// to 2 and empty hash, user and request-name fields.
								mulltiDbControl.insertContent(new DownItem.Builder()
										.setBoard_idx(0)
										.setEncode_hash("")
										.setFile_idx(doc_idx)
										.setRealname(file)
										.setFileName(rightName)
										.setArrayNum(arraynum)
										.setCategory(category)
										.setDown_complete(2)
										.setPlay_time(playTime)
										.setRequestFileName("")
										.setUser_id("")
										.setFileSize(videoFile.length())
										.setFileSize2(Utils.FormatSize(videoFile.length()))
										.setTitle_img(Uri.fromFile(fileImg).toString())
										.setFilePath(Common.getSdcardStorage() + "/" + file)
										.setFileStorage(Common.getSettingSdcard())
										.build());
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// The first failing file stops the scan of the remaining files; the
						// finally block still closes the database.
						return false;
					}
				}
			}
		}
		catch (Exception e) {
			// Failures outside the loop, such as opening or querying the database, are only
			// printed, and the method still returns true.
			e.printStackTrace();
		} finally {
			// The close is skipped when the DbControl constructor itself threw.
			if (mulltiDbControl != null)
			{
				mulltiDbControl.close();
			}
		}

		return true;
	}


}
