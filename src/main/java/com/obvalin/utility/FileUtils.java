/*
 * Gives one shared instance with file helpers. openFile hands a file to a PDF viewer, and if that
 * fails it tries to open the documents folder instead, showing a snackbar when neither works. The
 * path helpers treat null or all-whitespace paths as missing, and deleteFile removes only plain
 * files.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.obvalin.R;
import com.obvalin.appdata.Constants;

import java.io.File;

public class FileUtils {

    private static final FileUtils ourInstance = new FileUtils();

    public static FileUtils getInstance() {
        return ourInstance;
    }

    private FileUtils() {
    }

    public void openFile(Activity context, File file) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri pdfUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                pdfUri = Uri.fromFile(file);
            } else {
                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android N on, the file is shared as a content URI from the FileProvider
                // authority, and read permission is granted to the receiving app.
                pdfUri = FileProvider.getUriForFile(context, "com.jungle.safepas.provider", file);
            }
            target.setDataAndType(pdfUri, "application/pdf");
            context.startActivity(target);
        } catch (Exception e) {
            // Any failure above leads here, for example no PDF viewer installed or a file outside
            // the provider's paths; a second failure ends in the snackbar.
            try {
                e.printStackTrace();
                // fall back to opening the documents folder
                File pdfFile = Utils.getDirectory(Constants.FileType.DOCUMENTS);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    target.setDataAndType(Uri.fromFile(pdfFile), "resource/folder");
                    context.startActivity(target);
                } else {
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (file != null) {
                        Uri folderUri = FileProvider.getUriForFile(context, "com.jungle.safepas.provider", pdfFile);
                        target.setDataAndType(folderUri, "resource/folder");
                        context.startActivity(target);
                    } else {
                        Utils.snackBar(context, context.getString(R.string.no_app_found_to_open_this_file));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.snackBar(context, context.getString(R.string.no_app_found_to_open_this_file));
            }
        }
    }

    public boolean isFileExists(String filePath) {
        return isFileExists(getFileByPath(filePath));
    }

    private boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

    private File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    public String getFileExtension(final String filePath) {
        if (isSpace(filePath)) return "";
        // Example: "dir/a.pdf" gives lastPoi 5 and lastSep 3, so the result is ".pdf". For
        // "dir.v/a" the dot comes before the last separator, so the result is an empty string.
        final int lastPoi = filePath.lastIndexOf('.');
        final int lastSep = filePath.lastIndexOf(File.separator);
        if (lastPoi == -1 || lastSep >= lastPoi) return "";
        return "." + filePath.substring(lastPoi + 1);
    }

    private boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean deleteFile(final File file) {
        // Returns true when the file is already absent, or when it is a plain file that was
        // deleted; null and directories give false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

}
