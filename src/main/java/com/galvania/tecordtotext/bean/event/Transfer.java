/*
 * Mutable holder pairing a task id with a finished flag, both set in the constructor and
 * changeable through setters.
 */
package com.galvania.tecordtotext.bean.event;

public class Transfer {
    private String taskId;
    private boolean isOver;

    public Transfer(String taskId, boolean isOver) {
        this.taskId = taskId;
        this.isOver = isOver;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }
}
