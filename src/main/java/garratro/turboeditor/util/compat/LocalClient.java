/*
 * Browses and changes the device's local file system, keeping the current folder as a path string
 * that connect sets to the storage root. The navigation methods only rewrite that string, and
 * listFiles reads it to build TurboFile entries. Create, delete, move and rename work on the paths
 * they are given, except createFile, which resolves its name against the current folder. The
 * folder starts null, so connect must run before navigation or listing.
 */
package garratro.turboeditor.util.compat;

import android.text.TextUtils;

import com.spazedog.lib.rootfw4.RootFW;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.helpers.FileHelper;

public class LocalClient implements ILocalClient {

	private String currentFolder;

	@Override
	public void changeDirectory(String directoryName) throws Exception {
		changeDirectory(directoryName, true);
	}

	@Override
	public void changeDirectory(String directoryName, boolean goDeeper) throws Exception {
		// The ".." case moves to the parent through File.getParent, which returns null at the
		// file-system root.
		if (directoryName.equals("..")) {
			File curr = new File(currentFolder);
			currentFolder = curr.getParent();
		} else {

			if (goDeeper) {
				// Appends with a slash; for example, "/sdcard" plus "docs" gives "/sdcard/docs".
				// Nothing checks that the folder exists.
				currentFolder += "/" + directoryName;
			} else {
				currentFolder = directoryName;
			}
		}
	}

	@Override
	public void changeDirectoryUp() throws Exception {
		// Going up from an empty path or from "/" is refused with a RuntimeException instead of
		// producing a null folder.
		if (!TextUtils.isEmpty(getCurrentDirectory()) && !getCurrentDirectory().equals("/")) {
			changeDirectory("..");
		} else {
			throw new RuntimeException("Can't go upper than this");
		}
	}

	@Override
	public void connect() {
		currentFolder = FileHelper.SD_CARD_ROOT;
	}

	@Override
	public void createDirectory(String newDirName) throws Exception {
		// mkdirs also creates any missing parents. The name is used as given and is not resolved
		// against the current folder.
		new File(newDirName).mkdirs();
	}

	@Override
	public void createFile(String newFileName) throws Exception {
		new File(getCurrentDirectory(), newFileName).createNewFile();
	}

	@Override
	public void deleteDirectory(String directoryName) throws Exception {
		FileUtils.deleteDirectory(new File(directoryName));
	}

	@Override
	public void deleteFile(String fileName) throws Exception {
		FileUtils.forceDelete(new File(fileName));
	}

	@Override
	public String getCurrentDirectory() {
		return currentFolder;
	}

	@Override
	public String getDefaultDirectory() {
		return FileHelper.SD_CARD_ROOT;
	}

	@Override
	public LinkedList<TurboFile> listFiles(boolean skipHiddenFiles) throws Exception {
		File currDir = new File(currentFolder);

		LinkedList<TurboFile> fileList = new LinkedList<TurboFile>();

		// When the folder can't be read, the listing comes from RootFW instead. If no root
		// connection is made or no list comes back, the result is empty.
		if (!currDir.canRead()) {

			// unreadable directory: try listing it with root access
			if (RootFW.connect()) {

				com.spazedog.lib.rootfw4.utils.File.FileStat[] detlist = RootFW.getFile(currentFolder)
						.getDetailedList();

				if (detlist != null) {

					for (com.spazedog.lib.rootfw4.utils.File.FileStat stat : detlist) {

						if (!skipHiddenFiles || !stat.name().startsWith(".")) {

							// Root listings carry no modification time, so zero is passed. A type
							// of "d" marks a directory and "l" marks a link.
							fileList.add(new TurboFile(currentFolder, stat.name(), stat.size(), 0, stat.type()
									.equals("d"), stat.type().equals("l")));

						}
					}
				}
			}
		} else {

			final File[] files = currDir.listFiles();
			// listFiles returns null on an I/O error, so an empty array stands in and the result
			// is an empty list.
			for (File curFile : files != null ? files : new File[0]) {

				if (!skipHiddenFiles || !curFile.getName().startsWith(".")) {

					fileList.add(new TurboFile(currentFolder, curFile.getName(), curFile.length(), curFile
							.lastModified(), curFile.isDirectory(), FileUtils.isSymlink(curFile)));

				}
			}
		}

		return fileList;
	}

	@Override
	public void moveFile(String fileName, String newfileName) throws Exception {
		FileUtils.moveFile(new File(fileName), new File(newfileName));
	}

	@Override
	public void renameDirectory(String oldName, String newName) throws Exception {
		// Uses moveFile for a regular file and moveDirectory otherwise, so either kind can be
		// renamed here.
		if (new File(oldName).isFile()) {
			FileUtils.moveFile(new File(oldName), new File(newName));
		} else {
			FileUtils.moveDirectory(new File(oldName), new File(newName));
		}
	}

	@Override
	public void renameFile(String oldName, String newName) throws Exception {
		if (new File(oldName).isFile()) {
			FileUtils.moveFile(new File(oldName), new File(newName));
		} else {
			FileUtils.moveDirectory(new File(oldName), new File(newName));
		}
	}

}
