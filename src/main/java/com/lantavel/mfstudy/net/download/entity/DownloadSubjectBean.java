/*
 * Serializable holder that pairs a chapter child's name and ID with an int count, through plain
 * getters and setters with no checks.
 */
package com.lantavel.mfstudy.net.download.entity;

import java.io.Serializable;

/**
 * It declares no serialVersionUID, so the serialized ID is computed from the class shape and
 * changes whenever its fields change. There is no no-arg constructor either.
 */
public class DownloadSubjectBean implements Serializable{
    private String chapterChildName;
    private String chapterChildID;
    /**
     * count is stored as given; zero or negative values are not rejected.
     */
    private int count;

    public DownloadSubjectBean(String chapterChildName, String chapterChildID, int count) {
        this.chapterChildName = chapterChildName;
        this.chapterChildID = chapterChildID;
        this.count = count;
    }

    public String getChapterChildName() {
        return chapterChildName;
    }

    public void setChapterChildName(String chapterChildName) {
        this.chapterChildName = chapterChildName;
    }

    public String getChapterChildID() {
        return chapterChildID;
    }

    public void setChapterChildID(String chapterChildID) {
        this.chapterChildID = chapterChildID;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
