/*
 * An ArrayList of Reserva objects that can travel in an Android Parcel. Each element is encoded as
 * a string from getFecha and an int from getConsumo, after a leading count. readFromParcel clears
 * the list, reads the count, and rebuilds each Reserva with its no-argument constructor and
 * setters, in the order the values were written.
 */
package com.dornenor.guardas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReservaParcelable extends ArrayList<Reserva> implements Parcelable {
    private static final long serialVersionUID = 1L;

    public ReservaParcelable() {
        super();
    }

    public ReservaParcelable(Parcel in) {
        super();
        readFromParcel(in);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The count must precede the pairs, and the string-then-int order must match
        // readFromParcel exactly, or later values are read into the wrong fields.
        int size = size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            Reserva pOutVO = get(i);
            dest.writeString(pOutVO.getFecha());
            dest.writeInt(pOutVO.getConsumo());
        }
    }

    public void readFromParcel(Parcel source) {
        // Clearing makes a reread replace the list instead of appending to it.
        clear();
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Reserva pInVO = new Reserva();
            pInVO.setFecha(source.readString());
            pInVO.setConsumo(source.readInt());
            add(pInVO);
        }
    }

    public static final Parcelable.Creator<ReservaParcelable> CREATOR = new Parcelable.Creator<ReservaParcelable>() {
        public ReservaParcelable createFromParcel(Parcel source) {
            return new ReservaParcelable(source);
        }

        public ReservaParcelable[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
