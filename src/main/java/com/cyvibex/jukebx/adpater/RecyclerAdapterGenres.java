/*
 * Binds a list of genre schedule entries to rows that show the genre names, a start time and an
 * image fetched over the network. The context comes from onCreateViewHolder, which the
 * RecyclerView calls before it binds a holder. Each bind rereads the server base address from
 * shared preferences to build the image URL.
 */
package com.cyvibex.jukebx.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.jukebx.R;
import com.cyvibex.jukebx.pojo.Genres;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerAdapterGenres extends RecyclerView.Adapter<RecyclerAdapterGenres.GenresHolder> {
    Context context;
    public static final String PREFS_NAME = "NativeStorage";
    private static SharedPreferences sharedPref;

    private List<Genres> mGenres;
    public RecyclerAdapterGenres(List<Genres> genres) {
        mGenres = genres;
    }

    @Override
    public GenresHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which needs it for the preferences and for Picasso.
        context=parent.getContext();
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genres, parent, false);
        return new GenresHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(GenresHolder holder, int position) {
        sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Without a saved address, the null is joined in as the text "null", so the image URL
        // starts with "null/".
        String BASE_URL = sharedPref.getString("baseaddress", null);



        StringBuilder stringbuilder=new StringBuilder();
        Genres genre = mGenres.get(position);
        // Each genre name goes on its own line, so "Rock" and "Jazz" give "Rock\nJazz\n", with a
        // trailing newline.
        for(int i =0;i<genre.genres.length;i++)
        {
            stringbuilder.append(genre.genres[i] +"\n");
        }

        holder.mgenreName.setText(stringbuilder.toString());
        holder.mgenrePlayTime.setText("Start time: "+ genre.starttime);

        holder.imageViewgenre.setScaleType(ImageView.ScaleType.FIT_XY);
        // Alpha and background are set on every bind, so a recycled row always gets this styling
        // again.
        holder.itemView.setAlpha(0.7f);
        holder.itemView.setBackgroundResource(R.color.kprogresshud_grey_color);
        Picasso.with(context).load(""+BASE_URL +"/"+genre.genre_image).into(holder.imageViewgenre);



    }



    @Override
    public int getItemCount() {
        return mGenres.size();
    }
    public class GenresHolder extends RecyclerView.ViewHolder   {
        private TextView  mgenreName;
        private TextView  mgenrePlayTime;
        private TextView mgenreTracks;
        private ImageView imageViewgenre;

        public GenresHolder(View itemView) {
            super(itemView);
            mgenreName = (TextView) itemView.findViewById(R.id.textgenre);
            mgenrePlayTime = (TextView) itemView.findViewById(R.id.textgenreplaytime);
            imageViewgenre = (ImageView) itemView.findViewById(R.id.imageViewgenre);

         }


    }
}
