/*
 * Lists the files on a remote server over WebDAV, SMB, SFTP or FTP and moves files between that
 * server and the local file list of ClientActivity. On each start it reads the account from the
 * fragment arguments and checks in the background whether the client is connected. If it is not,
 * it asks for a password or passphrase or connects directly. Downloads and uploads run in
 * AsyncTasks that hold a partial wake lock, show a cancelable progress dialog and notification,
 * and get progress from a ProgressMonitor subclass. Files the monitor reports as ambiguous are
 * shown again in FileActionsDialog, whose callback calls the same download or upload methods.
 */
package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.dialogfragment.FileActionsDialog;
import garratro.turboeditor.dialogfragment.SuperProgressDialog;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IServerClient;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.ProgressMonitor;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.NotificationHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;

public class RemoteFragment extends AbstractFileListFragment implements
		FileActionsDialog.FileActionsDialogInterface {
	/**
	 * Request code used by both startActivityForResult calls in openLocalFile.
	 */
	private static final int OPEN_FILE_CODE = 1256;
	
	/**
	 * Set by newInstance and reloaded from the arguments in onStart; the password dialogs write
	 * typed credentials into this object before connecting.
	 */
	private GenericAccount account;

	/**
	 * Replaces client with a new ServerClient on a background thread and calls the connect method
	 * for the protocol in the arguments, passing the account's password. On success it checks
	 * isConnected: if connected it refreshes this list, tells ClientActivity, and passes the
	 * account's local folder to the local fragment; otherwise it toasts the client's lastError. A
	 * thrown exception is toasted and resets the fragments, but only when the context is a
	 * ClientActivity.
	 */
	private synchronized void asyncConnectToServer(final GenericAccount account) {
		showProgress(getString(R.string.log_in));
		if (account == null) {
			throw new IllegalArgumentException("myaccount == null");
		}

		Tasks.executeInBackground(getMainActivity(),
				new BackgroundWork<Void>() {

					@Override
					public Void doInBackground() throws Exception {
						client = new ServerClient();
						// A protocol with no case here leaves the new client unconnected, so
						// onSuccess then reports lastError.
						switch (getProtocol()) {

						case WEBDAV:
							((IServerClient) client)
									.connectWebdav(account, account.getPassword());
							break;
						case SMB:
							((IServerClient) client).connectSMB(account, account
									.getPassword());
							break;
						case SFTP:
							((IServerClient) client).connectSFTP(account, account.getPassword());
							break;

						case FTP:
							((IServerClient) client).connectFTP(account, account
									.getPassword());
							break;
						}
						return null;
					}
				}, new Completion<Void>() {

					@Override
					public void onSuccess(Context context, Void result) {
						if (context != null) {
							if (((IServerClient) client).isConnected()) {
								updateList();
								((ClientActivity) context).clientConnectionCompleted(true);
								((ClientActivity) context).getLocalFragment().clientConnected(account.getLocalFolder());
							} else {
								ToastUtils.showShort(context,
										((IServerClient) client).lastError());
							}
						}						
					}

					@Override
					public void onError(Context context, Exception e) {
						if (context != null) {
							if (context instanceof ClientActivity) {
								ToastUtils.showShort(context, e);
								((ClientActivity) context).resetFragments();
							}
						}
					}

				});
	}


	/**
	 * Reads the value stored under "protocol" by newInstance, so the arguments must have been set
	 * through that factory.
	 */
	private EnumProtocol getProtocol() {
		return (EnumProtocol) getArguments().getSerializable("protocol");
		
	}

	/**
	 * True only when name, resolved against folder through canonical paths, lands directly inside
	 * folder. With folder "/d", "a.txt" gives "/d/a.txt" and returns true, "../a.txt" gives
	 * "/a.txt" and returns false, and "sub/a.txt" returns false because its parent is "/d/sub". A
	 * null or empty name returns false, and "." resolves to folder itself, whose parent differs,
	 * so it also returns false.
	 */
	private static boolean isDirectChild(String folder, String name) throws IOException {
		if (name == null || name.length() == 0) {
			return false;
		}
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return base.equals(target.getParentFile());
	}


	/**
	 * The protocol and the account are placed in the arguments, where getProtocol and onStart
	 * read them, so a fragment the system recreates has its account too.
	 */
	public static RemoteFragment newInstance(GenericAccount account,
			EnumProtocol protocol) {
		RemoteFragment f = new RemoteFragment();
		f.account = account;
		Bundle b = new Bundle();
		b.putSerializable("protocol", protocol);
		b.putSerializable("account", account);
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected boolean canSelect() {
		return true;
	}

	@Override
	public boolean isRemote() {
		return true;
	}
	

	/**
	 * Runs after FileActionsDialog closes on ambiguous files. A download goes into the local
	 * fragment's current directory without opening the files; otherwise the same files are
	 * uploaded again.
	 */
	@Override
	public void onFileActionsDialogClosed(TurboFile[] selectedFiles,
			boolean download) {
		if (download) {
			asyncDownloadFiles(((ClientActivity) getMainActivity())
					.getLocalFragment().getClient().getCurrentDirectory(),
					selectedFiles, false);
		} else {
			asyncUploadFiles(selectedFiles);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Before any connection has created a client, every menu item is removed.
		if (client == null) {
			menu.clear();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloaded on every start, so a recreated fragment has its account again before
		// reconnectAutomatically reads its fields.
		account = (GenericAccount) getArguments().getSerializable("account");
		reconnectAutomatically();
		
	}

	private void openLocalFile(File file) {
		String filePath = file.getAbsolutePath();

		String extension = FileHelper.getExtension(file.getName());
		String mimeType;
		if (FileHelper.canOpenAsImage(file.getName())) {
			Intent i = new Intent(getMainActivity(),
					ActivityPictureView.class);
			i.putExtra("path", filePath);
			getMainActivity().startActivity(i);
		} else {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);

			MimeTypeMap myMime = MimeTypeMap.getSingleton();

			if (FileHelper.canOpenAsText(file.getName())) {
				mimeType = "text/*";
			} else {
				mimeType = myMime.getMimeTypeFromExtension(extension);
			}
			intent.setDataAndType(Uri.fromFile(file), mimeType);

			// For text files the client, the path and an id are stored in helpers before
			// launching, and ClientActivity is told another editor was opened.
			if (FileHelper.canOpenAsText(file.getName())) {
				IntentHelper.addClient((IServerClient) client);
				IntentHelper.addFilePath(filePath);
				// The id is size plus modification time, e.g. length 10 and lastModified 5000 give
				// 5010.
				OpenFileHelper.setId(file.length() + file.lastModified());
				getMainActivity().startActivityForResult(intent,
						OPEN_FILE_CODE);
				((ClientActivity) getMainActivity()).anotherEditorOpened();
			} else {
				getMainActivity().startActivityForResult(intent,
						OPEN_FILE_CODE);
			}
		}
	}

	/**
	 * Does nothing when the client exists and is connected. For SFTP it asks for a password if
	 * neither a password nor a private key path is set, and for a passphrase if the account uses
	 * one and it is empty. Otherwise it connects. Other protocols ask for a password only when it
	 * is empty and the username is not "anonymous". Errors from the check are ignored.
	 */
	private void reconnectAutomatically() {
		Tasks.executeInBackground(getActivity(), new BackgroundWork<Boolean>() {

			@Override
			public Boolean doInBackground() throws Exception {
				if (client == null) {
					return false;
				}
				return ((ServerClient) client).isConnected();
			}
		}, new Completion<Boolean>() {

			@Override
			public void onSuccess(Context context, Boolean result) {
				if (!result) {
					if (getProtocol() == EnumProtocol.SFTP) {
						if (TextUtils.isEmpty(account.getPassword())
								&& TextUtils.isEmpty(account.getPrivateKeyPath())) {
							showDialogPassword();
						} else if (account.isUsePassphrase() && TextUtils.isEmpty(account.getPassphrase())) {
							showDialogPassphrase();
						} else {
							asyncConnectToServer(account);
						}
					} else if (TextUtils.isEmpty(account.getPassword())
							&& !account.getUsername().equals("anonymous")) {
						showDialogPassword();
					} else {
						asyncConnectToServer(account);
					}
				}

			}

			@Override
			public void onError(Context context, Exception e) {

			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so it closes only through input, and any input, even empty,
	 * is stored on the account and starts a connection.
	 */
	private void showDialogPassphrase() {
		new MaterialDialog.Builder(getMainActivity())
				.title(R.string.passphrase)
				.inputType(
						InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.input(getString(R.string.password), "",
						new MaterialDialog.InputCallback() {

							@Override
							public void onInput(MaterialDialog dialog,
									CharSequence input) {
								account.setPassphrase(input.toString());
								asyncConnectToServer(account);
							}
						}).cancelable(false).theme(Theme.DARK).build().show();
	}
	
	/**
	 * Same flow as showDialogPassphrase, but the input is stored as the account password.
	 */
	private void showDialogPassword() {
		new MaterialDialog.Builder(getMainActivity())
				.title(R.string.password)
				.inputType(
						InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.input(getString(R.string.password), "",
						new MaterialDialog.InputCallback() {

							@Override
							public void onInput(MaterialDialog dialog,
									CharSequence input) {
								account.setPassword(input.toString());
								asyncConnectToServer(account);
							}
						}).cancelable(false).theme(Theme.DARK).build().show();
	}


	@Override
	public void asyncDownloadFile(String localDestFolder, TurboFile file,
			boolean open) {
		asyncDownloadFiles(localDestFolder, new TurboFile[] { file }, open);

	}

	/**
	 * onPreExecute creates dataTransfer on the UI thread before doInBackground reads isStopped, so
	 * the listener exists before the loop starts. Elements are downloaded in order into
	 * localDestFolder. open only takes effect for a single element with no ambiguous result.
	 */
	@Override
	public void asyncDownloadFiles(final String localDestFolder,
			final TurboFile[] elements, final boolean open) {
		saveCurrentScrollPosition();
		new AsyncTask<Void, Integer, Boolean>() {
			private String initialRemoteFodler;
			SuperProgressDialog progressDialog;
			private PowerManager.WakeLock wakeLock;
			private DataTransferListener dataTransfer;
			private Exception error;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// saving initial location
					initialRemoteFodler = client.getCurrentDirectory();
					for (final TurboFile remoteFile : elements) {
						// One bad name fails the whole batch with an IOException; earlier elements
						// stay downloaded.
						if (!isDirectChild(localDestFolder, remoteFile.getName())) {
							throw new IOException("Invalid file name: "
									+ remoteFile.getName());
						}
						TurboFile localFile = new TurboFile(localDestFolder,
								remoteFile.getName(), 0L, 0L,
								remoteFile.isFolder(), false);
						// Once the listener reports stopped, remaining elements are skipped, the
						// directory is still restored and the task returns true.
						if (dataTransfer.isStopped) {
							break;
						} else if (remoteFile.isFolder()) {
							((IServerClient) client)
									.downloadDirectory(remoteFile, localFile,
											dataTransfer);
						} else if (remoteFile.isFile()) {
							((IServerClient) client).downloadFile(
									remoteFile, localFile, dataTransfer);
							// Only single files are announced to the media scanner, not downloaded
							// folders.
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(localFile
									.getLocalFile()));
							getMainActivity().sendBroadcast(intent);
						}
					}

					// re-set remote folder
					client.changeDirectory(initialRemoteFodler);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
					return false;
				}
			}

			/**
			 * Updating progress dialog
			 * */
			@Override
			protected void onProgressUpdate(Integer... progress) {
				// The same value feeds the dialog and the download notification, which reads
				// content, progress and max back from the dialog.
				progressDialog.setProgress(progress[0]);
				NotificationHelper.updateDownload(getMainActivity(), progressDialog.getContent(), progressDialog.getProgress(), progressDialog.getMax());
				super.onProgressUpdate(progress[0]);
			}

			@Override
			protected void onPreExecute() {
				// The partial wake lock keeps the CPU running during the transfer and is released
				// first in onPostExecute.
				final PowerManager pm = (PowerManager) getMainActivity()
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"Turbo Client Wakelock");
				wakeLock.acquire();
				dataTransfer = new DataTransferListener(
						(IServerClient) client);
				progressDialog = new SuperProgressDialog(getMainActivity(),
						"", false);
				progressDialog.setMaxFiles(elements.length);
				progressDialog
						.negativeText(android.R.string.cancel)
						.callback(new MaterialDialog.ButtonCallback() {

							@Override
							public void onPositive(MaterialDialog dialog) {
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								// Cancel calls stopTransfer on a new thread instead of the UI
								// thread that delivers the click.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											dataTransfer.stopTransfer();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}).start();

							}
						}).build().show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				wakeLock.release();
				dataTransfer.stopTransfer();
				progressDialog.end();
				NotificationHelper.cancelAll(getMainActivity());
				if (result) {
					// The toast, the ad and, for one element, the completion notification appear
					// only when not opening and at least one element was not ambiguous: with 3
					// elements, 3 ambiguous suppresses them, while 2 ambiguous shows them.
					if (!open && dataTransfer.getAmbiguosFiles().size() != elements.length) {
						Toast.makeText(getMainActivity(), R.string.download_completato,
								Toast.LENGTH_SHORT).show();
						if (elements.length == 1) {
							NotificationHelper.downloadEnded(getMainActivity(), StringHelper.join(localDestFolder, elements[0].getName()));
						}
						((ClientActivity) getMainActivity()).showAd();
					}
					((ClientActivity) getMainActivity()).getLocalFragment()
							.updateList();
					// Resets the action, such as the OVERWRITE set in openFile, so a later
					// transfer of the same TurboFile objects does not reuse it.
					for (TurboFile element : elements) {
						element.setTransferAction(TransferAction.UNDEFINED);
					}
					// Ambiguous files go back to FileActionsDialog as a download targeting this
					// fragment. The open branch runs only when there are none and exactly one
					// element was requested.
					if (dataTransfer != null
							&& dataTransfer.getAmbiguosFiles().size() > 0) {
						int additionalFiles = dataTransfer.getAmbiguosFiles()
								.size();
						FileActionsDialog dialog = new FileActionsDialog(
								dataTransfer.getAmbiguosFiles().toArray(
										new TurboFile[additionalFiles]), true);
						dialog
								.setTargetFragment(RemoteFragment.this,
										0);
						dialog.show(getFragmentManager().beginTransaction(),
								"dialog");
					} else if (elements.length == 1 && open) {
						((ClientActivity) getMainActivity()).showAd();
						// Rebuilds the same destination path the download wrote to.
						File openFile = new File(StringHelper.join(localDestFolder,
								elements[0].getName()));
						try {
							openLocalFile(openFile);
						} catch (Exception e) {
							ToastUtils.showShort(
									getMainActivity(),
									getString(R.string.err_cant_open_the_file));
							ToastUtils.showShort(getMainActivity(), e);
						}
					}
				} else {
					// error was set by the catch in doInBackground.
					ToastUtils.showShort(getMainActivity(), error);
				}
				dataTransfer = null;
				super.onPostExecute(result);
			}

			// The transfer calls these methods off the UI thread. File counts and names are posted
			// to the UI thread with runOnUiThread, and percentages go through publishProgress to
			// onProgressUpdate.
			class DataTransferListener extends ProgressMonitor {

				public DataTransferListener(IServerClient client) {
					super(client);
				}

				@Override
				public void willHaveToTransferMoreFiles(final int howMany) {
					((ClientActivity) getMainActivity()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Adds files the client finds during a transfer to the total, e.g. 2
							// selected plus 5 found inside a folder gives 7.
							progressDialog.setMaxFiles(progressDialog.getMaxFiles() + howMany);							
						}
					});
				}

				@Override
				public void newFile(final String name) {
					// The superclass keeps its own per-file bookkeeping before the dialog shows
					// the new name.
					super.newFile(name);
					getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.setContent(name);
							progressDialog.newFileTransferring();	
						}
					});
					
				}

				
				@Override
				public void percentDone(int percentage) {
					Integer[] progress = { (Integer) percentage };
					publishProgress(progress);
				}
			}
		}.execute();

	}

	@Override
	public void asyncUploadFile(TurboFile localFile) {
		asyncUploadFiles(new TurboFile[] { localFile });
	}

	/**
	 * Same task structure as asyncDownloadFiles. Each element goes into the client's current
	 * directory, read again for every element. On success both the local and remote lists are
	 * refreshed.
	 */
	public void asyncUploadFiles(final TurboFile[] elements) {
		new AsyncTask<Void, Integer, Boolean>() {
			SuperProgressDialog progressDialog;
			private PowerManager.WakeLock wakeLock;
			Exception error;
			private DataTransferListener dataTransfer;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					for (final TurboFile localFile : elements) {
						// Stops before the next element once the listener reports stopped; the
						// task still returns true.
						if(dataTransfer.isStopped) {
							break;
						}
						TurboFile remoteFile = new TurboFile(
								client.getCurrentDirectory(),
								localFile.getName(), 0L, 0L,
								localFile.isFolder(), false);
						if (localFile.isFolder()) {
							((IServerClient) client)
									.uploadDirectory(remoteFile, localFile,
											dataTransfer);
						} else if (localFile.isFile()) {
							((IServerClient) client).uploadFile(
									remoteFile, localFile, dataTransfer);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
					return false;
				}
			}

			/**
			 * Updating progress dialog
			 * */
			@Override
			protected void onProgressUpdate(Integer... progress) {
				progressDialog.setProgress(progress[0]);
				NotificationHelper.updateUpload(getMainActivity(), progressDialog.getContent(), progressDialog.getProgress(), progressDialog.getMax());
				super.onProgressUpdate(progress[0]);
			}

			@Override
			protected void onPreExecute() {
				final PowerManager pm = (PowerManager) getMainActivity()
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"Turbo Client Wakelock");
				wakeLock.acquire();
				dataTransfer = new DataTransferListener(
						(IServerClient) client);
				progressDialog = new SuperProgressDialog(getMainActivity(),
						"", false);
				progressDialog.setMaxFiles(elements.length);
				progressDialog
						.negativeText(android.R.string.cancel)
						.callback(new MaterialDialog.ButtonCallback() {

							@Override
							public void onPositive(MaterialDialog dialog) {
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											dataTransfer.stopTransfer();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}).start();
							}
						}).build().show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				wakeLock.release();
				dataTransfer.stopTransfer();
				progressDialog.end();
				NotificationHelper.cancelAll(getMainActivity());
				if (result) {
					// Same rule as downloads without the open check: with 2 elements both
					// ambiguous, no toast or ad is shown.
					if (dataTransfer.getAmbiguosFiles().size() != elements.length) {
						Toast.makeText(getMainActivity(), R.string.upload_completato,
								Toast.LENGTH_SHORT).show();
						if (elements.length == 1) {
							// The notification shows the local path of the uploaded element.
							NotificationHelper.uploadEnded(getMainActivity(), elements[0].getPathname());
						}
						((ClientActivity) getMainActivity()).showAd();
					}
					// Ambiguous files are offered again with download false, so closing the dialog
					// uploads them through onFileActionsDialogClosed.
					if (dataTransfer.getAmbiguosFiles().size() > 0) {
						int additionalFiles = dataTransfer.getAmbiguosFiles()
								.size();
						FileActionsDialog dialog = new FileActionsDialog(
								dataTransfer.getAmbiguosFiles().toArray(
										new TurboFile[additionalFiles]), false);
						dialog
								.setTargetFragment(RemoteFragment.this,
										0);
						dialog.show(getFragmentManager().beginTransaction(),
								"dialog");
					}
					((ClientActivity) getMainActivity()).getLocalFragment()
							.updateList();
					updateList();
				} else {
					ToastUtils.showShort(getMainActivity(), error);
				}
				dataTransfer = null;
				super.onPostExecute(result);
			}
			
			class DataTransferListener extends ProgressMonitor {

				public DataTransferListener(IServerClient client) {
					super(client);
				}

				@Override
				public void willHaveToTransferMoreFiles(final int howMany) {
					((ClientActivity) getMainActivity()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.setMaxFiles(progressDialog.getMaxFiles() + howMany);							
						}
					});
				}

				@Override
				public void newFile(final String name) {
					super.newFile(name);
					getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.setContent(name);
							progressDialog.newFileTransferring();	
						}
					});
					
				}

				
				@Override
				public void percentDone(int percentage) {
					Integer[] progress = { (Integer) percentage };
					publishProgress(progress);
				}
			}

		}.execute();
	}

	/**
	 * Copies the content behind uri into the cache directory under its reported name, then uploads
	 * that copy. A name that is not a direct child of the cache directory throws, and this
	 * exception and any other end in one generic toast.
	 */
	public void asyncUploadUri(Uri uri) {
		try {
			String tempFileName = AccessStorageApi.getName(getMainActivity(), uri);
			if (!isDirectChild(getMainActivity().getCacheDir().getPath(), tempFileName)) {
				throw new IOException("Invalid file name: " + tempFileName);
			}
			File tmpFile = new File(getMainActivity().getCacheDir(),
					tempFileName);
			tmpFile.createNewFile();
			InputStream is = getMainActivity().getContentResolver()
					.openInputStream(uri);
			FileUtils.copyInputStreamToFile(is, tmpFile);
			TurboFile localFile = new TurboFile(tmpFile);
			localFile.setIsFile(true);
			// The copy is uploaded with OVERWRITE already set on it.
			localFile.setTransferAction(TransferAction.OVERWRITE);
			asyncUploadFile(localFile);
		} catch (Exception e) {
			ToastUtils.showShort(getMainActivity(), R.string.err_occured);
		}
	}

	/**
	 * Folders and links change directory through asyncAction. Files offer Open or Download. Open
	 * downloads into the cache folder with OVERWRITE and then opens the file. Download goes into
	 * the local fragment's current directory and keeps the file's existing transfer action.
	 */
	@Override
	public synchronized void openFile(final TurboFile file, View view) {
		if (file.isFolder() || file.isLink()) {
			asyncAction(AsyncAction.CHANGE_DIRECTORY, file);
		} else {
			new MaterialDialog.Builder(getMainActivity())
					.title(R.string.what_to_do)
					.items(new String[] { getString(R.string.open),
							getString(R.string.download) })
					.itemsCallback(new MaterialDialog.ListCallback() {
						
						@Override
						public void onSelection(MaterialDialog dialog,
								View view, int which, CharSequence text) {
							String localDestFolder;
							switch (which) {
							case 0:
								localDestFolder = FileHelper.getCacheFolder();
								file.setTransferAction(TransferAction.OVERWRITE);
								asyncDownloadFile(localDestFolder, file, true);
								break;
							case 1:
								localDestFolder = ((ClientActivity) getMainActivity())
										.getLocalFragment().getClient()
										.getCurrentDirectory();
								asyncDownloadFile(localDestFolder, file, false);
								break;
							}
						}
					}).theme(Theme.DARK).show();
		}

	}

}
