/*
 * An ArrayList of Presion values that can be carried in an Android Parcel. writeToParcel writes
 * the size and then each element's fecha, presion and dibujar. readFromParcel clears the list,
 * reads the size and rebuilds that many Presion objects in the same order. The Parcel constructor
 * and CREATOR both go through readFromParcel.
 */
package com.dornenor.guardas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PresionParcelable extends ArrayList<Presion> implements Parcelable {
    private static final long serialVersionUID = 1L;

    public PresionParcelable(){
        super();
    }

    public PresionParcelable(Parcel in){
        super();
        readFromParcel(in);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Size is written before the elements because the reader needs it to know how many
        // string/float/int groups to consume.
        int size = size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            Presion pOutVO = get(i);
            dest.writeString(pOutVO.getFecha());
            dest.writeFloat(pOutVO.getPresion());
            dest.writeInt(pOutVO.getDibujar());
        }
    }

    public void readFromParcel(Parcel source) {
        // Clearing first makes a repeated read replace the contents instead of appending.
        clear();
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Presion pInVO = new Presion();
            pInVO.setFecha(source.readString());
            pInVO.setPresion(source.readFloat());
            pInVO.setDibujar(source.readInt());
            add(pInVO);
        }
    }

    public static final Parcelable.Creator<PresionParcelable> CREATOR = new Parcelable.Creator<PresionParcelable>() {
        public PresionParcelable createFromParcel(Parcel source) {
            return new PresionParcelable(source);
        }

        public PresionParcelable[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
