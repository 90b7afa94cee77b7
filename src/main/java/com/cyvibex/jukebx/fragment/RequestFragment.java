/*
 * Loads the requested songs from the server and shows them in a vertical list, with a spinner
 * while loading. onCreateView shows the spinner and enqueues the call, then sets up the list. The
 * callback dismisses the spinner and attaches an adapter only when the body holds at least one
 * song. There is no empty-state text here, so an empty or failed load leaves the list blank.
 * onDestroyView cancels the call held in the field and dismisses the spinner.
 */
package com.cyvibex.jukebx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyvibex.jukebx.R;
import com.cyvibex.jukebx.adpater.RecyclerAdapterRequest;
import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.pojo.RequestSong;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    APIInterface apiInterface;
    KProgressHUD hud;
    private Call<List<RequestSong>> call;
    private RecyclerAdapterRequest mAdapter;
    private List<RequestSong> resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_request,container,false);

        // setCancellable(true) lets the user close the spinner; nothing here cancels the request
        // when that happens.
        hud = KProgressHUD.create(container.getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // Called before initView; the callback cannot run until this main-thread method returns,
        // so mRecyclerView is set by then.
        getListRequestSongs();

        initView(view);


        return view;
    }

    private void initView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_request);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLinearLayoutManager);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still pending ends with its view; onCreateView starts it again.
        call.cancel();
        hud.dismiss();
    }

    public void getListRequestSongs()
    {
        apiInterface = APIClient.getClient(getContext()).create(APIInterface.class);

        call = apiInterface.doGetListRequestSongs();
        call.enqueue(new Callback<List<RequestSong>>() {
            @Override
            public void onResponse(Call<List<RequestSong>> call, Response<List<RequestSong>> response) {
                System.out.println("Body :" + String.valueOf(response.body()));
                System.out
                        .println("Raw :" + response.raw());

                resource = response.body();

                hud.dismiss();

                // A null body, as Retrofit gives for a non-2xx status, or an empty list leaves the
                // recycler with no adapter.
                if(resource!=null && resource.size()>0)
                {
                    mAdapter = new RecyclerAdapterRequest(resource);

                    mRecyclerView.setAdapter(mAdapter);
                }

            }

            @Override
            public void onFailure(Call<List<RequestSong>> call, Throwable t) {
                System.out.println("gvhv excp:"+t.getMessage());

                // Failure only logs and closes the spinner; the list stays empty.
                hud.dismiss();
            }
        });
    }
}
