/*
 * Holds a task's list of CheckItem entries and converts it to and from JSON through
 * LogisticsAPI5.GSON and to and from Android parcels. The DESERIALIZER expects the checklist as a
 * JSON string whose text is itself an object with an items array. It therefore parses twice: first
 * the outer string, then the inner document. The inner items array goes back to Gson's context as
 * ArrayList<CheckItem>. taskId is transient, so it travels in parcels but not in JSON.
 */
package com.evbezo.logisticsapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CheckList implements Parcelable
{
    public static JsonDeserializer DESERIALIZER = new JsonDeserializer<CheckList>() {
        @Override
        public CheckList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // {"chklist":"{"items":[{"Caption":"Überprüfe Anhängerkupplung",
            // "Type":"BOOL",
            // "Value":""},{"Caption":"Frostschutz/Diesel",
            // "Type":"STRING",
            // "Value":""},{"Caption":"Überprüfe Tankadblue-Stand.",
            // "Type":"Special",
            // "Value":"diesel;"}]}"}

            String string = json.getAsString();
            // Only JsonParseException is caught, for example a syntax error in the inner string.
            // It is logged and the list comes back with items still null instead of failing the
            // whole parse.
            CheckList checkList = new CheckList();

            try {
                JsonArray checkItemsInJson = new JsonParser().parse(string).getAsJsonObject().getAsJsonArray("items");
                // The TypeToken keeps the ArrayList<CheckItem> element type at runtime, so the
                // context builds CheckItem objects rather than generic maps.
                Type type = new TypeToken<ArrayList<CheckItem>>() {
                }.getType();
                checkList.setItems(context.deserialize(checkItemsInJson, type));
            } catch (JsonParseException e) {
                Log.e("checklist", "Json format is wrong", e);
            }

            return checkList;
        }
    };

    public static final Creator<CheckList> CREATOR = new CreatorImpl();
    @SerializedName("items")
    List<CheckItem> items;
    /**
     * Gson skips transient fields, so taskId is set through its setter or read from a parcel,
     * never from JSON.
     */
    transient int taskId;

    public static CheckList fromJson(String json)
    {
        return LogisticsAPI5.GSON.fromJson(json, CheckList.class);
    }

    public CheckList()
    {

    }

    public String toJson() {
        return LogisticsAPI5.GSON.toJson(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.taskId);
        // A size of -1 marks a null list so the reader can tell null from empty; an empty list
        // writes 0.
        if (this.items == null) {
            dest.writeInt(-1);
        }
        else {
            dest.writeInt(this.items.size());
            for (CheckItem item : this.items) {
                dest.writeParcelable(item, flags);
            }
        }
    }

    protected CheckList(Parcel source)
    {
        this.taskId = source.readInt();
        int size = source.readInt();
        if (size == -1) {
            this.items = null;
        }
        else {
            this.items = new ArrayList<CheckItem>();
            // Counts down from the written size, reading one CheckItem per step in the order they
            // were written.
            for (; size != 0; size--) {
                CheckItem item = source.readParcelable(CheckItem.class.getClassLoader());
                this.items.add(item);
            }
        }
    }

    private static class CreatorImpl implements Creator<CheckList> {
        @Override
        public CheckList createFromParcel(Parcel source) {
            return new CheckList(source);
        }

        @Override
        public CheckList[] newArray(int size) {
            return new CheckList[size];
        }
    }
}
