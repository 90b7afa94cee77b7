/*
 * Loads the genre list from the server and shows it in a vertical list, with a spinner while
 * loading. onCreateView shows the spinner and enqueues the request, then binds the list and the
 * empty-state text. The Retrofit callback later dismisses the spinner and either installs an
 * adapter over the received genres or reveals the empty-state text. onDestroyView cancels the
 * request and closes the spinner, both held in fields, so it relies on onCreateView having run
 * first.
 */
package com.cyvibex.jukebx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyvibex.jukebx.R;
import com.cyvibex.jukebx.adpater.RecyclerAdapterGenres;
import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.pojo.Genres;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenresFragment extends Fragment {

    APIInterface apiInterface;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    KProgressHUD hud;
    private Call<List<Genres>> call;
    private RecyclerAdapterGenres mAdapter;
    private List<Genres> resource;
    private TextView no_data_textview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_genres,container,false);

        hud = KProgressHUD.create(container.getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();


        // Enqueued before initView without harm: Retrofit delivers the callback on the main thread
        // only after this method returns, so mRecyclerView and no_data_textview are already set.
        getListGenres();

        initView(view);


        return view;
    }

    private void initView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_genres);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        no_data_textview = (TextView) view.findViewById(R.id.no_data_textview);

        // Hidden while loading; only the callback decides whether to show it.
        no_data_textview.setVisibility(View.GONE);

    }

    /**
     * Passes straight to the superclass; loading is driven by onCreateView, not by this visibility
     * hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still pending ends with its view; onCreateView starts it again.
        call.cancel();
        hud.dismiss();
    }

    public void getListGenres()
    {
        // A fresh service proxy is built on each load, from the client APIClient returns for this
        // context.
        apiInterface = APIClient.getClient(getContext()).create(APIInterface.class);

        call = apiInterface.doGetListGenres();
        call.enqueue(new Callback<List<Genres>>() {
            @Override
            public void onResponse(Call<List<Genres>> call, Response<List<Genres>> response) {
                System.out.println("Body :" + String.valueOf(response.body()));
                System.out
                        .println("Raw :" + response.raw());

                resource = response.body();

                hud.dismiss();

                // Retrofit leaves the body null for a non-2xx status, so a 404 and an empty array
                // both end in the no-data text rather than an adapter.
                if(resource!=null && resource.size()>0)
                {
                    mAdapter = new RecyclerAdapterGenres(resource);

                    mRecyclerView.setAdapter(mAdapter);

                    no_data_textview.setVisibility(View.GONE);
                }
                else
                {
                    no_data_textview.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<List<Genres>> call, Throwable t) {
                // Network and conversion errors land here; the spinner must still be dismissed or
                // it would stay over the screen.
                System.out.println("gvhv excp:"+t.getMessage());

                hud.dismiss();

                no_data_textview.setVisibility(View.VISIBLE);
            }
        });
    }
}
