/*
 * Drives the file client's main screen: a drawer listing stored FTP and SFTP accounts from Realm,
 * and remote and local fragments. On tablets the fragments sit in the fragment_detail and
 * fragment_upload slots. On phones they are two pages of a ViewPager. A tap on a drawer row is
 * turned into a protocol and an index within that protocol's query results, which must follow the
 * same header-then-items layout that updateAccountsList builds. Shared files from send intents and
 * files picked or edited elsewhere are passed to the current remote fragment for upload. Back
 * presses go to the visible fragment's navigation before the activity is allowed to finish.
 */
package garratro.turboeditor.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.adapter.NsMenuAdapter;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.LocalFragment;
import garratro.turboeditor.fragment.RemoteFragment;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;
import garratro.turboeditor.views.ViewUtils;

public class ClientActivity extends InAppClientActivity implements NsMenuAdapter.ItemInterface {

	/**
	 * Request code that onActivityResult matches before it uploads the returned URI.
	 */
	public static final int ACTION_PICK_FILE = 323;


	////////////
	// SETUP //
	////////////


	private boolean anotherEditorOpenedEvent;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ViewPager mViewPager;

	/**
	 * Removes the account at realPosition within that protocol's unsorted findAll results, inside
	 * one transaction. The index only holds if the order matches what updateAccountsList listed.
	 * For a protocol with no case, such as WEBDAV, the transaction commits with no change.
	 */
	private void deleteAccount (final EnumProtocol protocol, final int realPosition) {

		Realm realm = Realm.getInstance(this);

		realm.beginTransaction();
		switch (protocol) {

			case FTP: {
				RealmResults<FtpAccount> findAll = realm.where(FtpAccount.class).findAll();
				findAll.get(realPosition).removeFromRealm();
			}
				break;

			case SFTP: {
				RealmResults<SftpAccount> findAll = realm.where(SftpAccount.class).findAll();
				findAll.get(realPosition).removeFromRealm();
			}
				break;

			case SMB:
				RealmResults<SmbAccount> findAll = realm.where(SmbAccount.class).findAll();
				findAll.get(realPosition).removeFromRealm();
				break;
		}
		realm.commitTransaction();
		realm.close();

		// Rebuilds the drawer so the row positions again match the stored accounts.
		updateAccountsList();
	}

	/**
	 * Hands the stored account to CreateAccountActivity through its static set call, then starts
	 * it with a scale animation from the tapped view.
	 */
	private void editAccount (final EnumProtocol protocol, final int realPosition, final View view) {

		CreateAccountActivity.set(protocol, getAccount(protocol, realPosition), false, true);
		final Intent intent = new Intent(ClientActivity.this, CreateAccountActivity.class);
		AnimationUtils.startActivityWithScale(ClientActivity.this, intent, view);
	}

	/**
	 * Wraps the realPosition-th result of that protocol's findAll in a GenericAccount and closes
	 * the Realm before returning.
	 */
	private GenericAccount getAccount (EnumProtocol protocol, int realPosition) {

		GenericAccount genericAccount;
		Realm realm = Realm.getInstance(ClientActivity.this);

		switch (protocol) {

			case FTP: {
				RealmResults<FtpAccount> findAll = realm.where(FtpAccount.class).findAll();
				genericAccount = new GenericAccount(findAll.get(realPosition), realPosition);
			}
				break;

			case SFTP: {
				RealmResults<SftpAccount> findAll = realm.where(SftpAccount.class).findAll();
				genericAccount = new GenericAccount(findAll.get(realPosition), realPosition);
			}
				break;

			case SMB:
				RealmResults<SmbAccount> findAll = realm.where(SmbAccount.class).findAll();
				genericAccount = new GenericAccount(findAll.get(realPosition), realPosition);
				break;

			// A WEBDAV protocol, which getProtocolFromPosition can return, throws here.
			default:
				throw new RuntimeException("unreachable");
		}
		realm.close();

		return genericAccount;
	}

