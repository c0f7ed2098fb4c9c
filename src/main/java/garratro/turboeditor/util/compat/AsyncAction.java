package garratro.turboeditor.util.compat;

/**
 * The file operations that AbstractFileListFragment.asyncAction runs in the background.
 */
public enum AsyncAction {
	CREATE_FOLDER, CREATE_FILE, RENAME_FILE, RENAME_DIR, DELETE, PASTE, CHANGE_DIRECTORY, GO_BACK
}
