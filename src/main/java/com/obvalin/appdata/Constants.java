package com.obvalin.appdata;

public class Constants {

    /**
     * Where each kind of file is kept under the app's folder, and its extension.
     */
    public enum FileType {
        /**
         * The extension keeps its leading dot, so it is appended straight to a file name: "note"
         * gives "note.mp3".
         */
        AUDIO_FILE("Audio", ".mp3"),
        DOCUMENTS("Documents", ".pdf");

        public final String directory;
        public final String extension;

        FileType(String directory, String extension) {
            this.directory = directory;
            this.extension = extension;
        }
    }

    /**
     * State of a custom field's save.
     */
    public enum ActionEvent {
        /**
         * A field whose save has not started is NONE.
         */
        NONE, UPDATING, SUCCESSFUL, FAILED, UPLOADING, SUCCESSFULLY_UPLOADED
    }
}
