// Stand-in for the rootfw4 library, written for this project. There is no root shell on this
// host, so connect() always returns false and files listed through it have no entries.
package com.spazedog.lib.rootfw4;

import com.spazedog.lib.rootfw4.utils.File;

public final class RootFW {
	private RootFW() {
	}

	/** Always false: no root shell is available. */
	public static boolean connect() {
		return false;
	}

	public static File getFile(String path) {
		return new File(path);
	}
}
