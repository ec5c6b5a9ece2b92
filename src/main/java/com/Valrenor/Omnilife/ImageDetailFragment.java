/*
 * Fragment for one page of a pager, showing a single image. newInstance stores the tile object as
 * JSON text in the arguments. onCreateView parses that text back and loads the tile's thumburl
 * into an ImageView built in code.
 */
package com.Valrenor.Omnilife;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dalteza.JSONObject;

import utilities.Utilities;

/**
 * One page of ActivMediaLibrary's featured pager: the tile's thumburl image. The tile travels in
 * the arguments as the JSON string "item".
 */
public class ImageDetailFragment extends Fragment {
    public static ImageDetailFragment newInstance(JSONObject item) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // The object is stored as text because a Bundle cannot hold a JSONObject. Arguments are
        // kept when the system re-creates the fragment, so the page can rebuild itself.
        args.putString("item", item.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, with no layout resource and no use of container. CENTER_CROP
        // fills the page and trims the image's overflowing edges.
        ImageView img = new ImageView(getActivity());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Utilities.LoadImage(getActivity(), img, Utilities.GetJson(getArguments().getString("item")).getString("thumburl"));
        return img;
    }
}
