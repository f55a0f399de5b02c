package com.selvolix.VJcms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.mycmsproject.R;
import com.selvolix.VJcms.ui.Mine.Activitylogin;

/**
 * The Mine tab for a guest: leads to the login screen. A successful login posts the user JSON,
 * on which MainActivity swaps this tab for UserFragment.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_guest_fragment, container, false);
        view.findViewById(R.id.mine_login_bt).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), Activitylogin.class));
    }
}
