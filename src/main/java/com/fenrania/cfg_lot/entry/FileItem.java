/*
 * Plain data holder for one file-sharing row. Name and path are fixed at construction, while code,
 * selection and upload status change through setters.
 */
package com.fenrania.cfg_lot.entry;

/**
 * 文件分享页的一项：本地文件（名称、路径、是否选中、上传状态、文件码），
 * 或按分享码取回的远程文件（Gson 按 share 应答 data 中各项的 name、path、code 填入）
 */
public class FileItem {

    public enum Status { PENDING, SUCCESS, FAIL }

    private String name;
    private String path;
    private String code;
    /**
     * Starts false, so new items are unselected.
     */
    private boolean selected;
    private Status status;

    /**
     * Code and status stay null until set.
     */
    public FileItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** 未上传过为 null */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
