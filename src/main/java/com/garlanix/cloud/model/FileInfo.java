/*
 * Describes one file or directory that is built from a local java.io.File, filled from JSON
 * through Gson's @Expose and @SerializedName fields, or rebuilt from a Parcel. The kind is stored
 * as an int code in type. getFileType and setFileType convert it to and from FileType, and
 * isDirectory() combines that code with the separate 0/1 isDirectory flag. getResIdByType turns
 * the kind, the id and the MIME type from ImageUtils into an icon resource. compareTo sorts by
 * sortType when it is set, otherwise newest change time first. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order.
 */
package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.R;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ImageUtils;
import com.garlanix.cloud.utils.ParcelableUtils;
import com.garlanix.cloud.utils.StorageUtils;
import com.garlanix.cloud.utils.StringUtils;

import java.io.File;
import java.util.Date;

/**
 * 文件信息类
 */
public class FileInfo implements Parcelable, Comparable<FileInfo>, Cloneable{
    private static final String TYPE_PHOTO = "pic";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_MUSIC = "audio";
    private static final String TYPE_DOC = "doc";
    private static final String TYPE_ZIP = "zip";
    private static final String TYPE_ELSE = "else";
    private static final String TYPE_DIR = "dir";
    /**
     * Public field that is also reached through isSecurityFile() and setSecurityFile(). It is left
     * out of equals, hashCode and the Parcel, so it is lost after parcelling.
     */
    public boolean isSecurityFile = false;

    public FileInfo() {
    }

