package com.obvalin.database;

import android.content.Context;

import com.google.gson.Gson;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Book;
import io.paperdb.Paper;

/**
 * The local store of tasks for offline work: each task as its JSON, by job id.
 */
public class RealmOperations {

    /**
     * Audio changes made offline, one per field, to be sent later: the action and the file.
     */
    private static Book audioQueue() {
        return Paper.book("audio_queue");
    }

    private static Book tasks() {
        return Paper.book("tasks");
    }

    public static void updateRealmDatabase(Context context, Task task) {
        // Writing under the same job id replaces the earlier copy of that task.
        tasks().write(task.getJob_id(), new Gson().toJson(task));
    }

    /**
     * Keeps a stored task current; a task that is not stored stays out.
     */
    public static void updateTaskIfExist(Context context, Task task) {
        // Only tasks already in the store are rewritten, so this never adds a task.
        if (tasks().contains(task.getJob_id())) {
            updateRealmDatabase(context, task);
        }
    }


    public static void insertAudio(Context context, CustomField customField, String action, String jobId, String filePath, String localPath) {
        queueAudio(customField, action, jobId, filePath, localPath);
    }

    /**
     * Queues the same record as insertAudio; only the action string tells the two apart.
     */
    public static void deleteAudio(Context context, String filePath, CustomField customField, String action, String jobId, String localPath) {
        queueAudio(customField, action, jobId, filePath, localPath);
    }

    private static void queueAudio(CustomField customField, String action, String jobId, String filePath, String localPath) {
        Map<String, String> change = new HashMap<>();
        change.put("action", action);
        change.put("job_id", jobId);
        // A conditional field is queued under its parent's label, with the chosen value in
        // child_label.
        change.put("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()));
        change.put("child_label", customField.getChildLabel());
        change.put("data", filePath);
        change.put("local_path", localPath);
        // The key is job id and field label, so a later change to the same field replaces the
        // queued one: job 7, field "note" gives "7_note".
        audioQueue().write(jobId + "_" + customField.getLabel(), new Gson().toJson(change));
    }
}
