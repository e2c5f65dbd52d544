/*
 * Defines integer codes for each kind of image source (network or local, full image or thumbnail
 * of an image, video or music), each paired with a rounded-corner counterpart.
 */
package com.nostra13.universalimageloader.core;

public class ImageType {

    public final static int NET_NORMAL = 0;// 图片资源是标准的未经加工的网络普通图片
    public final static int LOCAL_NORMAL = 1;// 图片资源是标准的未经加工的本地普通图片

    public final static int NET_IMAGE_THUMB = 2;// ImageType 网络缩略图
    public final static int LOCAL_IMAGE_THUMB = 3; // ImageType 本地缩略图
    public final static int LOCAL_VIDEO_THUMB = 4; //本地视频缩略图
    public final static int LOCAL_MUSIC_THUMB = 5; //本地音乐缩略图

    /**
     * Each rounded code equals its plain code plus 10, so LOCAL_IMAGE_THUMB 3 pairs with
     * LOCAL_IMAGE_THUMB_ROUND 13.
     */
    public final static int NET_NORMAL_ROUND = 10;// 圆角,图片资源是标准的未经加工的网络普通图片
    public final static int LOCAL_NORMAL_ROUND = 11;// 圆角,图片资源是标准的未经加工的本地普通图片
    public final static int NET_IMAGE_THUMB_ROUND = 12;// 圆角,ImageType 网络缩略图
    public final static int LOCAL_IMAGE_THUMB_ROUND = 13; // 圆角,ImageType 本地缩略图
    public final static int LOCAL_VIDEO_THUMB_ROUND = 14; //圆角,本地视频缩略图
    public final static int LOCAL_MUSIC_THUMB_ROUND = 15; //圆角,本地音乐缩略图
}
