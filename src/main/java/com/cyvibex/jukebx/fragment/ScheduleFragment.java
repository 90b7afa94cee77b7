/*
 * Loads the scheduled songs from the server and shows them in a vertical list under a spinner.
 * Here initView runs before the spinner and the request, so the list is ready before any load
 * starts. The callback dismisses the spinner and attaches an adapter only when at least one song
 * arrives; an empty or failed load leaves the list blank. onDestroyView cancels the call stored in
 * the field and dismisses the spinner.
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
import com.cyvibex.jukebx.adpater.RecyclerAdapterSchedule;
import com.cyvibex.jukebx.api.APIClient;
import com.cyvibex.jukebx.api.APIInterface;
import com.cyvibex.jukebx.pojo.ScheduleSong;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends Fragment {

    APIInterface apiInterface;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    KProgressHUD hud;
    private Call<List<ScheduleSong>> call;
    private RecyclerAdapterSchedule mAdapter;
    private List<ScheduleSong> resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule,container,false);

        // Binding the list first means mRecyclerView is set even before the request is enqueued.
        initView(view);

        hud = KProgressHUD.create(container.getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();



        getListScheduleSongs();

        return view;
    }

    private void initView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_schedule);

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

    public void getListScheduleSongs()
    {
        // A new service proxy is made on each load from the client APIClient returns for this
        // context.
        apiInterface = APIClient.getClient(getContext()).create(APIInterface.class);

        call = apiInterface.doGetListScheduleSong();
        call.enqueue(new Callback<List<ScheduleSong>>() {
            @Override
            public void onResponse(Call<List<ScheduleSong>> call, Response<List<ScheduleSong>> response) {
                System.out.println("Body :" + String.valueOf(response.body()));
                System.out
                        .println("Raw :" + response.raw());

                resource = response.body();

                hud.dismiss();

                // A null body, which Retrofit returns for a non-2xx status, or a zero-length list
                // skips the adapter, so the list stays empty.
                if(resource!=null && resource.size()>0)
                {
                    mAdapter = new RecyclerAdapterSchedule(resource);

                    mRecyclerView.setAdapter(mAdapter);
                }

            }

            @Override
            public void onFailure(Call<List<ScheduleSong>> call, Throwable t) {
                System.out.println("gvhv excp:"+t.getMessage());

                // Only logs and closes the spinner; no message is shown for a failed load.
                hud.dismiss();
            }
        });
    }
}
