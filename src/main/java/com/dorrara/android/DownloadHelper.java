/*
 * Downloads a file from a URL to a local path on an AsyncTask, optionally extracts it as a zip
 * archive into a folder, and reports progress through a caller's DownloadListener and an optional
 * progress dialog. downloadStart wraps the caller's listener. Worker progress is republished to
 * the main thread and forwarded to both the listener and the dialog. Errors are passed on directly
 * from the worker thread. onFinished reaches the caller only from onPostExecute, which then
 * dismisses the dialog. The dialog is created lazily by the setup methods, so they must run before
 * downloadStart for progress to appear.
 */
package com.dorrara.android;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DownloadHelper {

	private Context context;

	private ProgressDialog progress;

	private AsyncTask<Void, Integer, File> task;

	private String downloadUrl;

	/**
	 * This is the local path the download is written to.
	 */
	private String fileUrl;

	/**
	 * This is the folder the archive is extracted into, or null to skip extraction. It is joined
	 * to entry names by plain concatenation, so it should end with a separator.
	 */
	private String unzipUrl;

	private DownloadListener listener;

	public DownloadHelper(Context context, String downloadUrl, String fileUrl,
			String unzipUrl, DownloadListener listener) {

		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileUrl = fileUrl;
		this.unzipUrl = unzipUrl;
		this.listener = listener;
	}

	public void showProgressBar() {
		if (progress == null)
			progress = new ProgressDialog(context);
		progress.show();

	}

	public void setProgressContent(String value) {
		if (progress == null)
			progress = new ProgressDialog(context);
		// onCreate makes the text view; create runs it once, before the dialog is shown.
		progress.create();
		progress.setText(value);
	}

	/**
	 * Anchors the dialog at the bottom-left at full width, raised by bottom pixels from the lower
	 * edge of the screen.
	 */
	public void setProgressPos(int bottom) {
		if (progress == null)
			progress = new ProgressDialog(context);
		Window window = progress.getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		wmlp.x = 0;
		wmlp.y = bottom;
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
	}

	public void downloadStart() {
		task = new AsyncTask<Void, Integer, File>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected File doInBackground(Void... params) {
				return downloadApk(context, downloadUrl, fileUrl, unzipUrl,
						new DownloadListener() {

							@Override
							public void onProgress(int downedSize, int fileSize) {
								publishProgress(downedSize, fileSize);
							}

							// Left empty so the caller hears onFinished once, from onPostExecute
							// on the main thread, rather than twice.
							@Override
							public void onFinished() {
							}

							@Override
							public void onError(int type) {
								listener.onError(type);
							}
						});

			}

			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				// This runs after every outcome, including errors, so callers must track whether
				// onError came first.
				listener.onFinished();
				
				if (progress != null)
					progress.dismiss();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				listener.onProgress(values[0], values[1]);
				if (progress != null)
					progress.updateProgress((float) values[0] / values[1]);
			}

		}.execute();

	}

	/**
	 * Error codes passed to onError are 1 for a malformed URL, 2 for an I/O failure, 3 for too
	 * little free space, 4 for an HTTP status of 400 or more, 5 for an unknown length and 6 for an
	 * extraction failure.
	 */
	private File downloadApk(Context context, String fileDownloadUrl,
			String fileLocation, String unzipLocation,DownloadListener listener) {
		File fileLocationApk = new File(fileLocation);
		URL url;
		try {
			url = new URL(fileDownloadUrl);

			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(fileLocationApk);
				int fileSize = conn.getContentLength();

				// Requires free space on the data partition of at least twice the reported length.
				// An unknown length of -1 gives -2, passes this test and is handled by the next
				// branch.
				if (fileSize * 2 > getAvailableInternalMemorySize()) {
					Log.e("Download", "storage size is not enough");
					// not enough storage
					listener.onError(3);
					conn.disconnect();
					fos.close();
					is.close();
					fileLocationApk = null;

				} else if (fileSize == -1) {
					Log.e("Download", "file is not exist");
					// file not found
					listener.onError(5);
					conn.disconnect();
					fos.close();
					is.close();
					fileLocationApk = null;

				} else {
					byte[] buf = new byte[4096];

					// write
					int downedSize = 0;
					int numRead = 0;
					conn.connect();
					if (conn.getResponseCode() < 400) {
						while (is != null) {
							numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
							// The count advances by a full buffer per read, is scaled to four
							// fifths and is capped at 4/5 of fileSize. For example, with fileSize
							// 10000, three reads give 12288, which scales to 9830; 9830*5 exceeds
							// 40000, so 8000 is reported.
							downedSize += 4096;
							int progressSize = downedSize * 4 / 5;
							if(progressSize*5>fileSize*4){
								progressSize=fileSize*4 / 5;
							}
							listener.onProgress(progressSize, fileSize);
						}
					} else {
						Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
						// connection timeout
						listener.onError(4);
					}
					conn.disconnect();
					fos.close();
					is.close();
					// Extraction starts only after the output stream is closed, so it reads the
					// file as fully written.
					if(unzipLocation!=null)
						unzip(fileLocationApk, unzipLocation,listener);
					listener.onFinished();

				}
			} catch (IOException e) {
				// network error
				listener.onError(2);
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			// malformed url
			listener.onError(1);
			e.printStackTrace();
		}
		return fileLocationApk;
	}

	/**
	 * Returns the free bytes on the data partition as free blocks times block size; for example,
	 * 1000 blocks of 4096 bytes give 4096000. The check uses this partition wherever the file is
	 * actually written.
	 */
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public interface DownloadListener {
		public void onError(int type);

		public void onProgress(int downedSize, int fileSize);

		public void onFinished();
	}

	private class ProgressDialog extends Dialog {
		private TextView info;
		private ProgressBar progress;
		private String apkfile;
		private Context mContext;

		public ProgressDialog(Context context) {
			super(context, R.style.ProgressBar);
			this.mContext = context;
			setCancelable(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = getWindow();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mainView = inflater.inflate(R.layout.progressbar, null);
			progress = (ProgressBar) mainView.findViewById(R.id.progress);
			progress.setMax(10000);
			// info and progress stay null until onCreate runs, so setText and updateProgress need
			// the dialog created or shown first.
			info = (TextView) mainView.findViewById(R.id.progressinfo);
			window.addContentView(mainView, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			window.setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		public void dialogDownload() {
			Log.i("dorrara", "xiazaizhong");
			info.setText("更新资源中......");

		}

		public void setText(String str) {
			info.setText(str);
		}

		public void updateProgress(float provalue) {
			// Clamps the ratio to the range 0.01 to 1 before scaling to the 10000-step bar; for
			// example, 0.8 becomes 8000, and 0 shows as 100.
			if (provalue > 1)
				provalue = 1;
			if (provalue < 0.01)
				provalue = 0.01f;
			int pro = (int) (10000 * provalue);
			progress.setProgress(pro);
		}

		public void dialogFinished(File file) {

			info.setText("遊戲更新完畢");
		}

		public void dialogInstalled() {

			info.setText("遊戲已安裝");
			progress.setVisibility(View.GONE);
		}

	}

	// unzip
	private void unzip(File file, String location,DownloadListener listener) {

		int size;

		int count=0;
		byte[] buffer = new byte[1024 * 8];

		try {
			_dirChecker(location, "");
			ZipFile zip=new ZipFile(file.getAbsoluteFile());
			int zipSize = zip.size();
			zip.close();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(
					file.getAbsolutePath()));
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// With 50 entries, entry 10 reports (int)(40+2)=42 of 50, and the last entry
				// reports 50 of 50.
				count++;
				// extraction follows the download's 4/5 share of the progress
				listener.onProgress((int)(zipSize*0.8+count*0.2),zipSize);
				Log.d("unzip", location + ze.getName());

				// entryTarget throws for names that resolve outside location, which ends
				// extraction with error 6 and leaves the later entries unextracted.
				File target = entryTarget(location, ze.getName());
				if (ze.isDirectory()) {
					_dirChecker(location, ze.getName());
				} else {
					// Creates the entry's parent folders, since an archive may list a file before
					// or without its directory entry.
					_dirChecker("", target.getParent());
					FileOutputStream fout = new FileOutputStream(target);
					while ((size = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, size);
					}
					fout.close();
					zin.closeEntry();

				}

			}
			zin.close();
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			// unzip failed
			listener.onError(6);
		}

	}

	/**
	 * Canonicalizes both paths so that ".." segments and links are resolved before comparing. The
	 * target must equal the base folder or start with it plus a separator, so a sibling such as
	 * /data/res2 is rejected for the base /data/res.
	 */
	private File entryTarget(String location, String name) throws IOException {
		String basePath = new File(location).getCanonicalPath();
		File target = new File(location + name).getCanonicalFile();
		String targetPath = target.getPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator)) {
			throw new IOException("Zip entry outside of target folder: " + name);
		}
		return target;
	}

	/**
	 * Creates the folder and any missing parents; an existing folder is left as it is, and a
	 * mkdirs failure is not reported.
	 */
	private void _dirChecker(String location, String dir) {
		File f = new File(location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

}
