/*
 * Tracks transfer progress and reports it as a whole percentage through the abstract percentDone
 * callback. For SFTP, JSch calls init with the total size and then count for each chunk, and a
 * report goes out once the pending bytes pass roughly one percent, with a floor of 1024 bytes. For
 * FTP, newFile starts a task on a Handler that polls the client's own percentage every 250 ms
 * until stopTransfer removes it. After stopTransfer, count returns false, which tells JSch to
 * cancel.
 */
package garratro.turboeditor.util.compat;

import android.os.Handler;
import android.util.Log;

import com.jcraft.jsch.SftpProgressMonitor;

import java.util.LinkedList;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TurboFile;

public abstract class ProgressMonitor implements SftpProgressMonitor {

	private static final int TIME_TO_WAIT = 250;

	private final Handler mHandler = new Handler();
	private final IServerClient client;

	private int bytesToLoad;
	private float loadedBytes;
	private float totalBytes;
	private float loadingBytes;

	private final LinkedList<TurboFile> ambiguosFiles;
	public boolean isStopped;

	public ProgressMonitor(IServerClient client) {
		this.client = client;
		loadedBytes = 0;
		// Starts at 1 so the percentage division is never by zero before init sets the real size.
		totalBytes = 1;
		loadingBytes = 0;
		isStopped = false;

		ambiguosFiles = new LinkedList<TurboFile>();
	}

	@Override
	public final boolean count(long count) {
		loadingBytes += count;

		// report progress once enough bytes have accumulated
		if (loadingBytes > bytesToLoad) {
			// move the accumulated bytes into the loaded total
			loadedBytes += loadingBytes;
			loadingBytes = 0;

			Log.d("AAAA", "" + loadedBytes / totalBytes * 100);
			// For example, 250000 of 500000 bytes loaded gives 0.5 times 100, which is reported as
			// 50.
			percentDone((int) ((loadedBytes / totalBytes) * 100));
		}

		return !isStopped;
	}

	@Override
	public final void end() {
	}

	/**
	 * Collects files found on both sides, for the caller to read back through getAmbiguosFiles.
	 */
	public void fileExistsOnOtherSide(TurboFile file) {
		ambiguosFiles.add(file);
	}

	public LinkedList<TurboFile> getAmbiguosFiles() {
		return ambiguosFiles;
	}

	@Override
	public final void init(int op, String src, String dest, long max) {
		// For example, a max of 500000 gives 5000 bytes per report, about one percent. A max of
		// 50000 would give 500, so the 1024 floor applies instead.
		bytesToLoad = Math.max(((int) max / 100), 1024); // minimum 1KB

		loadedBytes = 0;
		totalBytes = max;
		loadingBytes = 0;
	}

	public void newFile(String newFile) {
		if (client != null && client.getProtocol() == EnumProtocol.FTP) {
			mStatusChecker.run();
		}
	}

	public abstract void percentDone(int percent);

	public final void stopTransfer() {
		isStopped = true;
		// Removes the pending FTP poll so percentDone stops firing after cancellation.
		mHandler.removeCallbacks(mStatusChecker);
		try {
			client.abort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void willHaveToTransferMoreFiles(int totalCount);

	/**
	 * This function is used only in FTP protocol. It takes total FTP data to transfer and calculate how much % of whole
	 * process has been done.
	 */
	private final Runnable mStatusChecker = new Runnable() {

		@Override
		public void run() {

			percentDone((int) client.getPercentDone());

			// Reposts itself every 250 ms, so polling continues until stopTransfer removes the
			// callback.
			mHandler.postDelayed(mStatusChecker, TIME_TO_WAIT);
		}
	};

}
