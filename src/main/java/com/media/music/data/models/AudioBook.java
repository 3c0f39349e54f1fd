/*
 * Holds the saved playback state for one track: its seek position, a status code, an order value
 * and an optional database id. It can also be passed between Android components as a Parcelable,
 * and AudioBookDao maps the same fields to table columns.
 */
package com.media.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioBook implements Parcelable {

    /**
     * Null until the row is inserted, after which it is the row key; a boxed Long lets "no id yet"
     * be told apart from zero.
     */
    private Long id;

    private long seekPos;

    private int status;

    private int order;

    private int trackId;

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * same order that writeToParcel writes them.
     */
    public static final Creator<AudioBook> CREATOR = new Creator<AudioBook>() {
        @Override
        public AudioBook createFromParcel(Parcel in) {
            return new AudioBook(in);
        }

        @Override
        public AudioBook[] newArray(int size) {
            return new AudioBook[size];
        }
    };

    public AudioBook(int trackId, long seekPos, int status) {
        this.trackId = trackId;
        this.seekPos = seekPos;
        this.status = status;
    }

    public long getSeekPos() {
        return seekPos;
    }

    public int getStatus() {
        return status;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setSeekPos(long seekPos) {
        this.seekPos = seekPos;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip; the read
        // side pairs it with readValue.
        dest.writeValue(id);
        dest.writeLong(seekPos);
        dest.writeInt(status);
        dest.writeInt(trackId);
    }

    protected AudioBook(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        seekPos = in.readLong();
        status = in.readInt();
        trackId = in.readInt();
    }

    public AudioBook() {
    }

    public AudioBook(Long id, long seekPos, int status, int order, int trackId) {
        this.id = id;
        this.seekPos = seekPos;
        this.status = status;
        this.order = order;
        this.trackId = trackId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when their track ids match, whatever their ids, positions or
        // statuses; hashCode returns the track id so hashed collections agree with this.
        if (obj instanceof AudioBook) {
            AudioBook other = (AudioBook) obj;
            return other.trackId == trackId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return trackId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
