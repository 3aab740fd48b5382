/*
 * Holds one image search result and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, which differs
 * from their declaration order: six strings, width and height, then fromURLHost and flowURL. A
 * field added to one of them must go in the same place in the other, or every later value is read
 * into the wrong field. CREATOR is what Android calls to rebuild instances and arrays from a
 * Parcel.
 */
package com.syvolin.wscamera.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaiduImageInfo implements Parcelable {
    public String objURL;//图片真实的url
    public String thumbURL; //缩略图url
    public int width; //图片宽度
    public int height; //图片高度
    public String fromURL; //图片来源url
    public String fromURLHost;
    public String fromPageTitle; //网站来源标题
    public String textHost; //网站来源
    public String flowURL; //流加载的url
    public String objType; //图片格式

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objURL);
        dest.writeString(thumbURL);
        dest.writeString(fromURL);
        dest.writeString(fromPageTitle);
        dest.writeString(textHost);
        dest.writeString(objType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(fromURLHost);
        dest.writeString(flowURL);
    }

    public BaiduImageInfo() {
        super();
    }

    public BaiduImageInfo(Parcel in) {
        this.objURL = in.readString();
        this.thumbURL = in.readString();
        this.fromURL = in.readString();
        this.fromPageTitle = in.readString();
        this.textHost = in.readString();
        this.objType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.fromURLHost = in.readString();
        this.flowURL = in.readString();
    }

    public final static Creator<BaiduImageInfo> CREATOR = new Creator<BaiduImageInfo>() {

        @Override
        public BaiduImageInfo[] newArray(int size) {
            return new BaiduImageInfo[size];
        }

        @Override
        public BaiduImageInfo createFromParcel(Parcel in) {
            return new BaiduImageInfo(in);
        }
    };
}
