/*
 * Form screen that creates a local piling zone. onCreate binds the fields and shows the current
 * spacing, and clicks open the spacing dialog, save, or close the screen. save checks that every
 * text field is filled and parses the numeric ones. It then fills a PilingZoneModel with a new id,
 * the site id and the form values, inserts it, and finishes with RESULT_OK.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.dialog.DialogZoneInterval;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.Tools;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.vo.PilingZoneTypeEnum;

/**
 * 新建本地桩区：名称、起止里程、桩型、桩径(mm)、设计桩数、最小/最大桩长，桩间距经 DialogZoneInterval 设置（可不设）。
 * 保存后返回 RESULT_OK，桩区管理重新加载桩区列表。
 */
public class NewProjectActivity extends MyBaseActivity implements View.OnClickListener {
    private EditText etName, etStartMile, etEndMile, etDiameter, etDesignNum, etMinLength, etMaxLength;
    private Spinner spPileType;
    private TextView tvSpacing;
    /**
     * Both start at 0 and change only when the spacing dialog is confirmed, so a zone saved
     * without opening the dialog stores 0 for both.
     */
    private float hSpacing, vSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project);
        etName = findViewById(R.id.et_name_newProject);
        etStartMile = findViewById(R.id.et_startMile_newProject);
        etEndMile = findViewById(R.id.et_endMile_newProject);
        spPileType = findViewById(R.id.sp_pileType_newProject);
        etDiameter = findViewById(R.id.et_diameter_newProject);
        etDesignNum = findViewById(R.id.et_designNum_newProject);
        etMinLength = findViewById(R.id.et_minLength_newProject);
        etMaxLength = findViewById(R.id.et_maxLength_newProject);
        tvSpacing = findViewById(R.id.tv_spacing_newProject);
        showSpacing();
        tvSpacing.setOnClickListener(this);
        findViewById(R.id.btn_save_newProject).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    private void showSpacing() {
        // Float concatenation gives text such as 2.5 for 2.5f and 0.0 for the initial 0.
        tvSpacing.setText(getString(R.string.zone_new_spacing_value, hSpacing + "", vSpacing + ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_spacing_newProject: {
                DialogZoneInterval dialog = new DialogZoneInterval();
                // The dialog starts from the spacing chosen so far.
                dialog.setData(hSpacing, vSpacing);
                dialog.setCallBack(new DialogZoneInterval.DialogZoneIntervalCallBack() {
                    @Override
                    public void cancel(DialogZoneInterval dialog) {
                        // Cancel keeps the previous spacing.
                        dialog.dismissDialog();
                    }

                    @Override
                    public void confirm(float h, float v, DialogZoneInterval dialog) {
                        hSpacing = h;
                        vSpacing = v;
                        showSpacing();
                        dialog.dismissDialog();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.btn_save_newProject:
                save();
                break;
            // title_back lands here and leaves without saving or setting a result.
            default:
                finish();
                break;
        }
    }

    private void save() {
        // Fields are checked in form order after trimming; the first empty one gets focus and the
        // save stops there.
        for (EditText et : new EditText[]{etName, etStartMile, etEndMile, etDiameter, etDesignNum, etMinLength, etMaxLength}) {
            if (CharUtils.isEmpty(et.getText().toString().trim())) {
                et.requestFocus();
                ToastUtil.showMsg(R.string.toast_empty);
                return;
            }
        }
        final PilingZoneModel zone = new PilingZoneModel();
        // Diameter and design count must be whole numbers: 12.5 fails Integer.parseInt and ends
        // the save with a toast, while the two lengths accept decimals.
        try {
            zone.setPileDiameter(Integer.parseInt(text(etDiameter)));
            zone.setDesignNum(Integer.parseInt(text(etDesignNum)));
            zone.setMinLength(Float.parseFloat(text(etMinLength)));
            zone.setMaxLength(Float.parseFloat(text(etMaxLength)));
        } catch (NumberFormatException e) {
            ToastUtil.showMsg(R.string.dialog_pile_detail_invalid);
            return;
        }
        // A fresh UUID on each save gives every new zone its own key.
        zone.setSiteIntervalId(Tools.generateUUID());
        zone.setSiteId(SysOperator.getSiteId());
        zone.setPilingZoneName(text(etName));
        zone.setStartMile(text(etStartMile));
        zone.setEndMile(text(etEndMile));
        // The pile type is stored as the spinner's position, so it follows the order of the
        // spinner's entries.
        zone.setPileType(spPileType.getSelectedItemPosition());
        zone.setHSpacing(hSpacing);
        zone.setVSpacing(vSpacing);
        zone.setType(PilingZoneTypeEnum.local.type);
        new PilingZoneDaoImpl().insert(new SqlParam.Builder(PilingZoneModel.class).build(), Strategy.REPLACE, new InsertCallback() {
            @Override
            public ContentValues insertReal(int position) {
                // Whatever position is asked for, this zone's values are returned.
                return zone.getContentValues();
            }
        });
        ToastUtil.showMsg(R.string.pile_zone_add_success);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Trimmed text, the same form the empty check used.
     */
    private static String text(EditText et) {
        return et.getText().toString().trim();
    }
}
