/*
 * Calibration screen that pairs a left-hand menu with one content container. onCreate builds the
 * seven pages once, takes each menu label from the page's getSummary, and shows page 0. Menu
 * clicks call showPage, which highlights the row, hides the page on screen and shows or first adds
 * the chosen one. The page instances live as long as the activity, so their state survives
 * switching.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.adapter.FragmentCalibrationItemAdapter;
import com.fenrania.cfg_lot.ui.fragment.CarParameterFragment;
import com.fenrania.cfg_lot.ui.fragment.DragPumpFragment;
import com.fenrania.cfg_lot.ui.fragment.DrillSpeedFragment;
import com.fenrania.cfg_lot.ui.fragment.ElectricFragment;
import com.fenrania.cfg_lot.ui.fragment.EncoderCalibrationFragment;
import com.fenrania.cfg_lot.ui.fragment.HallFragment;
import com.fenrania.cfg_lot.ui.fragment.InclinationFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

/**
 * 标定：左侧菜单（FragmentCalibrationItemAdapter，图标按位置取），右侧同一容器里显示、隐藏各标定页。
 * 页面顺序与图标一致：倾角、电流、编码器、拖泵、车辆参数、钻速、霍尔；"模型"图标没有页面，菜单只有 7 项。
 */
public class CalibrationActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * An index in this array equals the menu position and the adapter's icon position.
     */
    private BaseSettingFragment[] pages;
    private FragmentCalibrationItemAdapter adapter;
    /**
     * -1 means nothing is shown yet, so the first showPage has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        // 页面构造时经 BaseApp.activity 读取页名
        pages = new BaseSettingFragment[]{
                new InclinationFragment(),
                new ElectricFragment(),
                new EncoderCalibrationFragment(),
                new DragPumpFragment(),
                new CarParameterFragment(),
                new DrillSpeedFragment(),
                new HallFragment()
        };
        String[] labels = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            labels[i] = pages[i].getSummary();
        }
        ListView lvMenu = (ListView) findViewById(R.id.lv_calibration);
        adapter = new FragmentCalibrationItemAdapter(this, labels);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);
        showPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPage(position);
    }

    /**
     * 隐藏当前页，显示第 position 页；页面第一次显示时才加入容器
     */
    private void showPage(int position) {
        // 选中位置是适配器的静态值，每次进入都从第 0 项开始
        adapter.setDefselect(position);
        adapter.notifyDataSetChanged();
        // Clicking the row already shown only refreshes the highlight.
        if (position == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(pages[current]);
        }
        if (pages[position].isAdded()) {
            ft.show(pages[position]);
        } else {
            ft.add(R.id.fl_calibration, pages[position]);
        }
        // commitNow applies the transaction before returning, so isAdded is already true on the
        // next click and a page is not added a second time.
        ft.commitNow();
        current = position;
    }
}