    /**
     * For a null or missing file it returns at once, leaving every field at its default: null
     * strings and dates, size 0, type 0 and isDirectory 0.
     */
    public FileInfo(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Both dates come from lastModified, because java.io.File offers no separate creation
        // time.
        this.addTime = new Date(file.lastModified());
        this.changeTime = new Date(file.lastModified());
        this.size = file.length();
        if (file.isDirectory()) {
            setFileType(FileType.Directory);
            this.isDirectory = 1;
        } else {
            ImageUtils.getNativeMIMEType(file.getName());
            // The checks run in order, image, then video, then music, so a name accepted by more
            // than one test takes the first matching kind.
            if (ImageUtils.isImage(file.getName())) {
                this.setFileType(FileType.Photo);
            } else if (ImageUtils.isLocalVideo(file.getAbsolutePath(), file.getName())) {
                this.setFileType(FileType.Video);
            } else if (ImageUtils.isLocalMusic(file.getAbsolutePath(), file.getName())) {
                this.setFileType(FileType.Music);
            } else {
                this.setFileType(FileType.Other);
            }

            this.isDirectory = 0;
        }
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.parent = file.getParent();
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares the same Date instances; the catch
     * can only leave null if Cloneable were removed from the class.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    /**
     * When this object has a sortType, only the sortType strings are compared, so lists of equal
     * sortType keep their relative order under a stable sort.
     */
    @Override
    public int compareTo(FileInfo info) {
        if (sortType != null) {
            return sortType.compareTo(info.sortType);
        } else if (this.changeTime != null) {
            // Newer sorts first: if this changeTime is earlier than the other one, 1 is returned
            // and this item moves after it. An object without a changeTime always reports -1.
            if (this.changeTime.equals(info.changeTime)) {
                return 0;
            } else if (this.changeTime.before(info.changeTime))
                return 1;
            else
                return -1;
        } else
            return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every field except isSecurityFile, encryptId and moid, so two items that differ
     * only in those fields are equal; hashCode uses the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FileInfo fileInfo = (FileInfo) o;

        if (f_id != fileInfo.f_id)
            return false;
        if (size != fileInfo.size)
            return false;
        if (type != fileInfo.type)
            return false;
        if (degree != fileInfo.degree)
            return false;
        if (isDirectory != fileInfo.isDirectory)
            return false;
        if (id != null ? !id.equals(fileInfo.id) : fileInfo.id != null)
            return false;
        if (changeTime != null ? !changeTime.equals(fileInfo.changeTime)
                : fileInfo.changeTime != null)
            return false;
        if (addTime != null ? !addTime.equals(fileInfo.addTime)
                : fileInfo.addTime != null)
            return false;
        if (name != null ? !name.equals(fileInfo.name) : fileInfo.name != null)
            return false;
        if (path != null ? !path.equals(fileInfo.path) : fileInfo.path != null)
            return false;
        if (cloudUrl != null ? !cloudUrl.equals(fileInfo.cloudUrl)
                : fileInfo.cloudUrl != null)
            return false;
        if (thumUrl != null ? !thumUrl.equals(fileInfo.thumUrl)
                : fileInfo.thumUrl != null)
            return false;
        if (parent != null ? !parent.equals(fileInfo.parent)
                : fileInfo.parent != null)
            return false;
        if (sortType != null ? !sortType.equals(fileInfo.sortType)
                : fileInfo.sortType != null)
            return false;
        return lrc != null ? lrc.equals(fileInfo.lrc) : fileInfo.lrc == null;
    }

    public Date getAddTime() {
        return addTime;
    }

    public Date getChangeTime() {
        return changeTime;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public int getDegree() {
        return degree;
    }

    public int getF_id() {
        return f_id;
    }

    /**
     * Maps the stored int code back to FileType. Any code not listed, including codes written
     * through setType, falls back to Other.
     */
    public FileType getFileType() {
        FileType fileType = FileType.Other;
        if (FileType.Video.getCode() == type) {
            fileType = FileType.Video;
        } else if (FileType.Photo.getCode() == type) {
            fileType = FileType.Photo;
        } else if (FileType.Directory.getCode() == type) {
            fileType = FileType.Directory;
        } else if (FileType.Doc.getCode() == type) {
            fileType = FileType.Doc;
        } else if (FileType.Music.getCode() == type) {
            fileType = FileType.Music;
        } else if (FileType.Zip.getCode() == type) {
            fileType = FileType.Zip;
        } else if (FileType.ContactFile.getCode() == type) {
            fileType = FileType.ContactFile;
        } else if (FileType.SmsFile.getCode() == type) {
            fileType = FileType.SmsFile;
        } else if (FileType.Other.getCode() == type) {
            // A file whose code is Other is still reported as Video when
            // StringUtils.getNameFormat(name) gives ".flv" or ".f4v". So a name of "a.flv" with
            // the Other code yields Video.
            fileType = FileType.Other;
            if (StringUtils.getNameFormat(name).equals(".flv")
                    || StringUtils.getNameFormat(name).equals(".f4v")) {
                fileType = FileType.Video;
            }
        }
        return fileType;
    }

    public String getId() {
        return id;
    }

    public int getIsDirectory() {
        return isDirectory;
    }

    public String getLrc() {
        return lrc;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    /**
     * Starts from the folder icon. Directories keep it unless their id picks a special icon.
     * Non-matching kinds fall through to a lookup by the MIME type of the name.
     */
    public int getResIdByType(FileType fileType) {
        int resId = R.mipmap.file_folder_icon;
        if (fileType.equals(FileType.Directory)) {
            // The exact id strings choose the icon: "$0$5" gives the encrypt icon, "$0$1" the
            // picture folder, "$0$2" the video folder and "$0$7" the music folder. Any other id,
            // or an empty one, keeps the plain folder icon.
            if (!TextUtils.isEmpty(id)) {
                if (id.equals("$0$5")) {
                    resId = R.mipmap.encrypt_file_icon;
                } else if (id.equals("$0$1")) {
                    resId = R.mipmap.my_pic_dir_ico;
                } else if (id.equals("$0$2")) {
                    resId = R.mipmap.my_video_dir_ico;
                } else if (id.equals("$0$6")) {

                } else if(id.equals("$0$7")){
                    resId = R.mipmap.my_music_dir_ico;
                }else if (id.equals("$0$4")) {
                }
            }
        } else if (fileType.equals(FileType.Video)) {
            resId = R.mipmap.file_video_icon;
        } else if (fileType.equals(FileType.Photo)) {
            resId = R.mipmap.file_imp_icon;
        } else if (fileType.equals(FileType.Zip)) {
            resId = R.mipmap.file_zip_icon;
        } else if (fileType.equals(FileType.Music)) {
            resId = R.mipmap.file_audio_icon;
        } else if (fileType.equals(FileType.Doc)) {
            resId = R.mipmap.file_word_icon;
        } else {
            // Only reached for kinds such as Other, ContactFile or SmsFile. This branch returns
            // directly, and a name for which ImageUtils finds no MIME type gets the unknown icon.
            String mType = ImageUtils.getNativeMIMEType(this.getName());
            if(mType == null){
                return  R.mipmap.file_unkown_icon;
            }
            // Any MIME string containing "video" returns here, so only non-video strings reach the
            // exact comparisons below.
            if (mType.contains("video") || mType.contains("video/mpeg")) {
                return R.mipmap.file_video_icon;
            }
            if (mType.equals("video") || mType.equals("video/mpeg")) {
                return R.mipmap.file_video_icon;
            } else if (mType.equals("audio") || mType.equals("audio/ape")
                    || mType.equals("audio/mpeg")
                    || mType.equals("audio/x-flac")
                    || mType.equals("audio/midi") || mType.equals("audio/x-wav") || mType.equals("ogg")) {
                return R.mipmap.file_music_icon;
            } else if (mType.equals("image/bmp")
                    || mType.equals("image/x-ms-bmp")
                    || mType.equals("image/gif") || mType.equals("image/jpeg")
                    || mType.equals("image/jpg") || mType.equals("image/png")) {
                return R.mipmap.file_imp_icon;
            } else if (mType.equals("text") || mType.equals("text/plain")) {
                return R.mipmap.file_txt_icon;
            } else if (mType.equals("application/msword") || mType.equals("wordprocessingml.document")) {
                return R.mipmap.file_word_icon;
            } else if (mType.equals("spreadsheetml.sheet") || mType.equals("ms-excel")) {
                return R.mipmap.file_excel_icon;
            } else if (mType.equals("pdf") || mType.equals("application/pdf")) {
                return R.mipmap.file_pdf_icon;
            } else if (mType.equals("vnd.ms-powerpoint") || mType.equals("presentationml.presentation")) {
                return R.mipmap.file_ppt_icon;
            } else if (mType.equals("zip") || mType.equals("rar")
                    || mType.equals("tar") || mType.equals("gz")) {
                return R.mipmap.file_zip_icon;
            } else if (mType.equals("vnd.android.package-archive")) {
                return R.mipmap.file_apk_icon;
            } else if (mType.equals("text/comma-separated-values")) {
                return R.mipmap.file_txt_icon;
            } else if (mType.equals("text/html")) {
                return R.mipmap.file_txt_icon;
            }else{
                return R.mipmap.file_unkown_icon;
            }
        }

        return resId;
    }

    /**
     * Prefers the cloud URL when one is set, so items fetched from the service share their link,
     * while local items share their path.
     */
    public String getSharePath() {
        if (!TextUtils.isEmpty(cloudUrl)) {
            return cloudUrl;
        } else {
            return path;
        }
    }

    public long getSize() {
        return size;
    }

    /**
     * A size of 0 or less yields "0". A positive-size directory yields an empty string, so no
     * number is shown for folders. Only a positive-size file is formatted by
     * StorageUtils.translateSize.
     */
    public String getSizeStr() {
        String temp = "0";
        if (this.size > 0) {
            if (isDirectory())
                temp = "";
            else {

                temp = StorageUtils.translateSize(this.size);
            }
        }
        return temp;
    }

    public String getSortType() {
        return sortType;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Uses 31-based mixing over the same fields as equals. The long size is folded into an int by
     * xoring its high and low 32 bits. Any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int result = f_id;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + type;
        result = 31 * result + degree;
        result = 31 * result + (changeTime != null ? changeTime.hashCode() : 0);
        result = 31 * result + (addTime != null ? addTime.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (cloudUrl != null ? cloudUrl.hashCode() : 0);
        result = 31 * result + (thumUrl != null ? thumUrl.hashCode() : 0);
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        result = 31 * result + isDirectory;
        result = 31 * result + (sortType != null ? sortType.hashCode() : 0);
        result = 31 * result + (lrc != null ? lrc.hashCode() : 0);
        return result;
    }

    /**
     * True when either the 0/1 flag is 1 or the type code is Directory, so either source alone
     * marks a folder.
     */
    public boolean isDirectory() {
        return isDirectory == 1 || getFileType() == FileType.Directory;
    }

    public boolean isSecurityFile() {
        return isSecurityFile;
    }

    /**
     * Ignores this object's state and returns a new FileInfo, or null for a null or missing file.
     * Unlike the File constructor, it stamps addTime with the current time, leaves changeTime null
     * and gives every non-directory the Other kind without inspecting its name.
     */
    public FileInfo resolveFile(File file) {
        FileInfo fileInfo = new FileInfo();
        if (file == null || !file.exists()) {
            return null;
        }
        fileInfo.setAddTime(new Date());
        fileInfo.setSize(file.length());
        if (file.isDirectory()) {
            fileInfo.setFileType(FileType.Directory);
            fileInfo.setIsDirectory(1);
        } else {
            fileInfo.setFileType(FileType.Other);
            fileInfo.setIsDirectory(0);
        }
        fileInfo.setName(file.getName());
        fileInfo.setPath(file.getAbsolutePath());
        fileInfo.setParent(file.getParent());
        return fileInfo;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public void setChangeTime(Date changeTime) {
        this.changeTime = changeTime;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setF_id(int f_id) {
        this.f_id = f_id;
    }

    /**
     * Only the seven listed kinds are handled. For ContactFile or SmsFile no case matches and type
     * keeps its previous value, so those kinds can only be stored through setType.
     */
    public void setFileType(FileType fileType) {
        switch (fileType) {
            case Directory:
                this.type = FileType.Directory.getCode();
                break;
            case Doc:
                this.type = FileType.Doc.getCode();
                break;
            case Music:
                this.type = FileType.Music.getCode();
                break;
            case Other:
                this.type = FileType.Other.getCode();
                break;
            case Photo:
                this.type = FileType.Photo.getCode();
                break;
            case Video:
                this.type = FileType.Video.getCode();
                break;
            case Zip:
                this.type = FileType.Zip.getCode();
                break;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDirectory(int isDirectory) {
        this.isDirectory = isDirectory;
    }

    /**
     * Converts the boolean to the 1/0 encoding that isDirectory() and equals rely on.
     */
    public void setIsDirectory(boolean isDirectory) {
        if (isDirectory) {
            this.isDirectory = 1;
        } else {
            this.isDirectory = 0;
        }
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSecurityFile(boolean isSecruityFile) {
        this.isSecurityFile = isSecruityFile;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The write order here is the read order of the Parcel constructor. Adding, removing or
     * reordering a field on one side only shifts every later value on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(f_id);
        dest.writeString(id);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeInt(degree);
        ParcelableUtils.writeDate(dest, changeTime);
        ParcelableUtils.writeDate(dest, addTime);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(cloudUrl);
        dest.writeString(thumUrl);
        dest.writeString(parent);
        dest.writeInt(isDirectory);
        dest.writeString(sortType);
        dest.writeString(lrc);
        dest.writeInt(encryptId);
        dest.writeInt(moid);
    }

    /**
     * Used by Android to rebuild FileInfo objects and arrays from a Parcel. It delegates to the
     * Parcel constructor.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, ending with encryptId and
     * moid.
     */
    public FileInfo(Parcel in) {
        f_id = in.readInt();
        id = in.readString();
        size = in.readLong();
        type = in.readInt();
        degree = in.readInt();
        changeTime = ParcelableUtils.createDate(in);
        addTime = ParcelableUtils.createDate(in);
        name = in.readString();
        path = in.readString();
        cloudUrl = in.readString();
        thumUrl = in.readString();
        parent = in.readString();
        isDirectory = in.readInt();
        sortType = in.readString();
        lrc = in.readString();
        encryptId = in.readInt();
        moid = in.readInt();
    }

    @Expose
    private int f_id;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    private long size;

    /**
     * Holds a FileType code rather than the enum; getFileType and setFileType convert it.
     */
    @Expose
    private int type;

    @Expose
    private int degree;

    @Expose
    private Date changeTime;

    @Expose
    private Date addTime;

    @Expose
    private String name;

    @Expose
    private String path;

    /**
     * The JSON key "url" fills this field, and getSharePath prefers it over the local path.
     */
    @Expose
    @SerializedName("url")
    private String cloudUrl;

    @Expose
    @SerializedName("thum")
    private String thumUrl;

    @Expose
    private String parent;

    /**
     * Uses 1 for a directory and 0 otherwise, as set by both File-based builders and the boolean
     * setter.
     */
    @Expose
    private int isDirectory;

    /**
     * Public and mutable, so callers can change it directly; when it is non-null it alone decides
     * compareTo.
     */
    @Expose
    public String sortType;

    @Expose
    public String lrc;

    /**
     * The number of a file in the encrypted list of the older device API (…?cmd=crypt&id=).
     */
    @Expose
    private int encryptId;

    /**
     * The phone backup (mo_id) a file belongs to, 0 for the U-disk's own files; not in the JSON.
     */
    private int moid;

    public int getEncryptId() {
        return encryptId;
    }

    public int getMoid() {
        return moid;
    }

    public void setMoid(int moid) {
        this.moid = moid;
    }
}
