/*
 * Row holder for one downloaded video, with every field stored as a string, the size included.
 * FileDownloader fills only videoID, saveName and videoSize before passing the object to
 * DownLoadDao's update calls. It also reads videoID and saveName back from findAll to reuse an
 * earlier save name.
 */
package com.selvolix.VJcms.DB;

public class DownLoad {
    private String videoID;
    private String videoName;
    private String videoIMG;
    private String videoStatus;
    private String videoUrl;
    private String saveName;
    /**
     * The byte count as decimal text, such as "1048576", written by FileDownloader from the
     * Content-Length with String.valueOf; parse it before doing any arithmetic.
     */
    private String videoSize;

    /**
     * Leaves every field null; FileDownloader uses this constructor and sets only the fields its
     * updates need.
     */
    public DownLoad() {
    }

    public DownLoad(String videoID, String videoName, String videoIMG, String videoStatus,
            String videoUrl, String saveName, String videoSize) {
        this.videoID = videoID;
        this.videoName = videoName;
        this.videoIMG = videoIMG;
        this.videoStatus = videoStatus;
        this.videoUrl = videoUrl;
        this.saveName = saveName;
        this.videoSize = videoSize;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoIMG() {
        return videoIMG;
    }

    public void setVideoIMG(String videoIMG) {
        this.videoIMG = videoIMG;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }
}
