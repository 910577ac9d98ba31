/*
 * Static sixth tour page that inflates tour_page6 without attaching it to the container, leaving
 * attachment to the fragment framework; it has no state and takes no arguments.
 */
package com.dalrador.passportphoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrador.passportphoto.R;

public class TourPage6Fragment extends Fragment {

    public TourPage6Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tour_page6, container, false);
    }

}
