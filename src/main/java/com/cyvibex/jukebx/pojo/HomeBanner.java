/*
 * Gson wrapper for the banners array; stays null when the JSON lacks that key.
 */
package com.cyvibex.jukebx.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeBanner {

    @SerializedName("banners")
    @Expose
    public List<String> banners = null;

}
