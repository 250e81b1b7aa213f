package com.obvalin.model;

/**
 * What a failed task request's data says of the task.
 */
public class UniversalPojo {
    /**
     * False when the data leaves the flag out.
     */
    private boolean job_removed;

    public boolean isJobRemoved() {
        return job_removed;
    }
}