	/**
	 * Maps a drawer row to its protocol, given the layout: FTP header at 0, FTP rows 1..sizeFtp,
	 * SFTP header at sizeFtp+1, then the SFTP rows. With 2 FTP and 3 SFTP accounts, rows 1–2 are
	 * FTP, rows 4–6 are SFTP, and row 7 and beyond give WEBDAV.
	 */
	public static EnumProtocol getProtocolFromPosition (int sizeFtp, int sizeSftp, int position) {

		final boolean isThereAtLeastOneFtp = sizeFtp > 0;
		final boolean isThereAtLeastOneSftp = sizeSftp > 0;

		if (isThereAtLeastOneFtp) {

			// This range also includes the FTP header at row 0.
			if (position < sizeFtp + 1) {
				return EnumProtocol.FTP;
			} else if (position < sizeFtp + sizeSftp + 2) {
				return EnumProtocol.SFTP;
			} else {
				return EnumProtocol.WEBDAV;
			}

		} else {

			if (isThereAtLeastOneSftp) {

				if (position < sizeSftp + 1) {
					return EnumProtocol.SFTP;
				} else {
					return EnumProtocol.WEBDAV;
				}

			} else {
				return EnumProtocol.WEBDAV;
			}
		}
	}

	/**
	 * Turns a drawer row into an index within its own protocol's results by skipping the headers.
	 * With 2 FTP accounts, row 5 gives 5-2-2 = 1, the second SFTP account. With no FTP accounts,
	 * only the single SFTP header is skipped. The header row itself gives -1.
	 */
	public static int getRealPosition (int sizeFtp, int sizeSftp, int position) {

		final boolean isThereAtLeastOneFtp = sizeFtp > 0;

		if (isThereAtLeastOneFtp) {

			if (position <= sizeFtp) {
				return position - 1;
			} else {
				return position - sizeFtp - 2;
			}

		} else {
			return position - 1;
		}
	}

	/**
	 * Starts account creation with a blank GenericAccount, set through the static call before the
	 * activity is launched.
	 */
	private void launchNewAccountCreation (final EnumProtocol protocol, final View view) {

		CreateAccountActivity.set(protocol, new GenericAccount(), true, false);
		final Intent intent = new Intent(ClientActivity.this, CreateAccountActivity.class);
		AnimationUtils.startActivityWithScale(ClientActivity.this, intent, view);
	}

	/**
	 * Collects the shared content URIs from a send or send-multiple intent and offers them for
	 * upload in a snackbar. Any other action leaves the list empty, and then nothing is shown.
	 */
	private void parseIntent (Intent intent) {

		final String action = intent.getAction();

		ArrayList<Uri> streamsToUpload = new ArrayList<>();

		if (Intent.ACTION_SEND.equals(action)) {

			// Get action send

			if (intent.getData() == null) {
				// A single send with no data URI carries its stream in EXTRA_STREAM instead.
				streamsToUpload.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
			} else {
				streamsToUpload.add(intent.getData());
			}

		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

			// Get action send multiple

			streamsToUpload = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		}

		// Display names are joined with ", " between entries, so three files read "a, b, c". Each
		// URI is also resolved to a path for a TurboFile.
		if (streamsToUpload.size() > 0) {

			final StringBuilder builderNames = new StringBuilder();
			final TurboFile[] absoluteFilePaths = new TurboFile[streamsToUpload.size()];

			for (int k = 0; k < streamsToUpload.size(); ++k) {

				String name = AccessStorageApi.getName(this, streamsToUpload.get(k));

				builderNames.append(name);

				if (k < streamsToUpload.size() - 1) {
					builderNames.append(", ");
				}

				String path = AccessStorageApi.getPath(this, streamsToUpload.get(k));

				absoluteFilePaths[k] = new TurboFile(path);
			}

			final View content = findViewById(android.R.id.content);
			String string = String.format(getString(R.string.waiting_to_upload), builderNames.toString());
			// The upload starts only when the snackbar action is tapped. It goes to whichever
			// remote fragment is showing then, and if none is showing it is skipped.
			Snackbar.make(content, string, Snackbar.LENGTH_LONG).setAction(R.string.upload, new View.OnClickListener() {
				@Override
				public void onClick (View v) {

					if (getRemoteFragment() != null) {
						getRemoteFragment().asyncUploadFiles(absoluteFilePaths);
					}
				}
			}).show();
		}
	}

