/*
 * Inflates the multimedia share layout and fills its grid with a MultimediaShareAdapter that
 * receives this fragment and the activity as its context. The options shown are the adapter's four
 * icons, and the activity, cast to AttachmentListener in onAttach, is kept in listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Grid of share options. The host activity must implement AttachmentListener, which is
 * checked on attach.
 */
public final class MultimediaShareFragment extends Fragment {

    /**
     * Set from the host activity in onAttach and never reset in this class.
     */
    AttachmentListener listener;

    public MultimediaShareFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);
        GridView grid = view.findViewById(R.id.multimedia_share_grid_view);
        // getActivity is non-null here since views are created after the fragment is attached.
        grid.setAdapter(new MultimediaShareAdapter(this, getActivity()));
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AttachmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement AttachmentListener");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

}
