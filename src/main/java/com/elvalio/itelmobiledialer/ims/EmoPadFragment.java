/*
 * Fragment that builds, in code and without a layout file, a four-column grid of emoticon symbols.
 * A tapped cell's position goes to the host activity, which must implement EmoticonListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the emoticons; a tap inserts one through the host's EmoticonListener.
 */
public class EmoPadFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Symbols are copied in EmoticonStore order, so a grid position is the emoticon's index in
        // that store; position 0 is the first stored emoticon.
        List<String> symbols = new ArrayList<String>();
        for (Emoticon emoticon : EmoticonStore.emoticons) {
            symbols.add(emoticon.symbol);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, symbols));
        grid.setOnItemClickListener(new EmoticonItemClickListener(this));
        return grid;
    }
}
