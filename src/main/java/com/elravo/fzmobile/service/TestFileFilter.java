package com.elravo.fzmobile.service;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the debug-mode configuration files: plain files whose name starts with the service's
 * test file tag.
 */
class TestFileFilter implements FileFilter {
    private final String prefix;

    TestFileFilter(FzService service) {
        this.prefix = FzService.TEST_FILE_TAG;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().startsWith(prefix);
    }
}
