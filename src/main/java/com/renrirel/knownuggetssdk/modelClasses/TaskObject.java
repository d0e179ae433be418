/*
 * Holds one task of a task nugget: its index, its text, a TaskItem in _taskItem, and three
 * progress flags for started, finished and uploaded. The flags are independent booleans, so
 * nothing here stops finished being true while started is false. Callers set them in the order
 * they need.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * One task of a task nugget; taskID is its index in the payload.
 */
public class TaskObject implements Serializable {

    /**
     * An int, so it defaults to 0, which is also the index of the first task. An object whose
     * index was never set therefore reads as the first task.
     */
    private int taskID;
    private String task;
    private TaskItem _taskItem;
    private boolean started;
    private boolean finished;
    private boolean uploaded;

    public TaskObject() {
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public TaskItem get_taskItem() {
        return _taskItem;
    }

    public void set_taskItem(TaskItem taskItem) {
        this._taskItem = taskItem;
    }
}
