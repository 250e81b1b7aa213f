/*
 * Holds a flat set of nullable Integer settings and lets Android pass them between components as a
 * Parcelable. writeToParcel writes the fields with writeValue in a fixed order. CREATOR rebuilds
 * an object through the Parcel constructor, which reads the values back in that same order, so the
 * two lists must stay aligned field for field. The no-argument constructor leaves every field null
 * until setters fill it. The getters and setters only read and write fields, with no checks or
 * defaults.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class AutoAssign implements Parcelable {
    /**
     * Android looks up this public static field by the name CREATOR to unmarshal the class;
     * createFromParcel hands the Parcel to the protected constructor, which consumes the values in
     * order.
     */
    public static final Creator<AutoAssign> CREATOR = new Creator<AutoAssign>() {
        @Override
        public AutoAssign createFromParcel(Parcel in) {
            return new AutoAssign(in);
        }

        @Override
        public AutoAssign[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when it
            // unmarshals an array of these objects.
            return new AutoAssign[size];
        }
    };
    /**
     * Every field is a boxed Integer, so an unset value stays null and survives the Parcel round
     * trip as null rather than turning into zero.
     */
    private Integer broadcastType;
    private Integer isEnabled;
    private Integer offlineAgents;
    private Integer isMaxDistance;
    private Integer sendToAllExpiresIn;
    /**
     * This field's accessors are getExpiresIn and setExpiresIn, so searching for the accessor name
     * alone will not find the field.
     */
    private Integer expires_in;
    private Integer startingRadius;
    private Integer incRadius;
    private Integer radiusLimit;
    private Integer batchTime;
    private Integer acceptTime;
    private Integer batchSize;
    private Integer attemptLimit;
    private Integer tasks;
    private Integer radius;
    private Integer retryLimit;
    private Integer pushDelayPerTask;
    private Integer maxDelay;
    private Integer maxTasksPerAgents;
    private Integer assignBeforeTaskTime;
    private Integer rideType;

    /**
     * Reads the values in exactly the order writeToParcel wrote them. readValue carries no field
     * names, so if one list is reordered or a field is added to only one side, values land in the
     * wrong fields silently or the stream runs short. For example, writing isEnabled before
     * broadcastType while reading as shown would give each field the other's value.
     */
    protected AutoAssign(Parcel in) {
        // The cast holds because writeValue stored an Integer or null; Integer's class loader is
        // sufficient since no custom class is read.
        broadcastType = (Integer) in.readValue(Integer.class.getClassLoader());
        isEnabled = (Integer) in.readValue(Integer.class.getClassLoader());
        offlineAgents = (Integer) in.readValue(Integer.class.getClassLoader());
        isMaxDistance = (Integer) in.readValue(Integer.class.getClassLoader());
        sendToAllExpiresIn = (Integer) in.readValue(Integer.class.getClassLoader());
        expires_in = (Integer) in.readValue(Integer.class.getClassLoader());
        startingRadius = (Integer) in.readValue(Integer.class.getClassLoader());
        incRadius = (Integer) in.readValue(Integer.class.getClassLoader());
        radiusLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        batchTime = (Integer) in.readValue(Integer.class.getClassLoader());
        acceptTime = (Integer) in.readValue(Integer.class.getClassLoader());
        batchSize = (Integer) in.readValue(Integer.class.getClassLoader());
        attemptLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        tasks = (Integer) in.readValue(Integer.class.getClassLoader());
        radius = (Integer) in.readValue(Integer.class.getClassLoader());
        retryLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        pushDelayPerTask = (Integer) in.readValue(Integer.class.getClassLoader());
        maxDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        maxTasksPerAgents = (Integer) in.readValue(Integer.class.getClassLoader());
        assignBeforeTaskTime = (Integer) in.readValue(Integer.class.getClassLoader());
        rideType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Leaves all twenty-one instance fields null; writeToParcel accepts that, since writeValue can
     * write null.
     */
    public AutoAssign() {}

    public Integer getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(Integer broadcastType) {
        this.broadcastType = broadcastType;
    }

    public Integer getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Integer isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Integer getOfflineAgents() {
        return offlineAgents;
    }

    public void setOfflineAgents(Integer offlineAgents) {
        this.offlineAgents = offlineAgents;
    }

    public Integer getIsMaxDistance() {
        return isMaxDistance;
    }

    public void setIsMaxDistance(Integer isMaxDistance) {
        this.isMaxDistance = isMaxDistance;
    }

    public Integer getSendToAllExpiresIn() {
        return sendToAllExpiresIn;
    }

    public void setSendToAllExpiresIn(Integer sendToAllExpiresIn) {
        this.sendToAllExpiresIn = sendToAllExpiresIn;
    }

    public Integer getExpiresIn() {
        return expires_in;
    }

    /**
     * Assigns without this because the parameter name differs from the field name expires_in.
     */
    public void setExpiresIn(Integer expiresIn) {
        expires_in = expiresIn;
    }

    public Integer getStartingRadius() {
        return startingRadius;
    }

    public void setStartingRadius(Integer startingRadius) {
        this.startingRadius = startingRadius;
    }

    public Integer getIncRadius() {
        return incRadius;
    }

    public void setIncRadius(Integer incRadius) {
        this.incRadius = incRadius;
    }

    public Integer getRadiusLimit() {
        return radiusLimit;
    }

    public void setRadiusLimit(Integer radiusLimit) {
        this.radiusLimit = radiusLimit;
    }

    public Integer getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(Integer batchTime) {
        this.batchTime = batchTime;
    }

    public Integer getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Integer acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public Integer getAttemptLimit() {
        return attemptLimit;
    }

    public void setAttemptLimit(Integer attemptLimit) {
        this.attemptLimit = attemptLimit;
    }

    public Integer getTasks() {
        return tasks;
    }

    public void setTasks(Integer tasks) {
        this.tasks = tasks;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Integer getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(Integer retryLimit) {
        this.retryLimit = retryLimit;
    }

    public Integer getPushDelayPerTask() {
        return pushDelayPerTask;
    }

    public void setPushDelayPerTask(Integer pushDelayPerTask) {
        this.pushDelayPerTask = pushDelayPerTask;
    }

    public Integer getMaxDelay() {
        return maxDelay;
    }

    public void setMaxDelay(Integer maxDelay) {
        this.maxDelay = maxDelay;
    }

    public Integer getMaxTasksPerAgents() {
        return maxTasksPerAgents;
    }

    public void setMaxTasksPerAgents(Integer maxTasksPerAgents) {
        this.maxTasksPerAgents = maxTasksPerAgents;
    }

    public Integer getAssignBeforeTaskTime() {
        return assignBeforeTaskTime;
    }

    public void setAssignBeforeTaskTime(Integer assignBeforeTaskTime) {
        this.assignBeforeTaskTime = assignBeforeTaskTime;
    }

    public Integer getRideType() {
        return rideType;
    }

    public void setRideType(Integer rideType) {
        this.rideType = rideType;
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor, which holds since every
        // field is an Integer.
        return 0;
    }

    /**
     * Writes each field in the order the Parcel constructor reads it; flags is ignored because
     * nothing written is a Parcelable that would need them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(broadcastType);
        dest.writeValue(isEnabled);
        dest.writeValue(offlineAgents);
        dest.writeValue(isMaxDistance);
        dest.writeValue(sendToAllExpiresIn);
        dest.writeValue(expires_in);
        dest.writeValue(startingRadius);
        dest.writeValue(incRadius);
        dest.writeValue(radiusLimit);
        dest.writeValue(batchTime);
        dest.writeValue(acceptTime);
        dest.writeValue(batchSize);
        dest.writeValue(attemptLimit);
        dest.writeValue(tasks);
        dest.writeValue(radius);
        dest.writeValue(retryLimit);
        dest.writeValue(pushDelayPerTask);
        dest.writeValue(maxDelay);
        dest.writeValue(maxTasksPerAgents);
        dest.writeValue(assignBeforeTaskTime);
        // rideType is the last value on both sides, so a new field must be appended here and at
        // the end of the constructor together.
        dest.writeValue(rideType);
    }
}
