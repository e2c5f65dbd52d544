package com.garlanix.cloud.model;

/**
 * Numeric codes for file categories. Codes run from 1 to 13, except Directory at 30, and
 * getFileTypeByCode returns null for any other value, including 0.
 */
public enum FileType {
    Directory(30),
    Photo(1),
    Video(2),
    Music(3),
    Doc(4),
    Sms(5),
    Contact(6),
    Zip(7),
    Other(8),
    AllFile(9),
    WORD(10),
    EXCEL(11),
    PPT(12),
    HTML(13);

    private int code;

    public int getCode() {
        return code;
    }

    FileType(int code) {
        this.code = code;
    }

    public static FileType getFileTypeByCode(int code){
        for (FileType type:values()){
            if (type.code==code) return type;
        }
        return null;
    }
}
