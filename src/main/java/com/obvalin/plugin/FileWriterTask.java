package com.obvalin.plugin;

import android.os.AsyncTask;
import android.os.Environment;

import com.obvalin.appdata.Constants;
import com.obvalin.model.FileData;

import java.io.File;
import java.io.FileWriter;

/**
 * Persist the content provided from to file
 * Use FileType to specify the type of file
 */
public class FileWriterTask extends AsyncTask<FileData, Boolean, Boolean> {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(final FileData... params) {
        // Only the first FileData is written; any further arguments passed to execute are ignored.
        return writeFile(params[0]);
    }

    /**
     * Returns false when the file cannot be created or any write step throws; the exception is
     * swallowed.
     */
    private boolean writeFile(final FileData fileData) {
        Constants.FileType fileType = fileData.type;
        try {
            // The file name is fileData.name followed by the type's extension, inside that type's
            // directory.
            File file = new File(getDirectory(fileType), fileData.name + fileType.extension);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return false;
                }
            }
            // Opened in append mode, so each write adds to the existing content instead of
            // replacing it, and closed however the write ends.
            try (FileWriter fileWriter = new FileWriter(file, true)) {
                // A newline is written before the content, so every entry starts on its own line.
                fileWriter.append("\n").append(fileData.content);
                fileWriter.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the required directory for specified file
     *
     * @param fileType to fetch the respective directory
     * @return the required directory
     */
    private File getDirectory(final Constants.FileType fileType) {
        try {
            String path = Environment.getExternalStorageDirectory()
                    + File.separator + "Safe Pass" + File.separator + fileType.directory;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is reached only when building the path throws.
        return null;
    }
}
