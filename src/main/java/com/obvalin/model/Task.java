package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A task of the fleet with its custom fields. Parcelled as its JSON.
 */
public class Task implements Parcelable {
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            // Must read exactly the one JSON string that writeToParcel writes; change both
            // together.
            return new Gson().fromJson(in.readString(), Task.class);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
    /**
     * Job statuses after which the task's fields are final.
     */
    public static final int SUCCESSFUL = 2, FAILED = 3, CANCELLED = 9;

    private String job_id;
    private int job_status;
    /**
     * Null when the task arrives without fields, so getCustom_field() callers need to check it.
     */
    private Fields fields;

    public String getJob_id() {
        return job_id;
    }

    public void setJob_status(int jobStatus) {
        this.job_status = jobStatus;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * The fleet may change a field that it fills in, while the task is open or in the edit-task
     * screen.
     */
    public boolean isEditable(CustomField customField, boolean isEditTask) {
        // For example, status 2 with isEditTask false makes a read-write field locked, but the
        // edit-task screen still allows it.
        boolean finished = job_status == SUCCESSFUL || job_status == FAILED || job_status == CANCELLED;
        return customField.isReadWrite() && (isEditTask || !finished);
    }

    /**
     * "Required" shows on a mandatory field that the fleet can still fill in and has not.
     */
    public boolean isShowRequired(CustomField customField, boolean isEditTask) {
        // For example, a mandatory read-write field with no value on an open task shows
        // "Required"; once the task is cancelled it does not.
        return customField.isMandatory() && isEditable(customField, isEditTask) && !customField.hasValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole task travels as one string; its fields need to survive a Gson round trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static class Fields {
        private ArrayList<CustomField> custom_field;

        public ArrayList<CustomField> getCustom_field() {
            return custom_field;
        }
    }
}
