package garratro.turboeditor.util;

import java.io.File;
import java.io.Serializable;

/**
 * A local or remote file entry: full path, name, size, modified time in ms and the folder and
 * link flags, plus the action to take when a transfer finds it already on the other side.
 */
public class TurboFile implements Serializable {

	private final String name;
	private final String path;
	private final long size;
	private final long time;
	private boolean isFolder;
	private boolean isFile;
	private final boolean isLink;
	private TransferAction transferAction = TransferAction.UNDEFINED;

	/**
	 * An entry of a listing; anything that is not a folder counts as a file.
	 */
	public TurboFile(String parent, String name, long size, long time, boolean isFolder, boolean isLink) {
		this.path = StringHelper.join(parent, name);
		this.name = name;
		this.size = size;
		this.time = time;
		this.isFolder = isFolder;
		this.isFile = !isFolder;
		this.isLink = isLink;
	}

	/**
	 * A local file; its flags, size and time are read from the disk.
	 */
	public TurboFile(File file) {
		this(file.getPath());
	}

	/**
	 * A full path, kept as given (a remote one too). Where it names a local file or folder the
	 * flags, size and time come from the disk.
	 */
	public TurboFile(String path) {
		final File file = new File(path);
		this.path = path;
		this.name = file.getName();
		this.size = file.length();
		this.time = file.lastModified();
		this.isFolder = file.isDirectory();
		this.isFile = file.isFile();
		this.isLink = false;
	}

	public String getName() {
		return name;
	}

	public String getPathname() {
		return path;
	}

	public File getLocalFile() {
		return new File(getPathname());
	}

	public long getSize() {
		return size;
	}

	public long getTime() {
		return time;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public boolean isFile() {
		return isFile;
	}

	public boolean isLink() {
		return isLink;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
		this.isFile = !isFolder;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
		this.isFolder = !isFile;
	}

	public TransferAction getTransferAction() {
		return transferAction;
	}

	public void setTransferAction(TransferAction transferAction) {
		this.transferAction = transferAction;
	}
}
