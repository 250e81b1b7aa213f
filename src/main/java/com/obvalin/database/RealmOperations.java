package com.obvalin.database;

import android.content.Context;

import com.google.gson.Gson;
import com.obvalin.model.Task;

import io.paperdb.Book;
import io.paperdb.Paper;

/**
 * The local store of tasks for offline work: each task as its JSON, by job id.
 */
public class RealmOperations {

    private static Book tasks() {
        return Paper.book("tasks");
    }

    public static void updateRealmDatabase(Context context, Task task) {
        tasks().write(task.getJob_id(), new Gson().toJson(task));
    }

    /**
     * Keeps a stored task current; a task that is not stored stays out.
     */
    public static void updateTaskIfExist(Context context, Task task) {
        if (tasks().contains(task.getJob_id())) {
            updateRealmDatabase(context, task);
        }
    }

}
