/*
 * Mutable record for a stored file or folder entry. It holds name, path, size, timestamps, its
 * folder id, two state ints, a selection flag, and a remote task id, URL and video path. The full
 * constructor sets every field, and the no-arg one leaves defaults. Each field has a plain getter
 * and setter with no checks.
 */
package com.galvania.tecordtotext.db;

public class FileBean {
    /**
     * A boxed Long, so unlike the other numeric fields it can be null, and it is null after the
     * no-arg constructor.
     */
    private Long file_id;    //主键ID
    private String file_name;
    private String file_path;
    private long file_size;

    private long lately;//上一次打开的时间
    private String data_text;//数据日期
    private long save_time;//保存日期
    /**
     * Stored as a boolean, and its getter is named getIs_folder.
     */
    private boolean is_folder;//0是文件 1是文件夹

    /**
     * Starts at 0 unless set through the full constructor or setFolder_id.
     */
    private long folder_id = 0;//是不是属于哪个文件夹

    /**
     * Both state fields start at 0, and nothing in this class gives their values a meaning or a
     * range.
     */
    private int state = 0;
    private int state2 = 0;

    private boolean select = false;

    private String task_id;//长音频id
    private String url;//bos地址
    private String videoPath;//视频地址
    /**
     * The parameter order differs from the field order: task_id, url and videoPath come before
     * state, state2 and select, so positional calls must follow this signature.
     */
    public FileBean(Long file_id, String file_name, String file_path,
            long file_size, long lately, String data_text, long save_time,
            boolean is_folder, long folder_id, String task_id, String url,
            String videoPath, int state, int state2, boolean select) {
        this.file_id = file_id;
        this.file_name = file_name;
        this.file_path = file_path;
        this.file_size = file_size;
        this.lately = lately;
        this.data_text = data_text;
        this.save_time = save_time;
        this.is_folder = is_folder;
        this.folder_id = folder_id;
        this.task_id = task_id;
        this.url = url;
        this.videoPath = videoPath;
        this.state = state;
        this.state2 = state2;
        this.select = select;
    }
    /**
     * Leaves every reference field, file_id included, as null, sets the numbers to 0 and leaves
     * both booleans false.
     */
    public FileBean() {
    }
    public Long getFile_id() {
        return this.file_id;
    }
    public void setFile_id(Long file_id) {
        this.file_id = file_id;
    }
    public String getFile_name() {
        return this.file_name;
    }
    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
    public String getFile_path() {
        return this.file_path;
    }
    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
    public long getFile_size() {
        return this.file_size;
    }
    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }
    public long getLately() {
        return this.lately;
    }
    public void setLately(long lately) {
        this.lately = lately;
    }
    public String getData_text() {
        return this.data_text;
    }
    public void setData_text(String data_text) {
        this.data_text = data_text;
    }
    public long getSave_time() {
        return this.save_time;
    }
    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }
    public boolean getIs_folder() {
        return this.is_folder;
    }
    public void setIs_folder(boolean is_folder) {
        this.is_folder = is_folder;
    }
    public long getFolder_id() {
        return this.folder_id;
    }
    public void setFolder_id(long folder_id) {
        this.folder_id = folder_id;
    }
    public int getState() {
        return this.state;
    }
    public void setState(int state) {
        this.state = state;
    }
    /**
     * The selection flag is read with getSelect, not an is-prefixed getter.
     */
    public boolean getSelect() {
        return this.select;
    }
    public void setSelect(boolean select) {
        this.select = select;
    }
    public String getTask_id() {
        return this.task_id;
    }
    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }
    public String getUrl() {
        return this.url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getVideoPath() {
        return this.videoPath;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    public int getState2() {
        return this.state2;
    }
    public void setState2(int state2) {
        this.state2 = state2;
    }

}
