/*
 * Writes nullable enums and dates to a Parcel as an int presence marker followed by the value, and
 * reads them back. Each create method must be called in the same sequence as the matching writes,
 * or later fields are misread.
 */
package com.garlanix.common.utils;

import android.os.Parcel;

import java.util.Date;

public class ParcelableUtils {
    private static final int DO_NOT_EXIST = -1;
    private static final int EXIST = 1;

    public static <T extends Enum<T>> void writeEnum(Parcel dest, Enum<T> e) {
        if (e != null) {
            dest.writeInt(EXIST);
            dest.writeString(e.name());
        } else {
            dest.writeInt(DO_NOT_EXIST);
        }
    }

    public static <T extends Enum<T>> T createEnum(Parcel in, Class<T> clazz) {
        T e = null;
        int notNull = in.readInt();
        // Any marker other than EXIST reads as null. A name that is not a constant of clazz makes
        // Enum.valueOf throw.
        if (notNull == EXIST) {
            String name = in.readString();
            e = Enum.valueOf(clazz, name);
        }
        return e;
    }

    public static void writeDate(Parcel dest, Date date) {
        if (date != null) {
            dest.writeInt(EXIST);
            dest.writeLong(date.getTime());
        } else {
            dest.writeInt(DO_NOT_EXIST);
        }
    }

    public static Date createDate(Parcel in) {
        Date date = null;
        int notNull = in.readInt();
        if (notNull == EXIST) {
            long time = in.readLong();
            date = new Date(time);
        }
        return date;
    }
}
