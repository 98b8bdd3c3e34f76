/*
 * Reuses RTFindStoreFragment's store loading with its own layout. onCreateView binds the parent's
 * storeList and noData fields to this layout and then calls the inherited getStoreList(); the two
 * overrides give the parent this screen's name and a null location.
 */
package com.welvalia.redtag.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvalia.redtag.R;

/**
 * The country's stores as RTFindStoreFragment lists them, but in the server's order and without
 * distances. A row opens the store in a maps app (RTFindStoreListAdapter).
 */
public class RTStoreViewFragment extends RTFindStoreFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both views must be bound before getStoreList() runs, because it is called straight away
        // in this method.
        fragmentView = inflater.inflate(R.layout.fragment_store_view, container, false);
        storeList = (ListView) fragmentView.findViewById(R.id.store_view_list);
        noData = fragmentView.findViewById(R.id.store_view_no_data);
        getStoreList();
        return fragmentView;
    }

    @Override
    String screenName() {
        return "Store View";
    }

    @Override
    Location knownLocation() {
        return null;
    }
}
