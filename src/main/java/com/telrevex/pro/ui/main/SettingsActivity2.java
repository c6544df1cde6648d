/*
 * Fills the whole activity content area with SettingsFragment, placed by FragmentSwitcher into
 * android.R.id.content, and does nothing else.
 */
package com.telrevex.pro.ui.main;

import android.os.Bundle;

import com.telrevex.pro.ui.mine.SettingsFragment;

import core.app.ui.base.BaseActivity;
import support.util.FragmentSwitcher;

/**
 * 设置（手机）：整屏显示 SettingsFragment（隐私声明、功能设置、意见反馈、清除缓存、退出登录）；
 * 平板在 MineFragmentPad 右侧显示同一个 Fragment。
 */
public class SettingsActivity2 extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        FragmentSwitcher.show(this, null, SettingsFragment.class, android.R.id.content);
    }
}
