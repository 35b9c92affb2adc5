/*
 * Downloads one accompaniment into a temporary file under the accompaniment root on a background
 * thread, reporting start, progress and exceptions to the owning AccoDownloader as it goes.
 * doInBackground checks free space, recreates the temp file, streams the HTTP body into it and
 * returns an integer result code. onPostExecute then passes a nonzero result to the owner's
 * onErrorCode and zero to onSuccess, which moves the temp file to its final name.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.os.StatFs;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 伴奏下载任务，结果码含义见 AccoDownloader#onErrorCode
 */
public class AccoDownloadTask extends AsyncTask<Void, Long, Integer> {
	private AccoDownloader owner;
	private AccoModel model;
	private String tempPath;

	public AccoDownloadTask(AccoModel model, AccoDownloader owner) {
		this.model = model;
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.onStart();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		File rootDir = new File(AccoFileUtil.getRootDir());
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		// A StatFs failure or an empty root path also yields 0 here, so an unreadable partition
		// ends as code 6, the same as a full one.
		long size = getAvailableBytes(AccoFileUtil.getRootDir());

		if (size <= 0) {
			return 6;
		}

		tempPath = AccoFileUtil.getTempFilePath(model);
		File saveFile = new File(tempPath);
		// Deleting first means each attempt starts from an empty file rather than from a leftover
		// partial download.
		if(saveFile.exists()){
			saveFile.delete();
		}
		try {
			saveFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return 2;
		}

		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}

		HttpURLConnection connection = null;
		try {
			String urlString = AccoFileUtil.getDownloadUrl(model);

			if (TextUtils.isEmpty(urlString)) {
				return 4;
			}

			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000); // 设置超时时间为10秒
			connection.setRequestMethod("GET");
			connection.connect();

			long contentLength = connection.getContentLength();
			InputStream is = connection.getInputStream();// 得到实时输入流
			// A missing length (-1) ends with code 1 before any byte is written, because the
			// progress percentage needs the total.
			if (contentLength <= 0) {
				return 1;
			} else {
				long available = getAvailableBytes(AccoFileUtil.getRootDir());
				if (contentLength > available) {
					return 7;
				}
			}

			long total = 0;
			long old_rate = 0;
			long rate = 0;
			byte[] buf = new byte[1024];
			int ch;

			while (!isCancelled() && (ch = is.read(buf)) != -1) {

				outputStream.write(buf, 0, ch);
				total += ch;

				// The percentage uses float division, so 512 of 2048 bytes gives 25; the clamp
				// below keeps the reported value from ever dropping.
				rate = (int) (total * 100 / (float) contentLength);
				if (rate <= old_rate) {
					rate = old_rate;
				}
				owner.onProgress(total, contentLength, rate);
				old_rate = rate;

			}

		} catch (Exception e) {
			// The exception is reported to the owner at once, and the -1 returned below also
			// reaches onErrorCode through onPostExecute.
			e.printStackTrace();
			owner.onError(e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// A return from this finally block replaces any value returned in the try block, so a
			// failed close turns even a finished copy into code 5.
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return 5;
			}
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (result != 0) {
			owner.onErrorCode(result);
		} else {
			owner.onSuccess();
		}

	}

	/**
	 * 获取指定路径所在分区的可用字节数，出错时返回 0
	 */
	private static long getAvailableBytes(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return 0;
		}

		try {
			StatFs sf = new StatFs(filePath);
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();// 获取可用区块数量
			// For example, 1000 free blocks of 4096 bytes give 4,096,000 bytes.
			return availCount * blockSize;
		} catch (Exception e) {
			return 0;
		}
	}

}
