/*
 * Writes a nullable Date or enum to a Parcel as an int marker followed by the value, and reads it
 * back the same way. Each create call must be made in the same position as its matching write
 * call, or the marker and value reads fall out of step. Any marker other than 1 is read as null.
 */
package com.garlanix.cloud.utils;

import android.os.Parcel;

import java.util.Date;

public class ParcelableUtils {
    private static final int DO_NOT_EXIST = -1;
    private static final int EXIST = 1;
    
    public static Date createDate(Parcel in) {
        Date result = null;
        
        final boolean isExist = in.readInt() == EXIST;
        if(isExist) {
            result = new Date(in.readLong()); 
        }
        return result;
    }

    public static <T extends Enum<T>> T createEnum(Parcel in, Class<T> enumType) {
        final boolean isExist = in.readInt() == EXIST;
        T result = null;
        if(isExist) {
            // Enums travel by constant name, so renaming a constant makes valueOf throw
            // IllegalArgumentException for parcels written earlier.
            result = Enum.valueOf(enumType, in.readString());
        }
        return result;
    }

    public static void writeDate(Parcel dest, Date date) {
        if(date == null) {
            dest.writeInt(DO_NOT_EXIST);
        } else {
            dest.writeInt(EXIST);
            dest.writeLong(date.getTime());
        }
    }

    public static <T extends Enum<T>> void writeEnum(Parcel dest, Enum<T> value) {
        if(value == null) {
            dest.writeInt(DO_NOT_EXIST);
        } else {
            dest.writeInt(EXIST);
            dest.writeString(value.name());
        }
    }
}
