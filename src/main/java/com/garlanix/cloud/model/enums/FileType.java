/*
 * Lists file kinds, each with a fixed integer code; getFileTypeByCode maps a code back to its
 * constant.
 */
package com.garlanix.cloud.model.enums;

public enum FileType {
    Directory(1),
    Video(2),
    Music(3),
    Photo(4),
    Doc(5),
    Zip(7),
    Other(8),
    DOWNING(9),
    AllFile(10),
    SmsFile(11),
    ContactFile(12),
    WORD(13),
    EXCEL(14),
    PPT(15),
    HTML(16);
    private int code;

    private FileType(int code) {
        this.code = code;
    }

    /**
     * Scans values() in order for a matching code; a code with no constant, such as 6 or 0,
     * returns null, so callers must check.
     */
    public static FileType getFileTypeByCode(int code) {
        for (FileType fileType : FileType.values()) {
            if (fileType.code == code) {
                return fileType;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
