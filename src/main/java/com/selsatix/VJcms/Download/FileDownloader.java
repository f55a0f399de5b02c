/*
 * Downloads one video over HTTP with several threads, each fetching its own byte range into the
 * same file under the save directory. The file's size and name are written to download.db, and the
 * listener hears the number of bytes done so far about once a second and once more at the end.
 *
 * Server: a GET of the URL must answer 200 with a Content-Length, and a GET with
 * "Range: bytes=a-b" must answer 206 with those bytes.
 *
 * exit() stops the threads; what each thread had written stays recorded in memory (per URL and
 * file) for the life of the process, so a new FileDownloader for the same URL and file carries on
 * from there. The record is dropped once the file is complete.
 */
package com.selsatix.VJcms.Download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.selvolix.VJcms.DB.DownLoad;
import com.selvolix.VJcms.DB.DownLoadDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class FileDownloader {

	private static final String TAG = "haha";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private static final int REPORT_INTERVAL = 900;

	/** Bytes written by each thread, per download (URL and file), kept between pause and resume. */
	private static final Map<String, Progress> PROGRESS = new HashMap<String, Progress>();

	private static final class Progress {
		int fileSize;
		AtomicIntegerArray done;
	}

	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private final String key;
	private int fileSize;
	private AtomicIntegerArray done;
	private volatile boolean exit = false;
	private volatile boolean failed = false;

	/**
	 * Asks the server for the file size and records it, with the save name, in download.db.
	 * fileName null keeps the name this video was saved under before, else the URL's last segment.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, String fileName,
			String videoID) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;

		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + downloadUrl);
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("No Content-Length for " + downloadUrl);
		}

		DownLoadDao dao = new DownLoadDao(context);
		String saveName = fileName;
		if (saveName == null) {
			for (DownLoad row : dao.findAll()) {
				if (videoID.equals(row.getVideoID()) && row.getSaveName() != null) {
					saveName = row.getSaveName();
					break;
				}
			}
		}
		if (saveName == null) {
			saveName = Uri.parse(downloadUrl).getLastPathSegment();
		}
		saveDir.mkdirs();
		saveFile = new File(saveDir, saveName);
		key = downloadUrl + "\n" + saveFile.getAbsolutePath();

		DownLoad dl = new DownLoad();
		dl.setVideoID(videoID);
		dl.setSaveName(saveName);
		dl.setVideoSize(String.valueOf(fileSize));
		dao.updateSaveName(dl);
		dao.updateFileSize(dl);
	}

	public int getFileSize() {
		return fileSize;
	}

	/** Stops the download; download() returns once every thread has stopped. */
	public void exit() {
		exit = true;
	}

	/**
	 * Downloads what is missing and blocks until the file is complete, exit() was called or a
	 * thread failed (then it throws). Returns the number of bytes done.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		Progress progress;
		synchronized (PROGRESS) {
			progress = PROGRESS.get(key);
			if (progress == null) {
				progress = new Progress();
				PROGRESS.put(key, progress);
			}
		}
		// One download of a file at a time: a resume waits here until the paused threads are gone.
		synchronized (progress) {
			if (progress.done == null || progress.done.length() != threadNum || progress.fileSize != fileSize
					|| saveFile.length() != fileSize) {
				progress.fileSize = fileSize;
				progress.done = new AtomicIntegerArray(threadNum);
				RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
				file.setLength(fileSize);
				file.close();
			}
			done = progress.done;

			int block = (fileSize + threadNum - 1) / threadNum;
			DownloadThread[] threads = new DownloadThread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				int start = Math.min(i * block, fileSize);
				threads[i] = new DownloadThread(i, start, Math.min(start + block, fileSize));
				threads[i].start();
			}

			boolean running = true;
			while (running) {
				Thread.sleep(REPORT_INTERVAL);
				running = false;
				for (DownloadThread thread : threads) {
					if (thread.isAlive()) {
						running = true;
					}
				}
				if (failed) {
					exit = true;
				}
				if (running && !exit) {
					listener.onDownloadSize(getDownloadSize());
				}
			}

			if (failed) {
				throw new IOException("Download failed: " + downloadUrl);
			}
			if (exit) {
				return getDownloadSize();
			}
			if (getDownloadSize() != fileSize) {
				throw new IOException("Server sent less than asked: " + downloadUrl);
			}
			synchronized (PROGRESS) {
				PROGRESS.remove(key);
			}
		}
		listener.onDownloadSize(fileSize);
		return fileSize;
	}

	private int getDownloadSize() {
		int size = 0;
		for (int i = 0; i < done.length(); i++) {
			size += done.get(i);
		}
		return size;
	}

	/** Fetches bytes [start, end) of the file, from where this part stopped last time. */
	private final class DownloadThread extends Thread {
		private final int index;
		private final int start;
		private final int end;

		DownloadThread(int index, int start, int end) {
			this.index = index;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			int position = start + done.get(index);
			if (position >= end) {
				return;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile file = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setRequestProperty("Range", "bytes=" + position + "-" + (end - 1));
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode() + " to a Range request");
				}
				in = conn.getInputStream();
				file = new RandomAccessFile(saveFile, "rw");
				file.seek(position);
				byte[] buffer = new byte[8192];
				int len;
				while (!exit && position < end
						&& (len = in.read(buffer, 0, Math.min(buffer.length, end - position))) != -1) {
					file.write(buffer, 0, len);
					position += len;
					done.set(index, position - start);
				}
			} catch (IOException e) {
				Log.e(TAG, "thread " + index + ": " + e);
				failed = true;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (file != null) {
						file.close();
					}
				} catch (IOException ignored) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
