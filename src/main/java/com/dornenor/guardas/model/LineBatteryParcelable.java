/*
 * An ArrayList of Battery objects that can be passed through an Android Parcel. writeToParcel
 * writes the element count and then, per element, a string, a float and an int. readFromParcel
 * reads them back in that order into new Battery objects. Both the Parcel constructor and CREATOR
 * go through readFromParcel.
 */
package com.dornenor.guardas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LineBatteryParcelable extends ArrayList<Battery> implements Parcelable {
    private static final long serialVersionUID = 1L;

    public LineBatteryParcelable() {
        super();
    }

    public LineBatteryParcelable(Parcel in) {
        super();
        readFromParcel(in);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many triples follow. Write and read
        // sequences must stay in step, or every later value is misread.
        int size = size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            // Each element must be non-null, since its getters are called directly.
            Battery pOutVO = get(i);
            dest.writeString(pOutVO.getFecha());
            dest.writeFloat(pOutVO.getValor());
            dest.writeInt(pOutVO.getDibujar());
        }
    }

    public void readFromParcel(Parcel source) {
        // Clearing first makes a second read replace the contents instead of appending to them.
        clear();
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Battery pInVO = new Battery();
            pInVO.setFecha(source.readString());
            pInVO.setValor(source.readFloat());
            pInVO.setDibujar(source.readInt());
            add(pInVO);
        }
    }

    public static final Parcelable.Creator<LineBatteryParcelable> CREATOR = new Parcelable.Creator<LineBatteryParcelable>() {
        public LineBatteryParcelable createFromParcel(Parcel source) {
            return new LineBatteryParcelable(source);
        }

        public LineBatteryParcelable[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
