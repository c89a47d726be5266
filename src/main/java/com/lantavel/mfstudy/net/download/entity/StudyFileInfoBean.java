/*
 * Holds the record of one downloadable study file: the course and chapter identifiers, the file's
 * URL or video ID with its auth and track data, byte counts, progress and a status code from
 * Status. Two static factories build a record, one from free-file data and one from course
 * parameters, and each marks downloadFrom to say which source it came from. equals chooses its
 * matching rule by this bean's fileType: URL for OTHER, four IDs for DOC, and vid plus quality for
 * everything else. hashCode always hashes vid and quality. getIsComplete and getIsDownloading read
 * only the status field.
 */
package com.lantavel.mfstudy.net.download.entity;

import android.text.TextUtils;

import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.lantavel.mfstudy.model.bean.CourseDetailBean;
import com.lantavel.mfstudy.model.bean.FreeFileBean;
import com.lantavel.mfstudy.net.DownloadService;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 学习资料文件下载
 */
public class StudyFileInfoBean implements Serializable {
    /**
     * Pinned so that serialized beans stay readable after the class changes; altering the value
     * makes previously serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8960790676997948004L;

    /**
     * Boxed Long, so it stays null until set, while the primitive fields start at 0.
     */
    private Long id;
    /**
     * 本地保存路径
     */
    private String localPath;
    /**
     * 下载文件大小
     */
    private long contentLength;
    /**
     * 读取数量
     */
    private long readLength;
    /**
     * 下载地址
     */
    private String url;
    /**
     * 课程ID
     */
    private String courseID;
    /**
     * 课程名称
     */
    private String courseName;
    /**
     * 课程缩略图
     */
    private String courseThumb;
    /**
     * 科目ID
     */
    private String chapterID;
    /**
     * 科目名称
     */
    private String chapterName;
    /**
     * 章节ID
     */
    private String chapterChildID;
    /**
     * 章节名称
     */
    private String chapterChildName;
    /**
     * 文件类型：1-视频，2-文档，3-其他
     */
    private int fileType;
    /**
     * 文件ID
     */
    private String fileID;
    /**
     * Display title; the free-file factory fills it from the entry's name.
     */
    private String fileTitle;
    /**
     * 视频ID
     */
    private String vid;
    /**
     * 阿里云视频播放授权
     */
    private String auth;
    /**
     * 视频封面
     */
    private String coverUrl;
    /**
     * 视频时长
     */
    private long duration;
    /**
     * 下载状态，取值见 {@link Status}
     */
    private int status;
    /**
     * 视频格式
     */
    private String format;
    /**
     * 下载进度
     */
    private int progress = 0;

    /**
     * 文件处理进度
     */
    private int fileHandleProgress = 0;

    private int qualityIndex;
    /**
     * For video entries, quality decides equality together with vid, so the same video downloaded
     * in two qualities counts as two distinct beans.
     */
    private String quality;//质量

    /**
     * Set only through setService; nothing in this class calls it.
     */
    private DownloadService service;

    /**
     * Aliyun player SDK objects; neither factory nor the full constructor fills these two fields,
     * so only their setters set them.
     */
    private TrackInfo trackInfo;

    private VidAuth vidAuth;

    /**
     * UI selection flag; it plays no part in equals or hashCode.
     */
    private boolean isSelected;

    /**
     * isFromFreeDownload tests for exactly 1, so any other value, including the default 0, counts
     * as course material.
     */
    private int downloadFrom = 0;// 0- 课程 1-免费资料  默认是课程资料


    /**
     * True only when status is Status.Complete (6).
     */
    public boolean getIsComplete() {
        return status == Status.Complete;
    }

