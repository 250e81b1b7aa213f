package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * A line of content for a file of the given type and name.
 */
public class FileData {
    /**
     * Public and mutable; holders share one instance, so a change shows to all of them.
     */
    public Constants.FileType type;
    public String name;
    public String content;

    public FileData(Constants.FileType type, String name, String content) {
        this.type = type;
        this.name = name;
        this.content = content;
    }
}
