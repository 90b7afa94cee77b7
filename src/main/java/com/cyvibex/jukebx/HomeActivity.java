/*
 * Builds the home screen: onCreate loads the layout, opens the "NativeStorage" preferences, gives
 * the ViewPager a three-page adapter of genre, schedule and request fragments, and only then asks
 * the box for its banners. The banner call is asynchronous. When it answers, each banner path is
 * appended to the stored box address, and Picasso loads it into a new ImageView added to
 * bannerLayout. Both fields are set in onCreate before getBanners runs, and the callback reads
 * them later.
 */
package com.cyvibex.jukebx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.fragment.GenresFragment;
import com.cyvibex.jukebx.fragment.RequestFragment;
import com.cyvibex.jukebx.fragment.ScheduleFragment;
import com.cyvibex.jukebx.pojo.HomeBanner;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The box's home screen: its banners above the genre schedule, the up-next playlist and the
 * songs that can be requested, as tabs.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Holds the same name as APIClient.PREFS_NAME, so the "baseaddress" read here for image URLs
     * is the one the Retrofit client was built from.
     */
    public static final String PREFS_NAME = "NativeStorage";
    private SharedPreferences sharedPref;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        getBanners();
    }

    public void getBanners() {
        // A new Retrofit client is built on each call from the stored address, so an address
        // changed in the preferences is used by the next getBanners.
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        apiInterface.getBanners().enqueue(new Callback<HomeBanner>() {
            @Override
            public void onResponse(Call<HomeBanner> call, Response<HomeBanner> response) {
                HomeBanner homeBanner = response.body();
                // Retrofit gives a null body for a non-2xx status, so an error answer, like a
                // reply without a banner list, leaves the strip empty without a message.
                if (homeBanner == null || homeBanner.banners == null) {
                    return;
                }
                String BASE_URL = sharedPref.getString("baseaddress", null);
                // Converts 240 density-independent pixels to pixels: at a density of 2.0 each
                // banner is 480 px wide, with the strip's full height.
                int width = (int) (240 * getResources().getDisplayMetrics().density);
                for (String banner : homeBanner.banners) {
                    ImageView imageView = new ImageView(HomeActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bannerLayout.addView(imageView, new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.MATCH_PARENT));
                    Picasso.with(HomeActivity.this).load(BASE_URL + "/" + banner).into(imageView);
                }
            }

            @Override
            public void onFailure(Call<HomeBanner> call, Throwable t) {
                System.out.println("gvhv excp:" + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * FragmentPagerAdapter keeps each fragment it creates in the FragmentManager and calls getItem
     * only for a page whose fragment is not there yet, so getItem returns a fresh instance each
     * time.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Genres", "Schedule", "Request"};

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new GenresFragment();
                case 1:
                    return new ScheduleFragment();
                default:
                    return new RequestFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
