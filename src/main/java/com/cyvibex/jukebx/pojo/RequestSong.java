/*
 * Gson model of one requested song as the server sends it; duration is a boxed Float, so it is
 * null when the JSON omits it, and genre is a single string.
 */
package com.cyvibex.jukebx.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestSong {

    @SerializedName("trackid")
    @Expose
    public String trackid;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("album")
    @Expose
    public String album;

    @SerializedName("artist")
    @Expose
    public String artist;

    @SerializedName("picture")
    @Expose
    public String picture;

    @SerializedName("duration")
    @Expose
    public Float duration;

    @SerializedName("genre")
    @Expose
    public String genre;

}