	private void setupJavaCode () {

		File file = new File(FileHelper.getCacheFolder());
		// Makes sure the cache folder exists before anything writes to it.
		file.mkdirs();

		// Intent
		parseIntent(getIntent());
	}

	private void setupTheme () {
	}

	/**
	 * Inflates the layout and wires the toolbar, the detail area and the drawer. The support
	 * button is hidden for pro users.
	 */
	private void setupViews (Bundle savedInstanceState) {

		boolean isTablet = Device.getIsTablet(this);

		setContentView(R.layout.turboclient_home);
		ViewUtils.setVisible(findViewById(R.id.support_development_button), !PreferenceHelper.getIsPro(this));

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) findViewById(R.id.drawerList);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		//// ActionBar ////

		View toolbarTitle = toolbar.findViewById(R.id.customTitle);
		ViewUtils.setVisible(toolbarTitle, !isTablet);
		// An empty remote fragment is placed only on a fresh tablet start, because after
		// re-creation the fragment manager restores the existing one.
		if (isTablet && savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.fragment_detail, new EmptyRemoteFragment()).commit();
		} else if (mViewPager != null) {

			MyPagerAdapter mPagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();

			// An adapter already on the pager is kept, and only a pager without one gets an empty
			// remote page, a local page and the indicator.
			if (mPagerAdapter == null) {

				mPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());

				mViewPager.setAdapter(mPagerAdapter);
				mViewPager.setCurrentItem(0);

				CircleIndicator indicatorCustom = (CircleIndicator) findViewById(R.id.indicator_custom);
				indicatorCustom.setViewPager(mViewPager);
				indicatorCustom.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected (int position) {
						viewPagerPageChanged();
					}

					@Override
					public void onPageScrollStateChanged (int state) {

					}
				});
			}
		}

		//// Left menu ////

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.seleziona_account, R.string.nome_app) {

			public void onDrawerClosed (View view) {
			}

			public void onDrawerOpened (View drawerView) {
			}
		};

		// Set drawer
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The drawer opens automatically only on a fresh start, not after re-creation.
		if (savedInstanceState == null) {

			// Open left menu
			mDrawerLayout.openDrawer(Gravity.START);
		}

		// Item list listener
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

				// Reads the current account counts on each tap, so the mapping follows the rows
				// that updateAccountsList last built.
				Realm realm = Realm.getInstance(getBaseContext());
				final int sizeFtp = realm.where(FtpAccount.class).findAll().size();
				final int sizeSftp = realm.where(SftpAccount.class).findAll().size();
				realm.close();

				final int realPosition = getRealPosition(sizeFtp, sizeSftp, position);
				final EnumProtocol protocol = getProtocolFromPosition(sizeFtp, sizeSftp, position);

				showDetails(realPosition, protocol);
			}
		});
	}

	/**
	 * Opens the chosen account in a new RemoteFragment. On tablets it replaces the detail slot. On
	 * phones it swaps in a whole new adapter with a fresh local page.
	 */
	private void showDetails (int realPosition, EnumProtocol protocol) {

		RemoteFragment remoteFragment = RemoteFragment.newInstance(getAccount(protocol, realPosition), protocol);

		if (Device.getIsTablet(this)) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// No back-stack entry is kept, so back goes to the fragment's own navigation in
			// onBackPressed and does not undo the swap.
			ft.disallowAddToBackStack();
			ft.replace(R.id.fragment_detail, remoteFragment);
			ft.commit();

		} else {

			MyPagerAdapter mPagerAdapter = new MyPagerAdapter(this, remoteFragment, new LocalFragment());
			mViewPager.setAdapter(mPagerAdapter);
			viewPagerPageChanged();
		}
	}

	/**
	 * Rebuilds the drawer list with an FTP header and rows, then an SFTP header and rows. The
	 * getRealPosition and getProtocolFromPosition arithmetic depends on this layout.
	 */
	private void updateAccountsList () {

		// Update data
		final NsMenuAdapter mMenuAdapter = new NsMenuAdapter(this, this);
		Realm realm = Realm.getInstance(ClientActivity.this);

		RealmResults<FtpAccount> ftpAccounts = realm.where(FtpAccount.class).findAll();
		// A header is added only when that protocol has accounts, which is why the position math
		// checks for sizes of zero.
		if (ftpAccounts.size() > 0) {

			mMenuAdapter.addHeader("FTP");

			for (FtpAccount ftpAccount : ftpAccounts) {
				mMenuAdapter.addItem(ftpAccount.getConnectionName(), ftpAccount.getHost());
			}
		}

		RealmResults<SftpAccount> sftpAccounts = realm.where(SftpAccount.class).findAll();
		if (sftpAccounts.size() > 0) {

			mMenuAdapter.addHeader("SFTP");

			for (SftpAccount sftpAccount : sftpAccounts) {
				mMenuAdapter.addItem(sftpAccount.getConnectionName(), sftpAccount.getHost());
			}
		}

		realm.close();


		ListView mDrawerList = (ListView) this.findViewById(R.id.drawerList);
		// Guards against a layout without the drawer list.
		if (mDrawerList != null) {
			mDrawerList.setAdapter(mMenuAdapter);
		}
	}

	/**
	 * Sets the title text from the page: page 0 is the remote view, and any other page is the
	 * local view.
	 */
	private void viewPagerPageChanged () {

		if (mViewPager.getCurrentItem() == 0) {
			((TextView) findViewById(R.id.fakeToolbarTitle)).setText(R.string.remoto);
		} else {
			((TextView) findViewById(R.id.fakeToolbarTitle)).setText(R.string.locale);
		}
	}

	/**
	 * Asks about supporting development. Confirming calls purchasePro, and declining does nothing.
	 */
	public void OpenApplicationModeDialog (View view) {

		MaterialDialog build = new MaterialDialog.Builder(this)
			.iconRes(R.drawable.ic_favorite_red_400_36dp).title(R.string.support_development)
			.content(R.string.support_development_messagge).contentLineSpacing(1.3f).positiveText(R.string.support_development_yes)
			.negativeText(R.string.support_development_no_thanks).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive (MaterialDialog dialog) {
				purchasePro();
			}

			@Override
			public void onNegative (MaterialDialog dialog) {
			}
		}).theme(Theme.DARK).build();

		build.show();
	}

	/**
	 * Shows the protocol choices for a new account. For two specific package names, entries that
	 * do not apply to that build are removed.
	 */
	public void OpenNewAccount (final View view) {

		final PopupMenu popupMenu = new PopupMenu(this, view);

		popupMenu.getMenuInflater().inflate(R.menu.popup_new_account_protocols, popupMenu.getMenu());

		if (getPackageName().equals("turbo.client")) {
			popupMenu.getMenu().removeItem(R.id.im_new_account_webdav);
		} else if (getPackageName().equals("com.maskyn.webdavclient")) {
			popupMenu.getMenu().removeItem(R.id.im_new_account_ftp);
			popupMenu.getMenu().removeItem(R.id.im_new_account_sftp);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick (MenuItem menuItem) {

				final int f = menuItem.getItemId();

				if (f == R.id.im_new_account_ftp) {
					launchNewAccountCreation(EnumProtocol.FTP, view);

				} else if (f == R.id.im_new_account_sftp) {
					launchNewAccountCreation(EnumProtocol.SFTP, view);

				} else if (f == R.id.im_new_account_webdav) {
					launchNewAccountCreation(EnumProtocol.WEBDAV, view);
				}

				return true;
			}
		});

		popupMenu.show();
	}

	public void OpenPreferences (View view) {

		final Intent settingsActivity = new Intent(ClientActivity.this, SettingsActivity.class);
		AnimationUtils.startActivityWithScale(ClientActivity.this, settingsActivity, view);
	}

	// Can be called from another fragment activity
	public void anotherEditorOpened () {

		// Read and cleared in onRestart, which then checks the edited file.
		anotherEditorOpenedEvent = true;
	}

	// Can be called from another fragment activity
	public void clientConnectionCompleted (boolean connectionSuccess) {

		// The drawer stays open after a failed connection so another account can be chosen.
		if (connectionSuccess) {

			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * On tablets this looks up the fragment_upload slot, and on phones it asks the pager adapter.
	 * It returns null when nothing is there or the fragment is not a LocalFragment.
	 */
	public LocalFragment getLocalFragment () {

		Fragment fragment = null;
		if (Device.getIsTablet(this)) {
			fragment = getFragmentManager().findFragmentById(R.id.fragment_upload);
		} else if (mViewPager.getAdapter() != null) {
			MyPagerAdapter mPagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
			fragment = mPagerAdapter.getLocalFragment();
		}

		if (!(fragment instanceof LocalFragment)) {
			return null;
		}

		return (LocalFragment) fragment;
	}

	/**
	 * Returns null both when there is no fragment and when the slot holds another fragment type.
	 * Callers check for null before each use.
	 */
	public RemoteFragment getRemoteFragment () {

		Fragment fragment = null;
		if (Device.getIsTablet(this)) {
			fragment = getFragmentManager().findFragmentById(R.id.fragment_detail);
		} else if (mViewPager.getAdapter() != null) {
			MyPagerAdapter mPagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
			fragment = mPagerAdapter.getRemoteFragment();
		}

		if ((fragment instanceof RemoteFragment)) {
			return (RemoteFragment) fragment;
		}

		return null;
	}

	/**
	 * Opens the edit or delete menu for a drawer row, resolving the row to a protocol and index
	 * with the same arithmetic as a tap.
	 */
	@Override
	public void moreClicked (final View view, final String host, final int position) {

		Realm realm = Realm.getInstance(this);
		final int sizeFtp = realm.where(FtpAccount.class).findAll().size();
		final int sizeSftp = realm.where(SftpAccount.class).findAll().size();
		realm.close();

		final int realPosition = getRealPosition(sizeFtp, sizeSftp, position);
		final EnumProtocol protocol = getProtocolFromPosition(sizeFtp, sizeSftp, position);

		final PopupMenu popupMenu = new PopupMenu(ClientActivity.this, view);

		popupMenu.getMenuInflater().inflate(R.menu.popup_account_options, popupMenu.getMenu());

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick (MenuItem menuItem) {

				final int f = menuItem.getItemId();

				if (f == R.id.im_edit_account) {
					editAccount(protocol, realPosition, view);

				} else if (f == R.id.im_delete) {
					deleteAccount(protocol, realPosition);

				}

				return true;
			}
		});

		popupMenu.show();
	}


	///////////////
	// OVERRIDES //
	///////////////


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick from ACTION_PICK_FILE starts an upload, and only into a shown remote
		// fragment.
		if (resultCode == RESULT_OK && requestCode == ClientActivity.ACTION_PICK_FILE) {
			if (getRemoteFragment() != null) {
				getRemoteFragment().asyncUploadUri(data.getData());
			}
		}
	}

	/**
	 * Routes back first to the visible fragment's navigation, and finishes only when nothing is
	 * left to go back to.
	 */
	@Override
	public final void onBackPressed () {

		// Tablet
		if (Device.getIsTablet(this)) {

			// Server fragment
			if (getRemoteFragment() != null) {

				getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
			} else {

				finish();
			}
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {

			// Mobile with drawer open

			// If we are in the home page then close
			if (mViewPager != null && mViewPager.getCurrentItem() == 0 && getRemoteFragment() == null) {
				// This is reached only on a phone, from the remote page, with no account open.
				finish();
			} else {
				// Close left navigation drawer
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		} else {

			// Mobile with drawer closed

			if (mViewPager != null) {

				// Page 1 is the local page, so back browses up the local folders there.
				if (mViewPager.getCurrentItem() == 1 && getLocalFragment() != null) {
					getLocalFragment().asyncAction(AsyncAction.GO_BACK);
				} else {
					if (getRemoteFragment() != null) {
						getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
					} else {
						finish();
					}
				}
			}
		}
	}

	@Override
	public final void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		// Runs before super.onCreate, the point at which theme changes still take effect.
		setupTheme();
		super.onCreate(savedInstanceState);

		setupJavaCode();
		setupViews(savedInstanceState);
	}

	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);

		// Handles share intents that arrive while the activity is already running.
		parseIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected (MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		return (mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item));

	}

	@Override
	public final void onPostCreate (Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();

		// Fake refresh
		updateAccountsList();
	}

	@Override
	public void onRestart () {
		super.onRestart();

		// Update data
		updateAccountsList();

		// The flag is cleared first, so the check runs only once per external edit.
		if (anotherEditorOpenedEvent) {
			anotherEditorOpenedEvent = false;

			final File file;
			try {
				file = new File(IntentHelper.getFilePath());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			final String fileName = file.getName();
			final long fileId = OpenFileHelper.getId();
			// The sum of modification time and size acts as a change signature, compared with the
			// value OpenFileHelper stored. For example, a time of 1000 and a length of 50 give
			// 1050, and any edit that changes either value makes them differ.
			if (file.lastModified() + file.length() != fileId) {

				// Ask whether to upload the modified file
				MaterialDialog dialogProgress = new MaterialDialog.Builder(ClientActivity.this).content(String.format(getString(R.string.file_modified), fileName)).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive (MaterialDialog dialog) {

						// File action
						final TurboFile turboFile = new TurboFile(file.getParent(), fileName, 0L, 0L, false, false);
						// The upload replaces the remote copy.
						turboFile.setTransferAction(TransferAction.OVERWRITE);

						// If no remote fragment is shown when the user confirms, the upload is dropped.
						if (getRemoteFragment() != null) {
							getRemoteFragment().asyncUploadFile(turboFile);
						}
					}
				}).theme(Theme.DARK).show();
			}
		}
	}


	/////////////////////
	// UTILITY METHODS //
	/////////////////////


	public void openNavigationDrawer () {

		// Open left navigation drawer
		mDrawerLayout.openDrawer(Gravity.START);
	}

	/**
	 * Returns to the no-account state: the subtitle is cleared, the drawer is opened and the
	 * remote view is set to an empty fragment.
	 */
	public void resetFragments () {

		if (Device.getIsTablet(this)) {

			getSupportActionBar().setSubtitle(null);
			openNavigationDrawer();

			try {
				// Allows state loss, so this can be called after the state has been saved. An
				// IllegalStateException is logged and not thrown.
				getFragmentManager().beginTransaction().replace(R.id.fragment_detail, new EmptyRemoteFragment()).commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {

			getSupportActionBar().setSubtitle(null);
			openNavigationDrawer();

			MyPagerAdapter mPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());
			if (mViewPager != null) {
				mViewPager.setAdapter(mPagerAdapter);
			}
		}
	}
}
