/*
 * Stand-in for aFileChooser's FileUtils, which no registry here serves: turns the file Uri that
 * FileChooserActivity answers with back into its File.
 */
package com.ipaulpro.afilechooser.utils;

import android.net.Uri;

import java.io.File;

public class FileUtils {
    public static File getFile(Uri uri) {
        return new File(uri.getPath());
    }
}
