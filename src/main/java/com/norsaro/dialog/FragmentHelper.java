package com.norsaro.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanlelio.ticket.R;

/**
 * Shows a fragment in MyFragmentActivity's container (R.id.layout_frag).
 */
public class FragmentHelper {

    /**
     * Replaces what the container shows with a new instance of clss carrying args, under tag
     * (null for none); with addToBackStack, back returns to the previous fragment.
     */
    public static void showFragment(FragmentManager manager, Class<? extends Fragment> clss, String tag, Bundle args,
                                    boolean addToBackStack) {
        Fragment fragment;
        try {
            fragment = clss.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + clss.getName(), e);
        }
        fragment.setArguments(args);
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.layout_frag, fragment, tag);
        if (addToBackStack) ft.addToBackStack(tag);
        ft.commit();
    }
}
