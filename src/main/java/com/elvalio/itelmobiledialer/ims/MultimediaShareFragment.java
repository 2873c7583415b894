/*
 * Shows the multimedia sharing options in a grid backed by MultimediaShareAdapter and keeps its
 * host activity, cast to OnOptionClickedListener, in the listener field.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.future_technologies.future.R;

public final class MultimediaShareFragment extends Fragment {
    OnOptionClickedListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);

        GridView grid = (GridView) view.findViewById(R.id.multimedia_share_grid_view);
        grid.setAdapter(new MultimediaShareAdapter(this, getActivity()));
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that does not implement OnOptionClickedListener fails at once
        // with a ClassCastException whose message names the activity.
        try {
            listener = (OnOptionClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnOptionClickedListener");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
