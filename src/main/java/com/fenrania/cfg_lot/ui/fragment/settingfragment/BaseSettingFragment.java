package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.support.v4.app.Fragment;

/**
 * 设置页基类，_strSummary 为菜单或标签上显示的页名
 */
public class BaseSettingFragment extends Fragment {

    protected String _strSummary;

    public String getSummary() {
        return _strSummary;
    }
}
