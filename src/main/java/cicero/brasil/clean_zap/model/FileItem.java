/*
 * Holds the scan result for one media folder: its path, the sent and received sizes and file
 * counts, the text shown for those sizes, its resource ids and the list of files found. Totals are
 * derived by adding the sent and received values. The size-text getters replace a missing value
 * with "0 MB" and store it. The file list is created on first access.
 */
package cicero.brasil.clean_zap.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileItem {

    /**
     * Media categories; only Image, Audio and Video count as having a sent folder in
     * isHaveFolderSent.
     */
    public enum TipoMidia{
        Image,
        ProfilePicture,
        Audio,
        Video,
        VoiceNote,
        WallPaper,
        Databases,
    }

    private int color;
    private String path;
    /**
     * Sent and received sizes are kept apart, and getTotalSize adds them.
     */
    private double sizePathSent;
    private double sizePathReceive;
    private int countFilesSent;
    private int countFilesReceive;

    private String pathSizeSentStr;

    private String pathSizeReceiveStr;

    /**
     * Unlike the two size texts, this one has no default and stays null until set.
     */
    private String totalSizeStr;

    private int countOther;

    private int imgID;

    /**
     * Created on first call to getFileList, so that getter never returns null; callers can add
     * files to the returned list directly because it is the stored list.
     */
    private List<File> fileList;

    private int infoTextID;

    private boolean pathExists;

    private int countFolders;
    private int countMidia;

    private TipoMidia tipoMidia;


    public int getColor() {
        return color;
    }

    public int getCountFilesReceive() {
        return countFilesReceive;
    }

    public int getCountFilesSent() {
        return countFilesSent;
    }

    public int getCountFolders() {
        return countFolders;
    }

    public int getCountMidia() {
        return countMidia;
    }

    public int getCountOther() {
        return countOther;
    }

    public List<File> getFileList() {
        if(fileList ==null){
            fileList = new ArrayList<>();
        }
        return fileList;
    }

    public int getImgID() {
        return imgID;
    }

    public int getInfoTextID() {
        return infoTextID;
    }

    public String getPath() {
        return path;
    }

    public String getPathSizeReceiveStr() {
        // A null or empty text becomes "0 MB" and is written back to the field, so later calls
        // return that stored value.
        if(pathSizeReceiveStr==null || pathSizeReceiveStr.equals("")){
           pathSizeReceiveStr=  "0 MB";
        }

        return pathSizeReceiveStr;
    }

    public String getPathSizeSentStr() {
        if(pathSizeSentStr==null || pathSizeSentStr.equals("")){
            pathSizeSentStr=  "0 MB";
        }
        return pathSizeSentStr;

    }

    public double getSizePathReceive() {
        return sizePathReceive;
    }

    public double getSizePathSent() {
        return sizePathSent;
    }

    public TipoMidia getTipoMidia() {
        return tipoMidia;
    }

    /**
     * Adds received and sent counts; for example, 3 received and 2 sent give 5.
     */
    public int getTotalFiles(){
        return getCountFilesReceive() + getCountFilesSent();
    }

    public double getTotalSize(){
        return getSizePathReceive() + getSizePathSent();
    }
    public String getTotalSizeStr() {
        return totalSizeStr;
    }

    public boolean isHaveFolderSent(){
        // A null media type gives false rather than an exception.
        return tipoMidia!=null &&(tipoMidia==TipoMidia.Image || tipoMidia==TipoMidia.Audio || tipoMidia==TipoMidia.Video);
    }

    public boolean isPathExists() {
        return pathExists;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCountFilesReceive(int countFilesReceive) {
        this.countFilesReceive = countFilesReceive;
    }

    public void setCountFilesSent(int countFilesSent) {
        this.countFilesSent = countFilesSent;
    }

    public void setCountFolders(int countFolders) {
        this.countFolders = countFolders;
    }

    public void setCountMidia(int countMidia) {
        this.countMidia = countMidia;
    }

    public void setCountOther(int countOther) {
        this.countOther = countOther;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }

    public void setImgID(int imgID) {
        this.imgID = imgID;
    }

    public void setInfoTextID(int infoTextID) {
        this.infoTextID = infoTextID;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathExists(boolean pathExists) {
        this.pathExists = pathExists;
    }

    public void setPathSizeReceiveStr(String pathSizeReceiveStr) {
        this.pathSizeReceiveStr = pathSizeReceiveStr;
    }

    public void setPathSizeSentStr(String pathSizeSentStr) {
        this.pathSizeSentStr = pathSizeSentStr;
    }

    public void setSizePathReceive(double sizePathReceive) {
        this.sizePathReceive = sizePathReceive;
    }

    /**
     * Writes the same field as setPathSizeReceiveStr, so either setter changes what
     * getPathSizeReceiveStr returns.
     */
    public void setSizePathReceiveStr(String pathSizeReceiveStr) {
        this.pathSizeReceiveStr = pathSizeReceiveStr;
    }

    public void setSizePathSent(double sizePathSent) {
        this.sizePathSent = sizePathSent;
    }

    /**
     * Writes the same field as setPathSizeSentStr.
     */
    public void setSizePathSentStr(String pathSizeSentStr) {
        this.pathSizeSentStr = pathSizeSentStr;
    }

    public void setTipoMidia(TipoMidia tipoMidia) {
        this.tipoMidia = tipoMidia;
    }

    public void setTotalSizeStr(String totalSizeStr) {
        this.totalSizeStr = totalSizeStr;
    }
}
