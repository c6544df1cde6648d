/*
 * Hosts a ToolFragment in the layout container, passing jump_type 1 in its arguments, and shows a
 * back button; start opens it from any Context.
 */
package com.telrevex.pro.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.app.ui.base.BaseActivity;
import com.telrevex.pro.R;

public class ApproveActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ToolFragment();
        Bundle data = new Bundle();
        data.putInt("jump_type", 1);
        fragment.setArguments(data);
        // replace swaps out whatever fragment is already in layout_container, so only this
        // ToolFragment stays there.
        ft.replace(R.id.layout_container, fragment);
        ft.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_approve;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ApproveActivity.class);
        context.startActivity(starter);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }
}
