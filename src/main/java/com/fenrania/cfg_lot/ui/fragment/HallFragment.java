/*
 * Shows live speed and rotation direction from the hall sensor server and saves the block count
 * per turn together with the direction setting. onCreateView inflates the layout, fills the block
 * field and spinner from ConfigUtil and binds a HallObserver under the constant TAG. Readings
 * travel as messages to handler, which writes the speed, turns the direction code into text
 * according to the spinner and blinks the status dot. Save parses the block count, stores it with
 * the spinner index and calls the server's hallThreshold; onDestroy unbinds under the same tag.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallObserver;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallServer;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

import org.angmarch.views.NiceSpinner;

public class HallFragment extends BaseSettingFragment {
    private static final String TAG = "HallFragment";
    private static final int HALL = 0;
    private View redPoint;
    private NiceSpinner nsHallCw;
    private EditText etSpeed;
    private EditText etDirection;
    private EditText etBlock;
    private Button btnSave;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so sensor callbacks reach
     * the views only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HALL:
                    int speed = msg.arg1;
                    int direction = msg.arg2;
                    etSpeed.setText(String.valueOf(speed));
                    // Code 0 always shows stop. With spinner index 0, code 1 shows forward and any
                    // other code shows reverse; any other index swaps the two, so code 2 with
                    // index 1 shows forward.
                    if (nsHallCw.getSelectedIndex() == 0) {
                        String dir;
                        if (direction == 0) {
                            dir = getString(R.string.hall_stop);
                        } else if (direction == 1) {
                            dir = getString(R.string.hall_forward);
                        } else {
                            dir = getString(R.string.hall_reverse);
                        }
                        etDirection.setText(dir);
                    } else {
                        String dir;
                        if (direction == 0) {
                            dir = getString(R.string.hall_stop);
                        } else if (direction == 1) {
                            dir = getString(R.string.hall_reverse);
                        } else {
                            dir = getString(R.string.hall_forward);
                        }
                        etDirection.setText(dir);
                    }
                    // Each reading turns the dot green, and it goes back to grey after 50 ms.
                    redPoint.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                    redPoint.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redPoint.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                        }
                    }, 50);
                    break;
            }
        }
    };

    /**
     * Needs BaseApp.activity to be set before construction, or this throws a NullPointerException.
     */
    public HallFragment() {
        this._strSummary = BaseApp.activity.getResources().getString(R.string.hall_calibration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hall, container, false);
        initView(view);
        initData();
        // Binds once per view creation; the unbind happens in onDestroy.
        bindHallComponent(true);
        return view;
    }

    private void initData() {
        // The spinner index is set straight from the stored cw, the same value Save takes from
        // getSelectedIndex, so the choice survives reopening.
        int block = ConfigUtil.getInstance().getHallBlock();
        etBlock.setText(String.valueOf(block));
        int cw = ConfigUtil.getInstance().getHallCw();
        nsHallCw.setSelectedIndex(cw);
    }

    private void bindHallComponent(boolean isBind) {
        HallServer hallServer = (HallServer) CanBus.Instance().getSsm().get("SSM_HALL");
        if (hallServer != null) {
            if (isBind) {
                // The tag is the constant TAG, not an instance value, so bind and unbind always
                // address the same entry whichever instance calls them.
                hallServer.bindSubject(TAG, new HallObserver() {
                    @Override
                    public void hallValue(int speed, int direction) {
                        // Speed and direction ride in the int fields arg1 and arg2, so no extra
                        // object is needed.
                        Message message = Message.obtain();
                        message.what = HALL;
                        message.arg1 = speed;
                        message.arg2 = direction;
                        handler.sendMessage(message);
                    }
                });

            } else {
                hallServer.unBindSubject(TAG);
            }
        }
    }

    private void initView(View view) {
        redPoint = view.findViewById(R.id.red_point);
        nsHallCw = (NiceSpinner) view.findViewById(R.id.ns_cw_hall);
        etSpeed = (EditText) view.findViewById(R.id.et_speed_hall);
        etDirection = (EditText) view.findViewById(R.id.et_direction_hall);
        etBlock = (EditText) view.findViewById(R.id.et_block_hall);
        btnSave = (Button) view.findViewById(R.id.btn_save_hallFragment);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected here, and so is text that is not an int.
                if (TextUtils.isEmpty(etBlock.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.hall_block_empty));
                    return;
                }
                int cw = nsHallCw.getSelectedIndex(); // 正转还是反转方向判断
                int block; // 一圈的霍尔块数
                try {
                    block = Integer.parseInt(etBlock.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showMsg(getString(R.string.dialog_pile_detail_invalid));
                    return;
                }
                // Both values are stored before hallThreshold is called; this save has no
                // cooldown.
                ConfigUtil.getInstance().setHallBlock(block);
                ConfigUtil.getInstance().setHallCw(cw);
                HallServer hallServer = (HallServer) CanBus.Instance().getSsm().get("SSM_HALL");
                if (hallServer != null) {
                    hallServer.hallThreshold();
                }
                ToastUtil.showMsg(getString(R.string.hall_calibration_success));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unbinds before the superclass teardown, using the same constant tag as the bind.
        bindHallComponent(false);
        super.onDestroy();
    }
}
