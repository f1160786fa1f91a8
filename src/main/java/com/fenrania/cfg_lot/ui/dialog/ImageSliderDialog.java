/*
 * Shows a set of drawable resources one per page in a ViewPager, with an "n/total" counter and a
 * close button. The ids are put into the fragment arguments in the constructor and read back in
 * onCreateView. Because of that they outlast the fragment being recreated through the empty
 * constructor. Pages are plain ImageViews that an inline PagerAdapter creates and removes as the
 * user swipes.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片说明：按给定顺序左右滑动查看（标定步骤图等）
 */
public class ImageSliderDialog extends DialogFragment {

    /**
     * Key of the drawable id list inside the fragment arguments.
     */
    private static final String IMAGES = "images";

    public ImageSliderDialog() {
    }

    public ImageSliderDialog(Context context, List<Integer> drawableIds) {
        // 放在 arguments 里，重建时不丢
        Bundle args = new Bundle();
        // drawableIds must not be null; its ids are copied into a new ArrayList, the type
        // putIntegerArrayList accepts.
        args.putIntegerArrayList(IMAGES, new ArrayList<>(drawableIds));
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_slider, container, false);
        // With no arguments the list is empty, so the pager has no pages and the counter is blank.
        final List<Integer> images = getArguments() == null ? new ArrayList<Integer>() : getArguments().getIntegerArrayList(IMAGES);
        final TextView tvIndex = view.findViewById(R.id.tv_image_slider_index);
        ViewPager pager = view.findViewById(R.id.vp_image_slider);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
                // Each page's key object is the page view itself, so identity comparison is
                // enough.
                return v == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup parent, int position) {
                // A new ImageView per page; FIT_CENTER scales the whole image to fit while keeping
                // its aspect ratio.
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(images.get(position));
                // The adapter must add the page to the pager itself, just as destroyItem must
                // remove it, or pages would not appear or would pile up.
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object o) {
                parent.removeView((View) o);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the first of 3 pages shows "1/3".
                tvIndex.setText((position + 1) + "/" + images.size());
            }
        });
        // Sets the first label here because onPageSelected does not fire for the page shown on
        // open.
        tvIndex.setText(images.isEmpty() ? "" : "1/" + images.size());
        view.findViewById(R.id.btn_image_slider_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the dialog to 90% of the screen in both directions.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.9));
        }
    }
}
