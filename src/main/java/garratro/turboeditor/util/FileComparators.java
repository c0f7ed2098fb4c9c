/*
 * Builds comparators for TurboFile lists, a new stateless anonymous instance on each call. Every
 * name comparison ignores case. The type order falls back to the name order when two extensions
 * are equal.
 */
package garratro.turboeditor.util;

import java.util.Comparator;

import garratro.turboeditor.util.helpers.FileHelper;

/**
 * The sort orders of the file lists.
 */
public class FileComparators {

	public static Comparator<TurboFile> getFileNameComparator() {
		return new Comparator<TurboFile>() {
			@Override
			public int compare(TurboFile a, TurboFile b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
	}

	/**
	 * Newest first.
	 */
	public static Comparator<TurboFile> getModifiedDateComparator() {
		return new Comparator<TurboFile>() {
			@Override
			public int compare(TurboFile a, TurboFile b) {
				// The arguments are swapped so later times sort first, and Long.compare avoids the
				// overflow that subtracting two longs could cause.
				return Long.compare(b.getTime(), a.getTime());
			}
		};
	}

	/**
	 * Smallest first.
	 */
	public static Comparator<TurboFile> getSizeComparator() {
		return new Comparator<TurboFile>() {
			@Override
			public int compare(TurboFile a, TurboFile b) {
				return Long.compare(a.getSize(), b.getSize());
			}
		};
	}

	/**
	 * By extension, then by name.
	 */
	public static Comparator<TurboFile> getTypeComparator() {
		return new Comparator<TurboFile>() {
			@Override
			public int compare(TurboFile a, TurboFile b) {
				int byType = FileHelper.getExtension(a.getName()).compareToIgnoreCase(FileHelper.getExtension(b.getName()));
				// Equal extensions, e.g. "b.txt" and "A.txt", are settled by name, so A.txt comes
				// first.
				return byType != 0 ? byType : a.getName().compareToIgnoreCase(b.getName());
			}
		};
	}
}