    /**
     * Wait, Start and Stop (3, 4, 5) all count as downloading, so a Stop entry still returns true.
     * Idle, Prepare, Error, Delete, File and the unset 0 return false.
     */
    public boolean getIsDownloading(){
        return status == Status.Wait || status == Status.Start|| status == Status.Stop;
    }
    /**
     * Passing true sets Complete; passing false leaves the current status unchanged rather than
     * resetting it.
     */
    public void setIsComplete(boolean isComplete) {
        if (isComplete) {
            this.status = Status.Complete;
        }
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public VidAuth getVidAuth() {
        return vidAuth;
    }

    public void setVidAuth(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Fields keep their defaults here, so status is 0, which matches no Status constant, until
     * setStatus is called.
     */
    public StudyFileInfoBean() {
    }

    /**
     * The parameter order differs from the field order (downloadFrom comes right after fileTitle),
     * so callers must follow this signature. service, trackInfo, vidAuth and isSelected are not
     * taken here.
     */
    public StudyFileInfoBean(Long id, String localPath, long contentLength, long readLength,
                             String url, String courseID, String courseName, String courseThumb, String chapterID, String chapterName,
                             String chapterChildID, String chapterChildName, int fileType, String fileID,
                             String fileTitle, int downloadFrom, String vid, String auth, String coverUrl, long duration, int status, String format, int progress, int fileHandleProgress,
                             int qualityIndex, String quality) {
        this.id = id;
        this.localPath = localPath;
        this.contentLength = contentLength;
        this.readLength = readLength;
        this.url = url;
        this.courseID = courseID;
        this.courseName = courseName;
        this.courseThumb = courseThumb;
        this.chapterID = chapterID;
        this.chapterName = chapterName;
        this.chapterChildID = chapterChildID;
        this.chapterChildName = chapterChildName;
        this.fileType = fileType;
        this.fileID = fileID;
        this.fileTitle = fileTitle;
        this.downloadFrom = downloadFrom;
        this.vid = vid;
        this.auth = auth;
        this.coverUrl = coverUrl;
        this.duration = duration;
        this.status = status;
        this.format = format;
        this.progress = progress;
        this.fileHandleProgress = fileHandleProgress;
        this.qualityIndex = qualityIndex;
        this.quality = quality;
    }

    /**
     * Arrays.hashCode treats a null element as 0, so beans with null vid and quality share one
     * hash. For DOC and OTHER beans the hash still uses only vid and quality.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{vid, quality});
    }

    @Override
    public boolean equals(Object obj) {
        // An identity match returns true before any field checks, so a bean equals itself even
        // when the fields the branches below need are empty.
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            // The rule is picked from this bean's fileType alone; obj's fileType is never read.
            if (fileType == OTHER) {
                StudyFileInfoBean other = (StudyFileInfoBean) obj;

                // OTHER files match by URL only; a null URL on either side gives false.
                if (other.getUrl() == null || this.url == null) {
                    return false;
                } else {
                    return url.equals(other.getUrl());
                }
            } else if (fileType == DOC) {
                StudyFileInfoBean other = (StudyFileInfoBean) obj;
                // TextUtils.isEmpty is true for null or "", so a DOC bean missing any of the four
                // IDs equals no other bean. Two DOC beans with the same course, chapter,
                // chapter-child and file IDs are equal even if their URLs differ.
                if (TextUtils.isEmpty(other.courseID) ||
                        TextUtils.isEmpty(other.chapterID) ||
                        TextUtils.isEmpty(other.chapterChildID) ||
                        TextUtils.isEmpty(other.fileID) ||
                        TextUtils.isEmpty(this.courseID) ||
                        TextUtils.isEmpty(this.chapterID) ||
                        TextUtils.isEmpty(this.chapterChildID) ||
                        TextUtils.isEmpty(this.fileID)) {
                    return false;
                } else {
                    return this.courseID.equals(other.courseID) &&
                            this.chapterID.equals(other.chapterID) &&
                            this.chapterChildID.equals(other.chapterChildID) &&
                            this.fileID.equals(other.fileID);
                }
            } else {
                // This branch covers VIDEO and any other fileType value, including an unset 0.
                StudyFileInfoBean other = (StudyFileInfoBean) obj;

                // Both vid and quality must be non-empty on both beans. For example, vid "a" with
                // quality "HD" equals vid "a" with quality "HD" but not vid "a" with quality "SD".
                if (TextUtils.isEmpty(other.vid) ||
                        TextUtils.isEmpty(this.vid) ||
                        TextUtils.isEmpty(other.quality) ||
                        TextUtils.isEmpty(this.quality)) {
                    return false;
                } else {
                    return this.vid.equals(other.vid) && this.quality.equals(other.quality);
                }
            }
        }

    }

    public DownloadService getService() {
        return service;
    }

    public void setService(DownloadService service) {
        this.service = service;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterChildName() {
        return chapterChildName;
    }

    public void setChapterChildName(String chapterChildName) {
        this.chapterChildName = chapterChildName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFileHandleProgress() {
        return fileHandleProgress;
    }

    public void setFileHandleProgress(int fileHandleProgress) {
        this.fileHandleProgress = fileHandleProgress;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }

    public void setQualityIndex(int qualityIndex) {
        this.qualityIndex = qualityIndex;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterChildID() {
        return chapterChildID;
    }

    public void setChapterChildID(String chapterChildID) {
        this.chapterChildID = chapterChildID;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getCourseThumb() {
        return courseThumb;
    }

    public void setCourseThumb(String courseThumb) {
        this.courseThumb = courseThumb;
    }

    /**
     * These values match the fileType field's documented codes: 1 video, 2 document, 3 other.
     */
    public static final int VIDEO = 1;
    public static final int DOC = 2;
    public static final int OTHER = 3;

    /**
     * 下载状态
     */
    public interface Status {
        /**
         * Codes start at 1, so the default 0 from the no-arg constructor is distinct from every
         * constant here.
         */
        int Idle = 1;
        int Prepare = 2;
        int Wait = 3;
        int Start = 4;
        int Stop = 5;
        int Complete = 6;
        int Error = 7;
        int Delete = 8;
        int File = 9;
    }

    /**
     * Maps a free-file entry: relate_id and relate_name become the chapter, parent_id and
     * parent_name the chapter child, and id and name the file ID and title. url is copied
     * directly.
     */
    public static StudyFileInfoBean buildDownloadInfoByFreeFile(FreeFileBean.DataBean data, int docType, int downloadStatus) {
        StudyFileInfoBean bean = new StudyFileInfoBean();
        // Every free-file bean gets this same fixed course ID, so for DOC equality among free
        // files the chapter, chapter-child and file IDs decide the match.
        bean.setCourseID("-167168169");
        bean.setCourseName("免费资料");
        bean.setChapterID(data.getRelate_id());
        bean.setChapterName(data.getRelate_name());
        bean.setChapterChildID(data.getParent_id());
        bean.setChapterChildName(data.getParent_name());
        bean.setFileType(docType);
        bean.setFileTitle(data.getName());
        bean.setFileID(data.getId());
        bean.setStatus(downloadStatus);
        bean.setUrl(data.getUrl());
        // isFromFreeDownload returns true for beans built here.
        bean.setDownloadFrom(1);//设置是免费资料下载
        // A size of "2048" becomes 2048 bytes; a null or empty size gives 0, and a non-numeric one
        // makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(data.getSize())) {
            bean.setContentLength(Long.parseLong(data.getSize()));
        } else {
            bean.setContentLength(0);
        }

        return bean;
    }

    /**
     * Copies course, chapter and chapter-child IDs, names and the thumbnail from the CourseParam,
     * and takes the title, file ID, type, length and status from the arguments. url, vid, quality
     * and localPath stay null, so video equality fails until vid and quality are set.
     */
    public static StudyFileInfoBean buildDownloadInfoByCourseParam(CourseDetailBean.CourseParam bean, String fileTitle, String fileID, int type, long contentLength, int downloadStatus) {
        StudyFileInfoBean fileInfoBean = new StudyFileInfoBean();
        fileInfoBean.setCourseID(bean.getCourseID());
        fileInfoBean.setCourseName(bean.getCourseName());
        fileInfoBean.setCourseThumb(bean.getCourseThumb());
        fileInfoBean.setChapterID(bean.getChapterID());
        fileInfoBean.setChapterName(bean.getChapterName());
        fileInfoBean.setChapterChildID(bean.getChapterChildID());
        fileInfoBean.setChapterChildName(bean.getChapterChildName());
        fileInfoBean.setFileType(type);
        fileInfoBean.setFileTitle(fileTitle);
        fileInfoBean.setFileID(fileID);
        fileInfoBean.setStatus(downloadStatus);
        fileInfoBean.setContentLength(contentLength);
        // Set explicitly even though 0 is already the field default.
        fileInfoBean.setDownloadFrom(0);//设置是课程资料下载

        return fileInfoBean;
    }

    /**
     * True only for the value 1 that buildDownloadInfoByFreeFile assigns.
     */
    public boolean isFromFreeDownload(){
        return downloadFrom == 1;
    }

    public int getDownloadFrom() {
        return downloadFrom;
    }

    public void setDownloadFrom(int downloadFrom) {
        this.downloadFrom = downloadFrom;
    }
}
