/*
 * Base for the settings pages: each subclass sets _strSummary as its title, and parseNumber gives
 * all pages one way to read an integer box.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.support.v4.app.Fragment;

import com.fenrania.cfg_lot.R;
import com.tj.cn.commonutils.utils.ToastUtil;

/**
 * 设置页基类，_strSummary 为菜单或标签上显示的页名
 */
public class BaseSettingFragment extends Fragment {

    protected String _strSummary;

    public String getSummary() {
        return _strSummary;
    }

    /**
     * 输入框里的整数；不是 int 范围内的整数时提示并返回 null
     */
    protected static Integer parseNumber(String text) {
        // For example, "42" gives 42, while "4.2", "" or "3000000000" show the invalid-number
        // toast and give null, so callers must check for null.
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            ToastUtil.showMsg(R.string.setting_number_invalid);
            return null;
        }
    }
}
