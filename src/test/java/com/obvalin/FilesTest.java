/*
 * Checks the file helpers: opening a PDF through the app's file provider, or the documents folder
 * for a file outside the provider's paths; the rules for extensions, existence and deletion; and
 * the writer task that appends lines of text to a file of the given type.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;

import com.obvalin.appdata.Constants;
import com.obvalin.model.FileData;
import com.obvalin.plugin.FileWriterTask;
import com.obvalin.utility.FileUtils;
import com.obvalin.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void pdfOpensThroughTheFileProviderElseTheDocumentsFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(Utils.getDirectory(Constants.FileType.DOCUMENTS), "task.pdf");
        assertTrue(pdf.createNewFile());

        // The intent carries a content URI under the provider's external_files path, with the
        // space in the app's folder name escaped as %20; it has the PDF MIME type and read
        // permission as its only flag.
        FileUtils.getInstance().openFile(activity, pdf);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("content://com.jungle.safepas.provider/external_files/Safe%20Pass/Documents/task.pdf",
                opened.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, opened.getFlags());

        // A file outside the provider's paths opens the documents folder instead.
        File outside = File.createTempFile("outside", ".pdf");
        outside.deleteOnExit();
        FileUtils.getInstance().openFile(activity, outside);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals("resource/folder", folder.getType());
        assertEquals("content://com.jungle.safepas.provider/external_files/Safe%20Pass/Documents",
                folder.getData().toString());
    }

    @Test
    public void pathRules() throws Exception {
        FileUtils files = FileUtils.getInstance();
        // The extension runs from the last dot and keeps the dot; a dot only in a folder name, as
        // in /a.b/c, or a blank path gives "".
        assertEquals(".pdf", files.getFileExtension("/a/c.pdf"));
        assertEquals("", files.getFileExtension("/a.b/c"));
        assertEquals("", files.getFileExtension("  "));
        assertFalse(files.isFileExists(" "));

        File file = File.createTempFile("gone", ".txt");
        assertTrue(files.isFileExists(file.getPath()));
        // Deleting reports true for an existing file and again once the file is already gone, and
        // false for the folder that holds it and for null.
        assertTrue(files.deleteFile(file));
        assertFalse(file.exists());
        assertTrue(files.deleteFile(file));
        assertFalse(files.deleteFile(file.getParentFile()));
        assertFalse(files.deleteFile(null));
    }

    @Test
    public void writerAppendsEachLineToTheTypedFile() throws Exception {
        // execute(...).get() blocks until the background write finishes and returns its result.
        assertTrue(new FileWriterTask().execute(new FileData(Constants.FileType.DOCUMENTS, "trip", "first")).get());
        assertTrue(new FileWriterTask().execute(new FileData(Constants.FileType.DOCUMENTS, "trip", "second")).get());

        File file = new File(Utils.getDirectory(Constants.FileType.DOCUMENTS), "trip.pdf");
        // Each write puts a newline before its text, so two writes to trip give "\nfirst\nsecond"
        // in trip.pdf.
        assertEquals("\nfirst\nsecond", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
