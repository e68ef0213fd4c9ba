package com.galvania.tecordtotext.bean;

/**
 * A local video found by the file scan. The selection flag is offered both as isSelect() and as
 * getSelect()/setSelect(), because callers use both names.
 */
public class VideoBean {
    private String name;
    private String path;
    private String duration;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean getSelect() {
        return select;
    }

    /**
     * The only setter. It writes the one field that both isSelect() and getSelect() read.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
