/*
 * Accepts names that end with the given suffix, compared case-sensitively; the directory argument
 * is not used.
 */
package com.dorsarel.app.GuZheng;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilenameFilter
            implements java.io.FilenameFilter {
	
	SuffixFilenameFilter(String s) {
		super();
		suffix = s;
	}

    public final boolean accept(File file, String s)  {
        return s.endsWith(suffix);
    }

    private final String suffix;
}
