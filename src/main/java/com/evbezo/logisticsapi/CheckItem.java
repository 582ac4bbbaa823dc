/*
 * Holds one checklist entry made of caption, type and value strings, and carries it in two ways:
 * as JSON through the custom SERIALIZER and DESERIALIZER, and as an Android parcel through
 * writeToParcel and the Parcel constructor. Lombok's @Data generates the getters and setters that
 * both Gson adapters call. The parcel write and read must keep the same field order: caption, then
 * type, then value.
 */
package com.evbezo.logisticsapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import lombok.Data;

/**
 * <pre>
 * "Caption": "Überprüfe Anhängerkupplung",
 * "Type": "BOOL",
 * "Value": ""
 * </pre>
 */

@Data
public class CheckItem implements Parcelable {
    /**
     * Android uses this to rebuild items written by writeToParcel, including the items that
     * CheckList reads back with readParcelable.
     */
    public static final Creator<CheckItem> CREATOR = new CreatorImpl();
    public static final String TYPE_BOOL = "BOOL";
    public static final String TYPE_STRING = "STRING";
    public static final String TYPE_INT = "INT";
    public static final String OK = "OK";
    public static final String NOK = "NOK";

    public static JsonSerializer SERIALIZER = new JsonSerializer<CheckItem>() {
        @Override
        public JsonElement serialize(CheckItem src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Caption", src.getCaption());
            jsonObject.addProperty("Type", src.getType());

            String value;
            // A null type throws NullPointerException here. For BOOL, any value other than null or
            // the exact lowercase "false" is sent as is, and null or "false" becomes "NOK". For
            // example, "true" stays "true", and "False" also stays "False" because the comparison
            // is case-sensitive.
            if (src.getType().equalsIgnoreCase(TYPE_BOOL)) {
                if (src.getValue() != null && !"false".equals(src.getValue())) {
                    value = src.getValue();
                } else {
                    value = "NOK";
                }
            } else {
                // Other types never send null; a missing value becomes the empty string.
                if (src.getValue() == null) {
                    value = "";
                } else {
                    value = src.getValue();
                }
            }
            jsonObject.addProperty("Value", value);
            return jsonObject;
        }
    };

    public static JsonDeserializer DESERIALIZER = new JsonDeserializer<CheckItem>() {
        @Override
        public CheckItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            CheckItem item = new CheckItem();
            // A null element yields a null item instead of throwing.
            if (json == null) {
                item = null;
            } else {
                JsonObject jobject = json.getAsJsonObject();
                // Caption and Type must be present, since a missing key makes get return null and
                // getAsString then throws NullPointerException. A missing Value just leaves the
                // field null.
                item.setCaption(jobject.get("Caption").getAsString());
                item.setType(jobject.get("Type").getAsString());
                if (jobject.has("Value")) {
                    item.setValue(jobject.get("Value").getAsString());
                }
            }
            return item;
        }
    };

    @SerializedName("Caption")
    private String caption;

    @SerializedName("Type")
    private String type;

    @SerializedName("Value")
    private String value;

    public CheckItem()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads the fields back in this same order, so the two must change
        // together.
        dest.writeString(this.caption);
        dest.writeString(this.type);
        dest.writeString(this.value);
    }

    protected CheckItem(Parcel source)
    {
        this.caption = source.readString();
        this.type = source.readString();
        this.value = source.readString();
    }

    private static class CreatorImpl implements Creator<CheckItem> {
        @Override
        public CheckItem createFromParcel(Parcel source) {
            return new CheckItem(source);
        }

        @Override
        public CheckItem[] newArray(int size) {
            return new CheckItem[size];
        }
    }

}
