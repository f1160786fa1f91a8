/*
 * Hosts seven coordinate-setting pages in a ViewPager under a custom tab strip, where tab i shows
 * page i. Tapping a tab moves the pager, and changing the page selects the matching tab, so the
 * strip and the pager stay in step. Each page is a fresh fragment created when the view is built.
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

public class NewCoordSettingFragment extends BaseSettingFragment {

    private static final String TAG = "NewCoordSettingFragment";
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

    public NewCoordSettingFragment() {
        // Reads the title from BaseApp.activity, which must already be set when this fragment is
        // constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.newcoord_setting);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_new_coord_setting, container, false);

        initView(mView);
        return mView;
    }

    private void initView(View view) {
        // The layout must contain both customTabLayout and coordinate_item_vp, or these lookups
        // return null and the setup calls below fail.
        tabLayout = view.findViewById(R.id.customTabLayout);
        tabLayout.setIndicatorWidth(50);
        tabLayout.setIndicatorHeight(2);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.tab_item_color));
        tabLayout.setSelectedTextColor(getResources().getColor(R.color.tab_item_color));
        tabLayout.setNormalTextColor(getResources().getColor(R.color.black));
        tabLayout.setSelectedTextSize(14);
        tabLayout.setNormalTextSize(14);
        viewPager = (ViewPager) view.findViewById(R.id.coordinate_item_vp);

        List<Fragment> fragments = new ArrayList<>();
        // Titles and fragments are matched by index, so both lists must keep the same order and
        // length. For example, title 3, the plane setting, opens PlaneFragment.
        List<String> element = new ArrayList<>();
        element.add(getString(R.string.coord_ellipse_setting));
        element.add(getString(R.string.coord_projection_setting));
        element.add(getString(R.string.coord_ellipseTrans_setting));
        element.add(getString(R.string.coord_plane_setting));
        element.add(getString(R.string.coord_elevation_setting));
        element.add(getString(R.string.coord_paramCalculate_setting));
        element.add(getString(R.string.coord_correction_setting));
        tabLayout.setTabs(element);

        fragments.add(new EllipseFragment());
        fragments.add(new ProjectionFragment());
        fragments.add(new EllipseTransFragment());
        fragments.add(new PlaneFragment());
        fragments.add(new ElevationFragment());
        fragments.add(new ParamCalculateFragment());
        fragments.add(new PointCorrectionFragment());

        // The child fragment manager makes the pages nested children of this fragment, tied to its
        // lifecycle rather than the activity's.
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
                // Covers swipes, which do not go through the tab listener.
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


}
