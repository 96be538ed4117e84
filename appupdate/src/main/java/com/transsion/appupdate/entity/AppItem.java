/*
 * Describes one app offered for update or download and carries it between components as a
 * Parcelable. writeToParcel and the Parcel constructor move the fields in one fixed order, and
 * CREATOR lets the platform rebuild instances from that stream. toString prints most fields for
 * logging.
 */
package com.transsion.appupdate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.transsion.appupdate.utils.PackageUtil;

public class AppItem implements ListItem , Parcelable{
    public String pkgName;

    public String appName;

    public String appIconUrl;

    public String appVersionName;

    public int appVersionCode;

    public String apkUrl;

    public String apkPath;

    public String appInfo;

    public String apkSize;

    public int allSize;

    public int downloadSize;

    public int appId;

    public String description;

    public String imgUrl;

    public boolean isSilentInstall;

    public String state;

    public String md5;

    public int type;

    public int errorType;

    /**
     * This initializer runs for every new instance, including ones built from a Parcel, but the
     * Parcel constructor then overwrites the value with the one read from the stream.
     */
    public String mediaPkgName = PackageUtil.getSelfPackageName(null);

    public int creativeID;

    /**
     * This field is not written to the Parcel, read back or printed, so an instance rebuilt
     * through CREATOR always has installed set to false.
     */
    public boolean installed;

    public AppItem() {
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIconUrl='" + appIconUrl + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", apkUrl='" + apkUrl + '\'' +
                ", apkPath='" + apkPath + '\'' +
                ", appInfo='" + appInfo + '\'' +
                ", apkSize='" + apkSize + '\'' +
                ", allSize=" + allSize +
                ", downloadSize=" + downloadSize +
                ", appId=" + appId +
                ", description='" + description + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isSilentInstall=" + isSilentInstall +
                ", state='" + state + '\'' +
                ", md5='" + md5 + '\'' +
                ", type=" + type +
                ", errorType=" + errorType +
                ", creativeID=" + creativeID +
                ", mediaPkgName=" + mediaPkgName +
                '}';
    }

    /**
     * Returning zero tells the platform that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor; adding, removing
     * or reordering a field on only one side shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pkgName);
        dest.writeString(this.appName);
        dest.writeString(this.appIconUrl);
        dest.writeString(this.appVersionName);
        dest.writeInt(this.appVersionCode);
        dest.writeString(this.apkUrl);
        dest.writeString(this.apkPath);
        dest.writeString(this.appInfo);
        dest.writeString(this.apkSize);
        dest.writeInt(this.allSize);
        dest.writeInt(this.downloadSize);
        dest.writeInt(this.appId);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSilentInstall ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
        dest.writeString(this.md5);
        dest.writeInt(this.type);
        dest.writeInt(this.errorType);
        dest.writeInt(this.creativeID);
        dest.writeString(this.mediaPkgName);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; for example,
     * appVersionCode is the fifth value, after four strings.
     */
    protected AppItem(Parcel in) {
        this.pkgName = in.readString();
        this.appName = in.readString();
        this.appIconUrl = in.readString();
        this.appVersionName = in.readString();
        this.appVersionCode = in.readInt();
        this.apkUrl = in.readString();
        this.apkPath = in.readString();
        this.appInfo = in.readString();
        this.apkSize = in.readString();
        this.allSize = in.readInt();
        this.downloadSize = in.readInt();
        this.appId = in.readInt();
        this.description = in.readString();
        this.imgUrl = in.readString();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.isSilentInstall = in.readByte() != 0;
        this.state = in.readString();
        this.md5 = in.readString();
        this.type = in.readInt();
        this.errorType = in.readInt();
        this.creativeID = in.readInt();
        this.mediaPkgName = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild AppItem objects, and arrays
     * of them, from a Parcel.
     */
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel source) {
            return new AppItem(source);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
