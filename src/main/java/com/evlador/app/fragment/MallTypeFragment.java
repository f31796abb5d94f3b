package com.evlador.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.d.a.i;

import com.evlador.app.R;

public class MallTypeFragment extends Fragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mall_type,container,false);
        i immersionBar = i.n(this);
        immersionBar.k(R.color.white);
        immersionBar.d(true);
        immersionBar.f();

        return rootView;
    }
}
