package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.LocalClient;
import garratro.turboeditor.util.helpers.FileHelper;

/**
 * File list for the device's own storage; it browses, opens and unzips files through a
 * LocalClient.
 */
public class LocalFragment extends AbstractFileListFragment {

    /**
     * @param zipFile the zip file we are trying to unzip
     * @param isEncrypted is it encrypted?
     * @param password password, that only applies if the file is encrypted, of course
     */
    private void doTheUnzip(final ZipFile zipFile, final boolean isEncrypted, final String password) {
        // Extraction runs off the main thread; an error is shown as a short toast, and either way
        // the list, hidden by the progress, is reloaded, so the new folder appears.
        Tasks.executeInBackground(getMainActivity(), new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                if(isEncrypted) {
                    zipFile.setPassword(password);
                }
                // The archive extracts next to itself into a folder named after it without its
                // extension, e.g. /sdcard/docs/a.zip into /sdcard/docs/a.
                File destDir = new File(zipFile.getFile().getParent(), zipFile.getFile().getName().substring(0, zipFile.getFile().getName().lastIndexOf('.')));
                zipFile.extractAll(destDir.getAbsolutePath());
                return null;
            }
        }, new Completion<Void>() {
            public void onError(Context context, Exception e) {
                ToastUtils.showShort(context, e);
                updateList();
            }
            public void onSuccess(Context context, Void result) {
                updateList();
            }
        });
    }

    /**
     * Unzips a ZIP file in a background thread.
     * @param path the path of the zip file
     */
    private void unzipFile(final String path) {
        // Progress and scroll position are set here, before the asynchronous extraction whose
        // completion reloads the list; an archive that cannot be read is toasted and reloads it
        // at once.
        showProgress(true);
        saveCurrentScrollPosition();

        final ZipFile zipFile;

        try {
            zipFile = new ZipFile(path);
            // Encrypted archives need a password first; the dialog cannot be cancelled, and
            // extraction starts only from its input callback.
            if(zipFile.isEncrypted()) {
                new MaterialDialog.Builder(getMainActivity())
                        .title(R.string.password)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(getString(R.string.name), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence password) {
                                doTheUnzip(zipFile, true, password.toString());
                            }
                        })
                        .cancelable(false)
                        .theme(Theme.DARK)
                        .build()
                        .show();
            } else {
                doTheUnzip(zipFile, false, null);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            ToastUtils.showShort(getMainActivity(), e);
            updateList();
        }
    }

    protected boolean canSelect() { return true; }

    /**
     * Triggered when the client is connected
     * @param initialFolder the initial folder to show when connected
     */
    public void clientConnected(String initialFolder) {
        File initialFolderFile = new File(initialFolder);
        // Only an existing directory is opened; an empty or invalid path leaves the listing
        // unchanged.
        if(!TextUtils.isEmpty(initialFolder) &&
                initialFolderFile.exists() && initialFolderFile.isDirectory()) {
            asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(initialFolder));
        }
    }

    /**
     * @return false (not remote)
     */
    public boolean isRemote() { return false; }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client must exist and be connected before updateList reads from it.
        this.client = new LocalClient();
        ((LocalClient) this.client).connect();

        updateList();
    }

    /**
     * Opens the file, using a special Android Intent
     * @param file the file we're trying to open
     */
    public void openFile(final TurboFile file, final View parentView) {
        final String fileName = file.getName();
        final boolean isDirectory = file.isFolder();
        final String extension = FileHelper.getExtension(fileName);
        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // Folders and zip archives are checked before any extension-based viewer.
        if(isDirectory) {
            asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(file.getPathname()));
        } else if(FileHelper.isZipFile(file.getName())) {
            unzipFile(file.getPathname());
        } else if(extension.equals("pdf")) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "application/pdf");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, parentView);
        } else if(FileHelper.canOpenAsText(fileName)) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/*");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, parentView);
        } else if(FileHelper.canOpenAsImage(fileName)) {
            Intent openImage = new Intent(getMainActivity(), ActivityPictureView.class);
            openImage.putExtra("path", file.getPathname());
            AnimationUtils.startActivityWithScale(getMainActivity(), openImage, parentView);
        } else {
            // The platform map may have no type for this extension; if launching fails, the file
            // is retried as plain text, and a second failure propagates.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), mimeType);
            try {
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, parentView);
            } catch (Exception e) {
                intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/plain");
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, parentView);
            }
        }
    }
}
