/*
 * Groups file extensions by kind in public constant arrays. The entries are lower case with no
 * dot, so a lookup must lower-case the extension first. No extension appears in more than one
 * array, so a kind check can stop at the first array that holds it.
 */
package garratro.turboeditor.util;

/**
 * File extensions by kind, lower case, without the dot.
 */
public class MimeTypes {

	public static final String[] MIME_HTML = { "htm", "html", "xhtml" };
	public static final String[] MIME_CODE = { "c", "cpp", "h", "java", "js", "css", "php", "py", "rb", "sh", "xml", "json", "sql", "cs", "go", "kt" };
	public static final String[] MIME_TEXT = { "txt", "md", "log", "ini", "conf", "cfg", "csv", "properties", "yml", "yaml" };
	public static final String[] MIME_ARCHIVE = { "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "jar", "apk" };
	public static final String[] MIME_MUSIC = { "mp3", "ogg", "wav", "flac", "m4a", "aac", "mid" };
	public static final String[] MIME_PICTURE = { "png", "jpg", "jpeg", "gif", "bmp", "webp" };
	public static final String[] MIME_VIDEO = { "mp4", "mkv", "avi", "3gp", "webm", "mov" };
}
