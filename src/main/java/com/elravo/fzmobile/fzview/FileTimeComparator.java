/*
 * Orders File objects by lastModified, newest first.
 */
package com.elravo.fzmobile.fzview;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareLastModified((File) object1, (File) object2);
	}

	public int compareLastModified(File object1, File object2) {
		long timestamp1 = object1.lastModified();
		long timestamp2 = object2.lastModified();
		// Returns 1 when the first file is older: times 100 and 200 give 1, so the file at 200
		// sorts ahead.
		if (timestamp1 == timestamp2) {
			return 0;
		} else if (timestamp1 < timestamp2) {
			return 1;
		} else {
			return -1;
		}
	}
}
