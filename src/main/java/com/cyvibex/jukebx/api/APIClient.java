package com.cyvibex.jukebx.api;

import android.content.Context;

import com.cyvibex.jukebx.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    public static final String PREFS_NAME = "NativeStorage";

    /**
     * The box found on the network: its "baseaddress", such as http://host:port, stored by
     * WifiActivity.
     */
    public static Retrofit getClient(Context context) {
        // The address is read on every call. Changing "baseaddress" therefore takes effect for the
        // next client built, and the tests switch it between clicks.
        String baseAddress = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("baseaddress", null);
        return build(baseAddress);
    }

    /**
     * The SMS gateway, whose address is the otp_base_url setting.
     */
    public static Retrofit getOTPClient(Context context) {
        return build(context.getString(R.string.otp_base_url));
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
