/*
 * Base for a file-browsing panel that shows the current directory of an IGeneralClient in a
 * RecyclerView. It lets the user navigate, create, rename, delete, cut and paste, share and
 * inspect entries. Navigation and file edits from the list, breadcrumb, edit dialog and contextual
 * action bar go through asyncAction, which runs the client call on a background thread and on
 * success calls updateList to reload and re-sort the listing. updateList builds a new adapter,
 * restores the scroll position saved for the directory and replaces the search filter used by
 * onQueryTextChange. Subclasses supply the client and decide whether the panel is remote, whether
 * rows can be selected and how a tapped file is opened.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.dialogfragment.EditTextDialog;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.FileComparators;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.IGeneralClient;
import garratro.turboeditor.util.compat.IServerClient;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.views.BreadcrumbView;
import garratro.turboeditor.views.EmptyRecyclerView;
import garratro.turboeditor.views.ViewUtils;

/**
 * Registered as the listener for its own search box, sort spinner, action bar, list adapter, edit
 * dialog and breadcrumb, so those widgets call back into this fragment directly.
 */
public abstract class AbstractFileListFragment extends Fragment implements
		SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener,
		MaterialCab.Callback, RecyclerAdapterDetailedList.Callbacks,
		EditTextDialog.EditDialogListener, BreadcrumbView.IBreadcrumb {

	/**
	 * Set in onCreateView; each successful updateList installs a RecyclerAdapterDetailedList,
	 * which the casts of getAdapter in this class rely on.
	 */
	protected EmptyRecyclerView mRecycleView;
	/**
	 * Not assigned in this class; subclasses must set it before any listing or action runs,
	 * because updateList and asyncAction dereference it directly.
	 */
	protected IGeneralClient client;
	/**
	 * Maps a directory path to the first visible row at the time the user left it; created in
	 * onCreate and kept across rotation because the instance is retained.
	 */
	private ArrayMap<String, Integer> savedPositions;
	private MaterialCab cab;
	/**
	 * True while the action bar shows the paste menu; in that mode taps open files instead of
	 * toggling selection, and a list refresh keeps the bar open.
	 */
	private boolean cabIsInPasteMode;
	/**
	 * Entries chosen by Cut, carried to the directory where Paste is pressed; null or empty means
	 * the bar is in selection mode.
	 */
	private TurboFile[] cabFilesToCut;
	/**
	 * Search filter of the adapter currently shown, replaced on each refresh; while it is null,
	 * search text is ignored.
	 */
	private Filter filter;

	/**
	 * The array is sized to the number of checked rows, so an empty selection gives a zero-length
	 * array rather than null.
	 */
	private TurboFile[] getSelectedFiles() {
		Set<?> selectedPositions = ((RecyclerAdapterDetailedList) mRecycleView
				.getAdapter()).getCurrentCheckedPosition();
		return selectedPositions.toArray(new TurboFile[selectedPositions.size()]);
	}

	private void showDialogEditText(String fileName, EditTextDialog.Actions action,
			boolean isRemote, boolean isCreatingFile) {
		// A rename prefills the dialog with the current name, while a create starts it empty.
		EditTextDialog editNameDialog = EditTextDialog.newInstance(action,
				action == EditTextDialog.Actions.Rename ? fileName : "",
				isRemote, isCreatingFile);
		// Making this fragment the target lets the dialog report back to it; onFinishEditDialog is
		// the listener method that receives the typed name.
		editNameDialog.setTargetFragment(this, 0);
		editNameDialog.show(getFragmentManager().beginTransaction(),
				"mProgressDialog");
	}

	/**
	 * The meaning of files depends on the action: one target for create and change-directory, the
	 * old entry then the new one for renames, any number for delete and paste, and none for going
	 * back.
	 */
	public final synchronized void asyncAction(final AsyncAction asyncAction,
			final TurboFile... files) {
		// Selection is cleared before a paste, because the checked positions belong to the listing
		// that is about to change.
		if (asyncAction == AsyncAction.PASTE
				&& mRecycleView.getAdapter() != null) {
			((RecyclerAdapterDetailedList) mRecycleView.getAdapter())
					.clearSelection();
		}

		// Passing false still shows the spinner on a remote panel, since showProgress also checks
		// isRemote; a local panel keeps its list visible.
		showProgress(false);
		// Recorded before the directory can change, so that coming back to it later lets
		// updateList scroll to this row again.
		saveCurrentScrollPosition();
		Tasks.executeInBackground(getMainActivity(),
				new BackgroundWork<Void>() {

					@Override
					public Void doInBackground() throws Exception {
						switch (asyncAction) {
						case CREATE_FOLDER:
							// Only the name of files[0] is used; its path is rebuilt against the
							// client's current directory.
							client.createDirectory(StringHelper.join(
									client.getCurrentDirectory(),
									files[0].getName()));
							break;

						case CREATE_FILE:
							// The client is given only the bare name here, not a path joined with
							// the current directory.
							client.createFile(files[0].getName());
							break;

						case RENAME_FILE:
							// files[0] holds the existing path and files[1] the new one, both
							// built in onFinishEditDialog.
							client.renameFile(files[0].getPathname(),
									files[1].getPathname());
							break;

						case RENAME_DIR:
							client.renameDirectory(files[0].getPathname(),
									files[1].getPathname());
							break;
							
						case DELETE:
							// The directory is remembered and re-entered after the loop, so the
							// following updateList lists the directory the user was in.
							String currentDirectory = client.getCurrentDirectory();
							for (TurboFile file : files) {
								// Entries that report being neither a file nor a folder are
								// skipped.
								if (file.isFile()) {
									client.deleteFile(file.getPathname());
								} else if (file.isFolder()) {
									client.deleteDirectory(file.getPathname());
								}
							}
							client.changeDirectory(currentDirectory, false);
							break;
							
						case PASTE:
							// Paste is a move, not a copy: each cut entry is renamed into the
							// current directory under its own name. For example, /a/x.txt pasted
							// while in /b is renamed to /b joined with x.txt.
							for (TurboFile file : files) {
								if (file.isFile()) {
									client.renameFile(file.getPathname(),
											StringHelper.join(client.getCurrentDirectory(), file.getName()));
								} else if (file.isFolder()) {
									client.renameDirectory(file.getPathname(),
											StringHelper.join(client.getCurrentDirectory(), file.getName()));
								}
							}
							break;
							
						case CHANGE_DIRECTORY:
							// Also used for the Home row and for breadcrumb taps, which pass a
							// TurboFile built from a path string.
							client.changeDirectory(files[0].getPathname(), false);
							break;

						case GO_BACK:
							client.changeDirectoryUp();
							break;
						}
						return null;
					}

				}, new Completion<Void>() {

					@Override
					public void onSuccess(Context context, Void result) {
						// Every listed action reloads the directory on success.
						switch (asyncAction) {
						case CREATE_FOLDER:
						case CREATE_FILE:
						case RENAME_FILE:
						case RENAME_DIR:
						case DELETE:
						case PASTE:
						case GO_BACK:
						case CHANGE_DIRECTORY:
							updateList();
							break;
						}

						// Only content changes, not navigation, show an ad, and only when the
						// callback's context is a ClientActivity.
						switch (asyncAction) {
						case CREATE_FOLDER:
						case CREATE_FILE:
						case RENAME_FILE:
						case RENAME_DIR:
						case DELETE:
						case PASTE:
							if (context != null
									&& context instanceof ClientActivity)
								((ClientActivity) context).showAd();
							break;
						}
					}

					@Override
					public void onError(Context context, Exception e) {
						// A failed file operation shows a toast and refreshes the list, which the
						// progress hid. Failed navigation leaves no usable listing, so a remote
						// panel resets the fragments and a local panel closes the activity. A
						// remote panel outside a ClientActivity does nothing.
						if (asyncAction != AsyncAction.GO_BACK
								&& asyncAction != AsyncAction.CHANGE_DIRECTORY) {
							ToastUtils.showShort(context, e);
							updateList();
						} else {
							if (isRemote()) {
								if (getActivity() instanceof ClientActivity) {
									((ClientActivity) getMainActivity())
											.resetFragments();
								} 
							} else {
								getMainActivity().finish();
							}
						}
					}

				}
				);
	}

	/**
	 * These three transfer hooks are empty in this class and do nothing unless overridden; the
	 * download menu item calls asyncDownloadFiles with the local panel's directory as the target.
	 */
	public void asyncDownloadFile(String absoluteDirectory, TurboFile file,
			boolean isMoving) {
	}

	void asyncDownloadFiles(String absoluteDirectory, TurboFile[] files,
			boolean isMoving) {
	}

	public void asyncUploadFile(TurboFile file) {
	}

	/**
	 * Passed to each new adapter and checked by updateCab; when false, the action bar is never
	 * started.
	 */
	protected abstract boolean canSelect();

	/**
	 * Undoes either showProgress variant; both null checks let it run even after the view has
	 * gone.
	 */
	final void endProgress() {
		if (mRecycleView != null) {
			mRecycleView.setVisibility(View.VISIBLE);
		}

		if (getView() != null
				&& getView().findViewById(android.R.id.progress) != null) {
			getView().findViewById(android.R.id.progress).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Returns null when the view is null or the layout has no realBread view, so callers check the
	 * result before using it.
	 */
	protected BreadcrumbView getBreadcrumb(View view) {
		if (view == null)
			return null;
		else
			return ((BreadcrumbView) view.findViewById(R.id.realBread));
	}

	IGeneralClient getClient() {
		return client;
	}

	protected AppCompatActivity getMainActivity() {
		return (AppCompatActivity) getActivity();
	}

	/**
	 * Selects the menus, the panel title, the action bar menus, whether showProgress(false) shows
	 * progress, and whether the client is disconnected on detach.
	 */
	protected abstract boolean isRemote();
	
	/**
	 * With no active bar, or while the bar is in paste mode, a tap navigates: the Home row jumps
	 * to the client's default directory (skipped when that is empty) and any other row goes to
	 * openFile. In selection mode a tap toggles the row instead, and the Home row can't be
	 * checked.
	 */
	@Override
	public void itemClicked(TurboFile file) {
		String fileName = file.getName();
		if (cab == null || !cab.isActive() || cabIsInPasteMode) {
			if (fileName.equals(getString(R.string.home))) {
				if (!TextUtils.isEmpty(client.getDefaultDirectory())) {
					asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(client.getDefaultDirectory()));
				}
			} else {
				openFile(file, null);
			}
		} else {
			if (!fileName.equals(getString(R.string.home)))
				((RecyclerAdapterDetailedList) mRecycleView.getAdapter())
						.checkPosition(file);
			}
	}

	@Override
	public void onBreadcrumbClicked(String path) {
		asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(path));
	}

	@Override
	public boolean onCabCreated(MaterialCab cab, Menu menu) {
		// Paste mode takes priority: while cut files are pending, only the paste menu is shown,
		// with no count title.
		TurboFile[] files = getSelectedFiles();
		if (cabFilesToCut != null && cabFilesToCut.length > 0) {
			cab.setMenu(R.menu.actionmode_paste);
		} else if (files != null && files.length > 0) {
			int fileCount = files.length;
			cab.setTitle(String.valueOf(fileCount));
			// The menu depends on count and kind: one folder, one file or several entries, each
			// with a remote and a local variant. For example, two checked rows on a local panel
			// give actionmode_files_local with the title 2.
			if (fileCount == 1) {
				boolean isDirectory = files[0].isFolder();
				boolean isRemote = isRemote();
				if (isDirectory) {
					cab.setMenu(isRemote ? R.menu.actionmode_folder
							: R.menu.actionmode_folder_local);
				} else {
					cab.setMenu(isRemote ? R.menu.actionmode_file
							: R.menu.actionmode_file_local);
				}

			} else if (fileCount > 1) {
				cab.setMenu(isRemote() ? R.menu.actionmode_files
						: R.menu.actionmode_files_local);
			}

			// Upload needs a remote panel to send to, so the item is hidden outside ClientActivity
			// or when no remote fragment exists.
			if (!(getActivity() instanceof ClientActivity)
					|| ((ClientActivity) getMainActivity()).getRemoteFragment() == null) {
				menu.findItem(R.id.im_upload).setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onCabFinished(MaterialCab cab) {
		// Closing the bar for any reason unchecks the rows, so no checks remain once the menu is
		// gone.
		if (mRecycleView.getAdapter() != null)
			((RecyclerAdapterDetailedList) mRecycleView.getAdapter())
					.clearSelection();
		return true;
	}

	@Override
	public boolean onCabItemClicked(MenuItem item) {
		// Returns true for each id handled below; any other id returns false.
		boolean isConsumed = false;

		int itemId = item.getItemId();
		if (itemId == R.id.im_upload) {
			if (getActivity() instanceof ClientActivity
					&& ((ClientActivity) getMainActivity()).getRemoteFragment() != null) {
				((ClientActivity) getMainActivity()).getRemoteFragment()
						.asyncUploadFiles(getSelectedFiles());
			}
			isConsumed = true;
			
		} else if (itemId == R.id.im_download) {
			// Downloads go to the local panel's current directory, and false requests a copy
			// rather than a move.
			if (getActivity() instanceof ClientActivity
					&& ((ClientActivity) getMainActivity()).getLocalFragment()
							.getClient() != null) {
				asyncDownloadFiles(
						((ClientActivity) getMainActivity())
								.getLocalFragment().getClient()
								.getCurrentDirectory(),
						getSelectedFiles(), false);
			}
			isConsumed = true;
			
		} else if (itemId == R.id.im_delete) {
			// The confirmation lists names only; the selection array is captured here, so the
			// positive button deletes exactly the listed entries.
			final TurboFile[] selectedFiles = getSelectedFiles();
			String[] sFiles = new String[selectedFiles.length];
			for (int i = 0; i < selectedFiles.length; i++)
				sFiles[i] = selectedFiles[i].getName();
			
			// autoDismiss is off, so tapping a name in the list does nothing; each button callback
			// turns it back on before handing off to super.
			final MaterialDialog.Builder dialog = new MaterialDialog.Builder(
					getMainActivity()).title(R.string.sicuro)
					.items(sFiles)
					.itemsCallback(new MaterialDialog.ListCallback() {

						@Override
						public void onSelection(MaterialDialog dialog,
								View view, int which, CharSequence text) {
						}
					}).autoDismiss(false).positiveText(android.R.string.ok)
					.negativeText(android.R.string.cancel)
					.theme(Theme.DARK);
			dialog.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog materialDialog) {
					dialog.autoDismiss(true);
					asyncAction(AsyncAction.DELETE, selectedFiles);
					super.onPositive(materialDialog);
				}

				@Override
				public void onNegative(MaterialDialog materialDialog) {
					dialog.autoDismiss(true);
					super.onNegative(materialDialog);
				}
			}).show();
			isConsumed = true;
			
		} else if (itemId == R.id.im_rename) {
			// Rename acts on the first selected entry; isFile tells the dialog whether it is
			// naming a file or a folder.
			final TurboFile fileToRename = getSelectedFiles()[0];
			showDialogEditText(fileToRename.getName(), EditTextDialog.Actions.Rename, isRemote(),
					fileToRename.isFile());
			isConsumed = true;
			
		} else if (itemId == R.id.im_info) {
			final TurboFile file = getSelectedFiles()[0];
			// The pattern gives abbreviated month, day and year, two spaces, then 12-hour time
			// with AM or PM. The size line is made readable by FileUtils, e.g. 2048 bytes shows as
			// 2 KB.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
			String lastModified = dateFormat.format(file.getTime());
			new MaterialDialog.Builder(getMainActivity())
					.title(R.string.info)

					.items(new String[] {

							file.getName(),
							client.getCurrentDirectory(),
							lastModified,
							(FileUtils.byteCountToDisplaySize(file
									.getSize()))
					})
					.theme(Theme.DARK).show();
			isConsumed = true;
			
		} else if (itemId == R.id.im_share) {
			// Only the first selected entry is shared, as a stream pointing at its local File.
			Intent share = new Intent();
		    share.setAction(Intent.ACTION_SEND);
		    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getSelectedFiles()[0].getLocalFile()));
		    share.setType("file/*");
		    startActivity(share);
			isConsumed = true;
			
		} else if (itemId == R.id.im_paste) {
			// Paste mode is left before the action starts, so the refresh after pasting finishes
			// the bar instead of keeping it open.
			cabIsInPasteMode = false;
			asyncAction(AsyncAction.PASTE, cabFilesToCut);
			isConsumed = true;
			
		} else if (itemId == R.id.im_cut) {
			// Cut restarts the bar with the selection as the pending files, which switches it to
			// paste mode; nothing moves until Paste is pressed.
			updateCab(getSelectedFiles());
			isConsumed = true;
			
		} else if (itemId == R.id.im_copy_url) {
			StringBuilder strToCopy = new StringBuilder();
			String prefix = null;
			switch (((ServerClient) client).getProtocol()) {
			case FTP:
				prefix = "ftp://";
				break;
			case SFTP:
				prefix = "sftp://";
				break;
			}
			// If a getter throws, the stack trace is printed and whatever was appended up to that
			// point is still copied.
			try {
				strToCopy.append(prefix)
						 .append(((ServerClient) client).getUsername())
						 .append("@")
						 .append(((ServerClient) client).getHost())
						 .append(":")
						 .append(((ServerClient) client).getPort())
						 .append(client.getCurrentDirectory());
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ClipboardManager) (getMainActivity())
					.getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("url",
							strToCopy));
			isConsumed = true;
		}
		return isConsumed;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		savedPositions = new ArrayMap<String, Integer>();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Remote and local panels inflate different menus, and the search view is wired only when
		// the menu contains im_search.
		inflater.inflate(
				isRemote() ? R.menu.fragment_remotepanel
						: R.menu.fragment_localpanel, menu);
		
		MenuItem searchItem = menu.findItem(R.id.im_search);
		if (searchItem != null) {
			SearchView searchView = (SearchView) MenuItemCompat
					.getActionView(searchItem);
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setSubmitButtonEnabled(false);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Both panel kinds inflate the same layout. Optional views such as the breadcrumb, title
		// and sort spinner are null-checked, while the floating buttons are used without a check.
		final View root = inflater.inflate(R.layout.fragment_remote, container,
				false);

		mRecycleView = (EmptyRecyclerView) root.findViewById(R.id.listFile);
		
		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		mRecycleView.setLayoutManager(layoutManager);
		
		// improve performance if you know that changes in content
	    // do not change the layout size of the RecyclerView
		mRecycleView.setHasFixedSize(true);
		
		mRecycleView.setEmptyView(root.findViewById(android.R.id.empty));

		if (getBreadcrumb(root) != null)
			getBreadcrumb(root).setInterface(this);

		TextView tit = (TextView) root.findViewById(R.id.titleServer);
		if (tit != null)
			tit.setText(isRemote() ? R.string.remoto : R.string.locale);

		Spinner spinner = (Spinner) root.findViewById(R.id.sort);
		if (spinner != null) {
			String[] sorts = new String[] {
					getString(R.string.name),
					getString(R.string.modification_date),
					getString(R.string.size), getString(R.string.type) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getMainActivity(), android.R.layout.simple_spinner_item,
					sorts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Spinner positions 0 to 3 match the sort ids used by updateList and the sort menu
			// items: name, date, size and type.
			spinner.setSelection(PreferenceHelper.getSortId(getMainActivity()));
			// The listener is set after setSelection, and onItemSelected also ignores a position
			// equal to the stored id, so the initial selection does not trigger a reload.
			spinner.setOnItemSelectedListener(this);
		}

		FloatingActionButton file = (FloatingActionButton) root
				.findViewById(R.id.fab_create_file);
		file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FloatingActionsMenu) root.findViewById(R.id.fab_menu))
						.collapse();
				
				// true asks the dialog for a file name; the folder button below passes false to
				// ask for a folder name.
				if (isRemote()) {
					showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(),
							true);
				} else {
					showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(),
							true);
				}
			}
		});

		if (root.findViewById(R.id.support_development_button) != null) {
			// Shown only on a remote panel, and only when the user is not pro.
			ViewUtils.setVisible(root.findViewById(R.id.support_development_button), 
					!PreferenceHelper.getIsPro(getActivity()) && isRemote());
		}
		
		FloatingActionButton folder = (FloatingActionButton) root
				.findViewById(R.id.fab_create_folder);
		folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FloatingActionsMenu) root.findViewById(R.id.fab_menu))
						.collapse();
				
				if (isRemote()) {
					showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(),
							false);
				} else {
					showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(),
							false);
				}
			}
		});

		FloatingActionButton getFile = (FloatingActionButton) root
				.findViewById(R.id.fab_get_file_from_other_app);
		// Opening a document from another app uses ACTION_OPEN_DOCUMENT, available from KitKat,
		// and is offered only on a remote panel; the result returns to the activity with the
		// ACTION_PICK_FILE request code.
		ViewUtils.setVisible(getFile, isRemote() && Device.hasKitKatApi());
		getFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FloatingActionsMenu) root.findViewById(R.id.fab_menu)).collapse();
				Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				AnimationUtils.startActivityWithScale(getActivity(), i, ClientActivity.ACTION_PICK_FILE, root);
			}
		});

		return root;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		if (cab != null && cab.isActive())
			cab.finish();

		if (client != null && isRemote()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						((IServerClient) client).disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public final void onFinishEditDialog(String inputText, String oldName,
			EditTextDialog.Actions action, boolean isRemote, boolean isTypingFileName) {
		// Both paths are built against the current directory, and a create uses only newFile. The
		// isFile and isFolder flags set below mark the entry kind on the TurboFiles sent to
		// asyncAction.
		TurboFile oldFile = new TurboFile(
				StringHelper.join(client.getCurrentDirectory(), oldName));
		TurboFile newFile = new TurboFile(
				StringHelper.join(client.getCurrentDirectory(), inputText));

		switch (action) {
		case Create:
			if (isTypingFileName) {
				newFile.setIsFile(true);
				asyncAction(AsyncAction.CREATE_FILE, newFile);
			} else {
				newFile.setIsFolder(true);
				asyncAction(AsyncAction.CREATE_FOLDER, newFile);
			}
			break;
		case Rename:
			if (isTypingFileName) {
				oldFile.setIsFile(true);
				newFile.setIsFile(true);
				asyncAction(AsyncAction.RENAME_FILE, oldFile, newFile);
			} else {
				oldFile.setIsFolder(true);
				newFile.setIsFolder(true);
				asyncAction(AsyncAction.RENAME_DIR, oldFile, newFile);
			}
			break;
		}
	}

	@Override
	public final void onItemSelected(AdapterView<?> spinnerSort, View view,
			int position, long id) {
		// Acts only for the sort spinner, and only when the choice differs from the stored id,
		// which also filters out the selections made in onCreateView and updateList. It then
		// refreshes this panel and the other panel in ClientActivity, so both use the same order.
		if (spinnerSort.getId() == R.id.sort
				&& PreferenceHelper.getSortId(getMainActivity()) != position) {
			PreferenceHelper.setSortId(getMainActivity(), position);
			updateList();
			if (getMainActivity() instanceof ClientActivity) {
				if (isRemote()) {
					((ClientActivity) getMainActivity()).getLocalFragment()
							.updateList();
				} else {
					// The remote panel may not exist yet, so it is checked; the local panel is
					// used without a check.
					if (((ClientActivity) getMainActivity())
							.getRemoteFragment() != null)
						((ClientActivity) getMainActivity()).getRemoteFragment()
								.updateList();
				}
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sort ids are 0 name, 1 modification date, 2 size and 3 type; each menu item stores its
		// id and reloads only if the id changed.
		int id = PreferenceHelper.getSortId(getMainActivity());
		boolean isConsumed = false;

		int itemId = item.getItemId();
		if (itemId == R.id.im_disconnect) {
			if (getActivity() instanceof ClientActivity) {
				((ClientActivity) getMainActivity()).resetFragments();
			}
			isConsumed = true;

		} else if (itemId == R.id.im_sortby_name) {
			if (id != 0) {
				PreferenceHelper.setSortId(getMainActivity(), 0);
				updateList();
			}
			isConsumed = true;
			
		} else if (itemId == R.id.im_sortby_modification_date) {
			if (id != 1) {
				PreferenceHelper.setSortId(getMainActivity(), 1);
				updateList();
			}
			isConsumed = true;
			
		} else if (itemId == R.id.im_sortby_size) {
			if (id != 2) {
				PreferenceHelper.setSortId(getMainActivity(), 2);
				updateList();
			}
			isConsumed = true;
			
		} else if (itemId == R.id.im_sortby_type) {
			if (id != 3) {
				PreferenceHelper.setSortId(getMainActivity(), 3);
				updateList();
			}
			isConsumed = true;
			
		} else if (itemId == android.R.id.selectAll) {
			((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).checkAll();
			isConsumed = true;
		}

		// Items not handled here are passed to the base fragment.
		return isConsumed ? isConsumed : super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPositionChecked() {
		if (getSelectedFiles().length > 0)
			updateCab(null);
		else {
			if (cab != null && cab.isActive())
				cab.finish();
		}
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Empty or null text is passed as an empty string, so the adapter's filter always gets a
		// non-null constraint.
		if (filter != null) {
			if (TextUtils.isEmpty(text)) {
				filter.filter("");
			} else {
				filter.filter(text);
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView, since filtering already
		// happens while the text changes.
		return false;
	}

	protected abstract void openFile(TurboFile file, View index);

	void saveCurrentScrollPosition() {
		// Stored under the current directory, and skipped until the client, the map and the list
		// exist; the cast relies on the LinearLayoutManager set in onCreateView.
		if (client != null && savedPositions != null && mRecycleView != null) {
			savedPositions.put(client.getCurrentDirectory(),
					((LinearLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPosition());
		}
	}

	/**
	 * Unlike the boolean variant, always hides the list and shows the message as a toast; it
	 * requires the fragment's view to exist.
	 */
	final void showProgress(String message) {
		ToastUtils.showShort(getMainActivity(), message);
		mRecycleView.setVisibility(View.GONE);
		getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		getView().findViewById(android.R.id.progress).setVisibility(
				View.VISIBLE);
	}

	/**
	 * A local panel shows progress only when the caller passes true; like the other variant, this
	 * requires getView to be non-null.
	 */
	final void showProgress(boolean remote) {
		if (isRemote() || remote) {
			getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
			mRecycleView.setVisibility(View.GONE);
			getView().findViewById(android.R.id.progress).setVisibility(
					View.VISIBLE);
		}
	}

	public void updateCab(TurboFile[] filesToCut) {
		// Ignored when the panel can't select. A non-empty array enters paste mode, while null or
		// empty enters selection mode; each call starts a new bar whose menu is chosen by
		// onCabCreated.
		if (canSelect()) {
			cabFilesToCut = filesToCut;
			cabIsInPasteMode = filesToCut != null && filesToCut.length > 0;
			cab = new MaterialCab(getMainActivity(), R.id.cab_stub).start(this);
		}
	}

	/**
	 * Loads the listing in the background with folders first, then swaps in a new adapter on
	 * success; does nothing once the fragment has no activity.
	 */
	synchronized void updateList() {
		if (getMainActivity() != null) {
			if (getView() != null) {
				// Keeps the spinner in step with a sort chosen from the menu or from the other
				// panel; onItemSelected ignores this because the position equals the stored id.
				Spinner spinner = (Spinner) getView().findViewById(R.id.sort);
				if (spinner != null)
					spinner.setSelection(PreferenceHelper
							.getSortId(getMainActivity()));
			}

			Tasks.executeInBackground(getMainActivity(),
					new BackgroundWork<TurboFile[]>() {

						@Override
						public TurboFile[] doInBackground() throws Exception {
							// Folders are always sorted by name, and only files follow the chosen
							// order; an unknown sort id leaves files in listing order. For
							// example, folders z and a plus some files sorted by size give a, z,
							// then the files in size-comparator order.
							boolean hideDotFiles = PreferenceHelper
									.getHideDotFiles(getMainActivity());
							List<TurboFile> directories = new LinkedList<TurboFile>();
							List<TurboFile> files = new LinkedList<TurboFile>();

							List<TurboFile> content = client.listFiles(hideDotFiles);
							for (TurboFile file : content) {
								if (file.isFolder()) {
									directories.add(file);
								} else {
									files.add(file);
								}
							}

							// sorts the list of the files according to the
							// current settings
							Collections.sort(directories,
									FileComparators.getFileNameComparator());
							switch (PreferenceHelper
									.getSortId(getMainActivity())) {
							case 0: {
								// name
								Collections.sort(files,
										FileComparators.getFileNameComparator());
							}
								break;
							case 1: {
								// modification date
								Collections
										.sort(files,
												FileComparators
														.getModifiedDateComparator());
							}
								break;
							case 2: {
								// size
								Collections.sort(files,
										FileComparators.getSizeComparator());
							}
								break;
							case 3: {
								// type
								Collections.sort(files,
										FileComparators.getTypeComparator());
							}
								break;
							}

							// Files are appended after folders, so the array holds every folder
							// before any file.
							directories.addAll(files);
							return directories.toArray(new TurboFile[directories.size()]);
						}
					}, new Completion<TurboFile[]>() {

						@Override
						public void onSuccess(Context context,
								TurboFile[] result) {
							if (getBreadcrumb(getView()) != null)
								getBreadcrumb(getView())
										.updateView(client
												.getCurrentDirectory());
							// A refresh ends a selection bar, since its positions refer to the old
							// rows, but keeps a paste bar so the user can browse to the target
							// directory.
							if (cab != null && cab.isActive()
									&& !cabIsInPasteMode)
								cab.finish();
							endProgress();

							// The two-line layout is the default and also covers an unrecognised
							// list type preference.
							int layoutList = R.layout.item_two_line_details;
							final String listType = PreferenceHelper
									.getListType(getMainActivity());
							if (listType
									.equals(getMainActivity().getString(
											R.string.single_line_list))) {
								layoutList = R.layout.item_single_line_details;
							} else if (listType.equals(getMainActivity()
									.getString(R.string.two_lines_list))) {
								layoutList = R.layout.item_two_line_details;
							} else if (listType.equals(getMainActivity()
									.getString(R.string.simple_list))) {
								layoutList = R.layout.item_single_line_simple;
							}

							RecyclerAdapterDetailedList mFilesDetailsAdapter = new RecyclerAdapterDetailedList(
									getMainActivity(), layoutList, result, AbstractFileListFragment.this, canSelect());

							mRecycleView.setAdapter(mFilesDetailsAdapter);

							// Restores the row saved for this directory; a saved position of 0 or
							// no entry leaves the list at the top.
							Integer position = savedPositions.get(client
									.getCurrentDirectory());
							if (savedPositions.size() > 0
									&& position != null && position > 0)
								mRecycleView.scrollToPosition(position);

							// The new adapter's filter replaces the old one, then the options menu
							// is rebuilt.
							filter = mFilesDetailsAdapter.getFilter();
							getActivity().invalidateOptionsMenu();
						}

						@Override
						public void onError(Context context, Exception e) {
							// A failed listing shows the error and, inside ClientActivity, resets
							// the fragments.
							ToastUtils.showShort(getMainActivity(), e);
							if (getActivity() instanceof ClientActivity) {
								((ClientActivity) getMainActivity())
										.resetFragments();
							}
						}

					});
		}
	}
}
