// Stand-in for the rootfw4 library, written for this project. Without a root shell nothing can
// be listed, so getDetailedList() returns null.
package com.spazedog.lib.rootfw4.utils;

public class File {
	public File(String path) {
	}

	/** Always null: listing needs a root shell, which this host does not have. */
	public FileStat[] getDetailedList() {
		return null;
	}

	/** One entry of a root listing: its name, size in bytes and type ("d" folder, "l" link, "f" file). */
	public static class FileStat {
		private final String name;
		private final long size;
		private final String type;

		public FileStat(String name, long size, String type) {
			this.name = name;
			this.size = size;
			this.type = type;
		}

		public String name() {
			return name;
		}

		public long size() {
			return size;
		}

		public String type() {
			return type;
		}
	}
}
