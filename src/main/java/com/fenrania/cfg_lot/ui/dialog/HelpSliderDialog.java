/*
 * Opens the image slider with two fixed help images, shown in the order guide 1 then guide 2. The
 * no-argument constructor leaves the arguments unset, so that instance shows no pages.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.content.Context;

import com.fenrania.cfg_lot.R;

import java.util.Arrays;

/**
 * 主界面帮助图片墙
 */
public class HelpSliderDialog extends ImageSliderDialog {

    public HelpSliderDialog() {
    }

    public HelpSliderDialog(Context context) {
        super(context, Arrays.asList(R.drawable.ic_help_guide_1, R.drawable.ic_help_guide_2));
    }
}
