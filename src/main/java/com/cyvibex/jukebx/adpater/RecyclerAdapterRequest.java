/*
 * Shows requestable tracks as rows with title, album, formatted duration and cover image, and lets
 * the user ask the server to play one. Tapping a row's plus image posts the track id through the
 * Retrofit API. The reply's status text, or a retry message, then appears as a toast. As in the
 * other adapters, the context saved in onCreateViewHolder serves both binds and clicks, and each
 * bind rereads the base address from shared preferences.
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
import android.widget.Toast;

import com.cyvibex.jukebx.R;
import com.cyvibex.jukebx.Utils.Utils;
import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.pojo.RequestSong;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerAdapterRequest extends RecyclerView.Adapter<RecyclerAdapterRequest.RequestHolder> {
    Context context;
    public static final String PREFS_NAME = "NativeStorage";
    private static SharedPreferences sharedPref;
    APIInterface apiInterface;

    private List<RequestSong> mRequestSong;

    public RecyclerAdapterRequest(List<RequestSong> requestSong) {

        mRequestSong = requestSong;
    }

    @Override
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reused by onBindViewHolder and by the click callbacks, which have no parent view to ask.
        context = parent.getContext();
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_request, parent, false);
        return new RequestHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A missing address becomes the text "null" in the image URL below.
        String BASE_URL = sharedPref.getString("baseaddress", null);

        // Final so that the click listener below can read the track id when the row is tapped.
        final RequestSong requestsong = mRequestSong.get(position);

        holder.mrequestName.setText(requestsong.title);
        holder.mrequestAlbum.setText(requestsong.album);
        // Duration is in seconds, so 185 shows as "Duration: 03:05".
        holder.mrequestTime.setText("Duration: " + Utils.splitToComponentTimes(requestsong.duration));

        // The request drawable is shown while the cover image loads.
        Picasso.with(context).load("" + BASE_URL + "/trackimages/" + requestsong.picture).placeholder(R.drawable.request).into(holder.imageViewrequest);


        // A new listener is set on each bind and replaces the one left from the row's previous
        // track.
        holder.imageViewrequestPlus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The client is built on each tap, using the context saved at creation.
                        apiInterface = APIClient.getClient(context).create(APIInterface.class);

                        Call call = apiInterface.sendRequest(requestsong.trackid);
                        // On Android, Retrofit runs these callback methods on the main thread, so
                        // the toasts can be shown directly.
                        call.enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                // An error status comes with no body: it fails like no answer.
                                if (!response.isSuccessful()) {
                                    onFailure(call, null);
                                    return;
                                }
                                JSONObject jsonObject = null;
                                try {
                                    // The body is a Gson JsonObject, and its toString gives JSON
                                    // text, which org.json parses again to read the status field.
                                    jsonObject = new JSONObject(response.body().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The server's status string is shown as it comes; a reply
                                    // without that field only logs the exception.
                                    Toast.makeText(context, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // Network or conversion failures, and error status codes from
                                // onResponse.
                                Toast.makeText(context, "Please try again...", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                }
        );

    }


    @Override
    public int getItemCount() {
        return mRequestSong.size();
    }

    public class RequestHolder extends RecyclerView.ViewHolder {
        /**
         * The row views are looked up once per holder and reused on every bind.
         */
        private TextView mrequestName;
        private TextView mrequestAlbum;


        private TextView mrequestTime;

        private ImageView imageViewrequestPlus;
        private ImageView imageViewrequest;


        public RequestHolder(View itemView) {
            super(itemView);
            mrequestName = (TextView) itemView.findViewById(R.id.textrequesttrack);
            mrequestAlbum = (TextView) itemView.findViewById(R.id.textrequestalbum);

            mrequestTime = (TextView) itemView.findViewById(R.id.textrequesttime);

            imageViewrequestPlus = (ImageView) itemView.findViewById(R.id.imageViewrequestPlus);
            imageViewrequest = (ImageView) itemView.findViewById(R.id.imageViewrequest);

        }


    }

}
