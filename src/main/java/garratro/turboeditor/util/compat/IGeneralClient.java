package garratro.turboeditor.util.compat;

import java.util.List;

import garratro.turboeditor.util.TurboFile;

/**
 * The file operations that a panel runs on its client, local or remote. Paths are full paths
 * unless a parameter says it is a name in the current folder.
 */
public interface IGeneralClient {

	/**
	 * A name in the current folder, a full path, or ".." for the parent.
	 */
	void changeDirectory(String directoryName) throws Exception;

	/**
	 * goDeeper false takes directoryName as a full path.
	 */
	void changeDirectory(String directoryName, boolean goDeeper) throws Exception;

	void changeDirectoryUp() throws Exception;

	void createDirectory(String newDirName) throws Exception;

	/**
	 * An empty file with this name in the current folder.
	 */
	void createFile(String newFileName) throws Exception;

	void deleteDirectory(String directoryName) throws Exception;

	void deleteFile(String fileName) throws Exception;

	String getCurrentDirectory();

	String getDefaultDirectory();

	List<TurboFile> listFiles(boolean skipHiddenFiles) throws Exception;

	void renameDirectory(String oldName, String newName) throws Exception;

	void renameFile(String oldName, String newName) throws Exception;
}
