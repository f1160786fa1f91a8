/*
 * Right-edge filter panel: tapping either date label opens a date picker, whose choice is stored
 * as a millisecond string and shown as yyyy-MM-dd on the label. Confirm dismisses the panel and
 * hands the two time strings, the trimmed name and a status id to the listener. Any other button
 * only dismisses. Chosen dates live only in this instance's fields.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

import java.util.Calendar;

/**
 * 右侧滑出的成果筛选：开始、结束日期，桩号，状态（已成桩 queryId 0，全部 1）。
 * 时间以毫秒时间戳字符串交回（开始日 0 点起，结束日 24 点前），与 SinksTime/SinkeTime 整数列比较；未选为 ""。
 */
public class RightSlideDialogQueryFragment extends DialogFragment implements View.OnClickListener {
    private OnQueryListener listener;
    private TextView tvStart, tvEnd;
    private EditText etName;
    private RadioGroup rgStatus;
    /**
     * "" means no date chosen; only pickDate sets these.
     */
    private String startTime = "", endTime = "";

    public RightSlideDialogQueryFragment() {
    }

    /**
     * The listener can be given only here; with the empty constructor confirm just closes the
     * panel.
     */
    public RightSlideDialogQueryFragment(OnQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_right_slide_query, container, false);
        tvStart = view.findViewById(R.id.tv_start_query);
        tvEnd = view.findViewById(R.id.tv_end_query);
        etName = view.findViewById(R.id.et_name_query);
        rgStatus = view.findViewById(R.id.rg_status_query);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        view.findViewById(R.id.btn_confirm_query).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_query).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // 400 dp wide at full height, pinned to the end edge, with the slide animation style.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.END);
            window.setWindowAnimations(R.style.RightSlideDialogAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_query:
            case R.id.tv_end_query:
                // Both labels share one picker, and the flag decides which field gets the chosen
                // date.
                pickDate(v.getId() == R.id.tv_start_query);
                break;
            case R.id.btn_confirm_query:
                dismiss();
                if (listener != null) {
                    // Status is 0 only when the piled button is checked; any other choice,
                    // including none checked, gives 1.
                    listener.onQueryParameter(startTime, endTime, etName.getText().toString().trim(),
                            rgStatus.getCheckedRadioButtonId() == R.id.rb_piled_query ? 0 : 1);
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    private void pickDate(final boolean start) {
        // The picker always opens on today's date, not on a date chosen before.
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                // clear drops the current time of day, so the value is local midnight of the
                // chosen day rather than that day at the current time.
                c.clear();
                c.set(year, month, day);
                // The picker's month starts at 0, so 1 is added for display, e.g. month 0 shows as
                // "01".
                String date = String.format("%04d-%02d-%02d", year, month + 1, day);
                if (start) {
                    startTime = String.valueOf(c.getTimeInMillis());
                    tvStart.setText(date);
                } else {
                    // Moving to the next midnight and subtracting 1 ms gives the last millisecond
                    // of the chosen day, so an inclusive compare covers the whole day. add also
                    // handles month and year rollover.
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    endTime = String.valueOf(c.getTimeInMillis() - 1);
                    tvEnd.setText(date);
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Receives the start and end millisecond strings ("" when not chosen), the trimmed pile name
     * and the status id from the confirm button.
     */
    public interface OnQueryListener {
        void onQueryParameter(String startTime, String endTime, String name, int queryId);
    }
}
