/*
 * Project management screen with a four-item menu and one content container. onCreate builds a
 * page for each position through newPage, labels the menu from each page's getSummary and shows
 * page 0. showPage hides the current page and shows or adds the chosen one. onLogin swaps the
 * already added pages after the first for fresh ones, and openDrawer shows a pile's details in a
 * dialog.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tj.cn.baseframework.po.PilePointModel;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.adapter.FragmentProjectManagerItemAdapter;
import com.fenrania.cfg_lot.ui.dialog.DialogPileDetail;
import com.fenrania.cfg_lot.ui.fragment.ConfigFragment;
import com.fenrania.cfg_lot.ui.fragment.LoginFragment;
import com.fenrania.cfg_lot.ui.fragment.PileManagerFragment;
import com.fenrania.cfg_lot.ui.fragment.ProjectInfoFragment;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

/**
 * 项目管理：左侧菜单（登录、项目信息、桩点信息、参数配置），右侧一个容器。
 * 页面首次选中时加入容器，之后只 show/hide，桩点页据 onHiddenChanged 在桩区改变后重新加载。
 * 文件选择的结果由 FragmentActivity.onActivityResult 转给发起的页面。
 */
public class ProjectManagerActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    private BaseSettingFragment[] pages;
    private FragmentProjectManagerItemAdapter menuAdapter;
    /**
     * -1 until the first showPage, which then has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_manager);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 菜单顺序与 FragmentProjectManagerItemAdapter 的图标顺序一致
        pages = new BaseSettingFragment[4];
        // Positions 0 to 3 map to login, project info, pile points and config.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = newPage(i);
        }
        String[] labels = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            labels[i] = pages[i].getSummary();
        }
        menuAdapter = new FragmentProjectManagerItemAdapter(this, labels);
        ListView menu = findViewById(R.id.lv_project_manager);
        menu.setAdapter(menuAdapter);
        menu.setOnItemClickListener(this);
        showPage(0);
    }

    /**
     * Any position above 2 yields a ConfigFragment.
     */
    private static BaseSettingFragment newPage(int position) {
        switch (position) {
            case 0:
                return new LoginFragment();
            case 1:
                return new ProjectInfoFragment();
            case 2:
                return new PileManagerFragment();
            default:
                return new ConfigFragment();
        }
    }

    /**
     * 登录成功后调用：其他页在创建视图时读取登录信息，已打开过的按新会话重建
     */
    public void onLogin() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Starts at 1 so the login page itself is kept.
        for (int i = 1; i < pages.length; i++) {
            if (pages[i].isAdded()) {
                // Only pages already in the container are swapped; pages never shown are still
                // fresh instances. The array now holds the new page, so the next showPage at that
                // position adds it.
                ft.remove(pages[i]);
                pages[i] = newPage(i);
            }
        }
        // commit is asynchronous, so the removals take effect after this method returns.
        ft.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPage(position);
    }

    private void showPage(int position) {
        // Choosing the page already shown changes nothing, not even the highlight.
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
            ft.add(R.id.fl_project_manager, pages[position]);
        }
        ft.commit();
        current = position;
        menuAdapter.setDefselect(position);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 桩点列表点击：右侧滑出该桩的详情（只读）
     */
    public void openDrawer(PilePointModel pilePointModel) {
        // 没有列表序号可回传，position 用 -1
        DialogPileDetail dialog = new DialogPileDetail(pilePointModel, -1);
        dialog.setCallBack(new DialogPileDetail.DialogImportCallBack() {
            @Override
            public void confirm(PilePointModel pilePointModel, int position, DialogPileDetail dialog) {
                // Confirm also only closes the dialog, since nothing is edited here.
                dialog.dismissDialog();
            }

            @Override
            public void cancel(DialogPileDetail dialog) {
                dialog.dismissDialog();
            }
        });
        dialog.show();
    }
}
