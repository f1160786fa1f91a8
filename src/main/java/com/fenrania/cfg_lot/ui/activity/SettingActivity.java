/*
 * Settings screen that lists six pages in a menu and puts the chosen one in a content container.
 * onCreate registers the screen with ActivityManager, builds the pages and labels the menu from
 * each getSummary. It then opens the page whose row the adapter last had selected, and menu clicks
 * also go through showPage.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.ActivityManager;
import com.fenrania.cfg_lot.ui.adapter.FragmentSettingItemAdapter;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.DeviceConversionFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.DeviceSettingFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.NewCoordSettingFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.NewSensorSettingFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.TerminalFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.WorkModeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置：左侧菜单（FragmentSettingItemAdapter，文字取各页 getSummary），右侧显示所选页。
 * 页序与菜单图标一致：设备、作业模式、坐标、传感器、超级终端、文件分享。
 * 选择文件等 startActivityForResult 的结果由 FragmentActivity 转给发起的（嵌套）Fragment。
 */
public class SettingActivity extends MyBaseActivity {

    /**
     * Positions in this list match the menu rows.
     */
    private final List<BaseSettingFragment> fragments = new ArrayList<>();
    private FragmentSettingItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registering lets ActivityManager.AppExit finish this screen.
        ActivityManager.getInstance().pushStack(this);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 各页构造时经 BaseApp.activity 读页名，它已由 BaseApp 设为本页
        fragments.add(new DeviceSettingFragment());
        fragments.add(new WorkModeFragment());
        fragments.add(new NewCoordSettingFragment());
        fragments.add(new NewSensorSettingFragment());
        fragments.add(new TerminalFragment());
        fragments.add(new DeviceConversionFragment());
        String[] strs = new String[fragments.size()];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = fragments.get(i).getSummary();
        }

        adapter = new FragmentSettingItemAdapter(this, strs);
        ListView lvSetting = findViewById(R.id.lv_setting);
        lvSetting.setAdapter(adapter);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });
        // 选中行是静态的，再次打开时回到上次的页
        showPage(FragmentSettingItemAdapter.getDefselect());
    }

    /**
     * Unlike the other menu screens, replace removes whatever the container holds, so a page left
     * behind loses its view and builds it again when chosen. Clicking the row already shown also
     * runs the transaction.
     */
    private void showPage(int position) {
        // The highlight is set before the page changes, and the same value becomes the start page
        // on the next visit.
        adapter.setDefselect(position);
        adapter.notifyDataSetChanged();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_setting_content, fragments.get(position))
                .commit();
    }
}
