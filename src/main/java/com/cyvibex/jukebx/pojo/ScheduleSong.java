/*
 * Gson model of one scheduled song: the requested-song fields plus a start time as a boxed Long
 * and a numeric id read from the "_id" key; each boxed field is null when the JSON omits it.
 */
package com.cyvibex.jukebx.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleSong {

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

    @SerializedName("startsat")
    @Expose
    public Long startsat;

    @SerializedName("duration")
    @Expose
    public Float duration;

    @SerializedName("genre")
    @Expose
    public String genre;

    @SerializedName("_id")
    @Expose
    public Integer id;

}
