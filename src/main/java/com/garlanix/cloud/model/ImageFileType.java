package com.garlanix.cloud.model;

/**
 * Numeric codes 0 to 5 for image formats; getFileTypeByCode returns the matching constant, or null
 * for any other code.
 */
public enum ImageFileType {
    Jpg(0),
    Jpeg(1),
    Png(2),
    Icon(3),
    Gif(4),
    Bmp(5);

    private int code;

    public int getCode() {
        return code;
    }

    ImageFileType(int code) {
        this.code = code;
    }

    public static ImageFileType getFileTypeByCode(int code){
        for (ImageFileType type:values()){
            if (type.code==code) return type;
        }
        return null;
    }

}
