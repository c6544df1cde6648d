/*
 * Downloads an update APK through the system DownloadManager and opens the package installer when
 * the download succeeds. All callers share one instance, and getInstance stores the given Context
 * in a static field. downloadAPK must run before the receiver fires, because it sets the path,
 * downloadManager and downloadId that the receiver reads. Only one download is tracked at a time,
 * since a second call overwrites downloadId.
 */
package com.obdeLor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class UpdateUtils {

	private static UpdateUtils instance = new UpdateUtils();
	private static Context mContext;
	private DownloadManager downloadManager;
	private long downloadId;

	private UpdateUtils() {
	}

	/**
	 * Each call replaces the shared context, so toasts, receiver registration and installer
	 * launches use the context passed most recently.
	 */
	public static UpdateUtils getInstance(Context context) {
		mContext = context;
		return instance;
	}

	/**
	 * 下载文件的本地路径
	 */
	private String path;
	private String name;

	public void downloadAPK(String uri, String Name , String title) {
		// Built to match the public external directory set on the request below, so that before
		// Android N the installer can be handed a file URI.
		path = Environment.getExternalStorageDirectory().getPath() +"/com.android.obdelor.myapplication/"+ Name;
		// Deletion failures are ignored and the download still goes ahead.
		try {//删除旧版本文件
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
		name = Name;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
		// 漫游时不下载
		request.setAllowedOverRoaming(false);
		//通知栏显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle(title);
		//在下载UI显示下载文件
		request.setVisibleInDownloadsUi(true);
		//保存目录
		request.setDestinationInExternalPublicDir("com.android.obdelor.myapplication", Name);
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// The returned id is what the receiver filters on, so the receiver is registered only
		// after enqueue.
		downloadId = downloadManager.enqueue(request);
		// 注册broadcastReceiver监听下载状态
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cursor = downloadManager.query(query);
			// If no row matches downloadId, nothing is done, but the cursor is still closed.
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
						if (uri != null) {
							Intent intents = new Intent(Intent.ACTION_VIEW);
							intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// From Android N on, the content URI from DownloadManager is used with
							// read permission granted; earlier versions get a file URI built from
							// path.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								intents.setDataAndType(uri, "application/vnd.android.package-archive");
								intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} else {
								intents.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
							}
							mContext.startActivity(intents);
						}
						mContext.unregisterReceiver(receiver);
						break;
					// On failure only a toast is shown, and the receiver stays registered.
					case DownloadManager.STATUS_FAILED:
						Toast.makeText(mContext, "下载更新失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
			cursor.close();
		}
	};
}
