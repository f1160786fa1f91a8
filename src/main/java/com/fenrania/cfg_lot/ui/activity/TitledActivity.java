package com.fenrania.cfg_lot.ui.activity;

/**
 * 主界面基类，标题栏（title_switch 等）由子类自己处理
 */
public class TitledActivity extends MyBaseActivity {
}
