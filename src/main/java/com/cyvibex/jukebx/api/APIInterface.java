/*
 * A Retrofit interface for the server endpoints: four fetches for lists or banners, one post that
 * requests a track, and a GET to any full URL.
 */
package com.cyvibex.jukebx.api;

import com.google.gson.JsonObject;
import com.cyvibex.jukebx.pojo.Genres;
import com.cyvibex.jukebx.pojo.HomeBanner;
import com.cyvibex.jukebx.pojo.RequestSong;
import com.cyvibex.jukebx.pojo.ScheduleSong;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface APIInterface {

    @GET
    Call<JsonObject> getOtp(@Url String url);

    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path in the base URL.
     */
    @GET("/banners")
    Call<HomeBanner> getBanners();

    @GET("/schedule")
    Call<List<Genres>> doGetListGenres();

    @GET("/songs")
    Call<List<RequestSong>> doGetListRequestSongs();

    @GET("/playlist")
    Call<List<ScheduleSong>> doGetListScheduleSong();

    @FormUrlEncoded
    @POST("/playlist/requestsong")
    Call<JsonObject> sendRequest(@Field("trackid") String trackid);



}
