/** Stand-in for Tencent map's SupportMapFragment: an empty view holding one TencentMap. */
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private TencentMap map;

    public SupportMapFragment() {
    }

    public TencentMap getMap() {
        if (map == null) {
            map = new TencentMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A waiting loaded callback runs now, not after map loading as in the real SDK.
        getMap().setViewReady(true);
    }

    @Override
    public void onDestroyView() {
        getMap().setViewReady(false);
        super.onDestroyView();
    }
}
