/*
 * Models one driver task within a stop: Gson fills it from JSON through the annotated keys, and
 * components pass it around as a Parcelable. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString from the fields. The parcel constructor and writeToParcel must keep the
 * same field order, and the nested CheckList travels as its own Parcelable.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.logisticsapi.CheckList;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Task implements Parcelable {
    /**
     * Stop's parcel constructor passes this to readTypedList to rebuild each task.
     */
    public static final Parcelable.Creator<Task> CREATOR = new CreatorImpl();
    @SerializedName("ID")
    private int id;
    @SerializedName("Description")
    private String description;
    @SerializedName("DriverComment")
    private String driverComment;
    @SerializedName("Type")
    private int type;
    @SerializedName("Status")
    private int status;
    @SerializedName("StopID")
    private int stopId;
    @SerializedName("QuantityActual")
    private int quantityActual;
    /**
     * Bound to the key spelled "QuantiyRequired", so the JSON key must match that spelling for the
     * value to load.
     */
    @SerializedName("QuantiyRequired")
    private int quantityRequired;
    @SerializedName("Color")
    private int color;
    @SerializedName("ShipmentID")
    private int shipmentId;


    @SerializedName("RefStr")
    private String reference;
    @SerializedName("Note")
    private String note;
    @SerializedName("CheckList")
    private CheckList checkList;
    @SerializedName("Changes")
    private int changes;
    /**
     * Defaults to false and is parceled as an int.
     */
    private boolean changed = false;

    public Task() {
    }

    /**
     * Mirrors writeToParcel field by field. The boolean comes back as an int, and any non-zero
     * value means true.
     */
    protected Task(Parcel in) {
        this.id = in.readInt();
        this.description = in.readString();
        this.driverComment = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.stopId = in.readInt();
        this.quantityActual = in.readInt();
        this.quantityRequired = in.readInt();
        this.color = in.readInt();
        this.shipmentId = in.readInt();
        this.reference = in.readString();
        this.note = in.readString();
        // The CheckList class loader lets the parcel find that class. A null written by
        // writeParcelable reads back as null.
        this.checkList = in.readParcelable(CheckList.class.getClassLoader());
        this.changes = in.readInt();
        this.changed = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.description);
        dest.writeString(this.driverComment);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.stopId);
        dest.writeInt(this.quantityActual);
        dest.writeInt(this.quantityRequired);
        dest.writeInt(this.color);
        dest.writeInt(this.shipmentId);
        dest.writeString(this.reference);
        dest.writeString(this.note);
        // Writes the checklist's class name and then its contents, so readParcelable can recreate
        // the right type.
        dest.writeParcelable(this.checkList, flags);
        dest.writeInt(this.changes);
        dest.writeInt(this.changed ? 1 : 0);
    }

    /**
     * Creates tasks through the protected parcel constructor, which code outside the package and
     * its subclasses cannot call.
     */
    private static class CreatorImpl implements Parcelable.Creator<Task> {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    }
}
