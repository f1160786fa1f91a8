/*
 * Hosts five sensor-setting pages in a ViewPager under a custom tab strip, where tab i shows page
 * i. Tapping a tab moves the pager, and changing the page selects the matching tab, so both stay
 * in step. The pages are new fragments created each time the view is built.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class NewSensorSettingFragment extends BaseSettingFragment {

    private static final String TAG = "NewSensorSettingFragment";
    /**
     * Set in onAttach. The cast needs the host context to be an Activity.
     */
    private Activity mActivity;


    private CustomTabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    public void onAttach(Context context) {
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public NewSensorSettingFragment() {
        // Reads the title from BaseApp.activity, which must already be set when this fragment is
        // constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.newsensor_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain customTabLayout and sensor_item_vp, because initView
        // looks both up and uses them at once.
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
        viewPager =  view.findViewById(R.id.sensor_item_vp);

        List<Fragment> fragments = new ArrayList<>();
        // Titles and fragments are matched by index, so both lists must keep the same order and
        // length. For example, title 2, the encoder setting, opens EncoderDeviceFragment.
        List<String> element = new ArrayList<>();
        element.add(getString(R.string.angle_sensor_setting));
        element.add(getString(R.string.electric_sensor_setting));
        element.add(getString(R.string.encoder_sensor_setting));
        element.add(getString(R.string.dragpump_sensor_setting));
        element.add(getString(R.string.hall_sensor_setting));
        tabLayout.setTabs(element);

        fragments.add(new AngleDeviceFragment());
        fragments.add(new ElectricDeviceFragment());
        fragments.add(new EncoderDeviceFragment());
        fragments.add(new DragPumpDeviceFragment());
        fragments.add(new HallDeviceFragment());

        // The child fragment manager makes the five pages nested children of this fragment, tied
        // to its lifecycle.
        ViewPagerFragment viewPagerFragment = new ViewPagerFragment(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerFragment);

        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // When the page changes, the pager fires onPageSelected, which selects this same
                // tab again.
                viewPager.setCurrentItem(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step when the user swipes, since swipes do not pass through
                // the tab listener.
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


}
