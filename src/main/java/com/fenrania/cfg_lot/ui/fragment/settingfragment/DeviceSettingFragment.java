/*
 * Hosts the device-setting pages as a tab bar over a ViewPager. The seven tab titles and the seven
 * child fragments are built in the same order, so tab i and page i belong together. Two listeners
 * keep the two in step in both directions: tapping a tab moves the pager, and swiping the pager
 * selects the tab. The pages live in this fragment's child fragment manager.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.ViewPagerFragment;
import com.fenrania.cfg_lot.ui.view.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingFragment extends BaseSettingFragment{
    private static final String TAG = "DeviceSettingFragment";

    private CustomTabLayout tabLayout;
    private ViewPager viewPager;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach, as in the sibling setting fragments.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public DeviceSettingFragment() {
        // Needs BaseApp.activity to be set before this fragment is created.
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.device_etting);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_service_setting, container, false);
        initView(mView);

        return mView;
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.customTabLayout);
        tabLayout.setIndicatorWidth(50);
        tabLayout.setIndicatorHeight(2);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.tab_item_color));
        tabLayout.setSelectedTextColor(getResources().getColor(R.color.tab_item_color));
        tabLayout.setNormalTextColor(getResources().getColor(R.color.black));
        tabLayout.setSelectedTextSize(14);
        tabLayout.setNormalTextSize(14);

        viewPager = view.findViewById(R.id.sensor_item_vp);
        List<Fragment> fragments = new ArrayList<>();
        List<String> element = new ArrayList<>();
        // Title order must match the fragment order below, because both are addressed by the same
        // position.
        element.add(getString(R.string.board_device_setting));
        element.add(getString(R.string.diff_device_setting));
        element.add(getString(R.string.radio_device_setting));
        element.add(getString(R.string.can_device_setting));
        element.add(getString(R.string.upload_device_setting));
        element.add(getString(R.string.iot_device_setting));
        element.add(getString(R.string.sdk_trans_device_setting));
        tabLayout.setTabs(element);

        // New instances are made each time the view is built, and each one reads its own summary
        // in its constructor.
        fragments.add(new BoardDeviceFragment());
        fragments.add(new DiffDeviceFragment());
        fragments.add(new RadioDeviceFragment());
        fragments.add(new CanDeviceFragment());
        fragments.add(new UploadDeviceFragment());
        fragments.add(new IotDeviceFragment());
        fragments.add(new SdkCorsDeviceFragment());

        // getChildFragmentManager keeps the pages nested under this fragment rather than the
        // hosting activity.
        ViewPagerFragment viewPagerFragment = new ViewPagerFragment(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerFragment);
        // Tab taps drive the pager; the page listener below sends the pager's position back to the
        // tab bar.
        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Called for programmatic moves as well as swipes, so a tab tap also calls
                // selectTab for the tab that was just tapped.
                tabLayout.selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
