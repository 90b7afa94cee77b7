/*
 * Gson model of one genre entry: image, list of genre names, and a start time kept as unparsed
 * text.
 */
package com.cyvibex.jukebx.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Genres {

    @SerializedName("genre_image")
    @Expose
    public String genre_image;

    @SerializedName("genres")
    @Expose
    public String[] genres;

    @SerializedName("starttime")
    @Expose
    public String starttime;

}
