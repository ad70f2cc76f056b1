/*
 * Describes one file for display: its name, server-relative path, kind, description and date, each
 * set separately and null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.Date;

/**
 * A file to show; the url is a path under the server root.
 */
public class FileDisplayContext {
    private String fileName;
    private String url;
    private FileType fileType;
    private String description;
    /**
     * Date is mutable, and the getter and setter pass the same object through.
     */
    private Date fileDate;

    /**
     * The three kinds a displayed file can have; fileType stays null until one is set.
     */
    public enum FileType {
        IMAGE, PDF, DOWNLOAD
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }
}
