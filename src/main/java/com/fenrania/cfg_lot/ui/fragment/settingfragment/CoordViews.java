/*
 * Helpers shared by the coordinate-system pages: read and show move arrays of doubles between a
 * page's EditText boxes by id, with index i matching ids[i], and fix returns the board's latest
 * position.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.view.View;
import android.widget.EditText;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardServer;

import java.math.BigDecimal;

/**
 * 坐标系设置页共用：按 id 读写数值输入框，取板卡最新定位
 */
final class CoordViews {

    private CoordViews() {
    }

    /**
     * 空或不是数字时抛 NumberFormatException
     */
    static double[] read(View page, int... ids) {
        double[] values = new double[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id must name an EditText, or the cast throws; parsing stops at the first bad
            // box, so no partly filled array is ever returned.
            values[i] = Double.parseDouble(((EditText) page.findViewById(ids[i])).getText().toString().trim());
        }
        return values;
    }

    static void show(View page, double[] values, int... ids) {
        // values needs at least ids.length entries; stripTrailingZeros with toPlainString shows
        // 1.0 as "1" and 6378137.0 as "6378137" instead of scientific notation.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) page.findViewById(ids[i])).setText(BigDecimal.valueOf(values[i]).stripTrailingZeros().toPlainString());
        }
    }

    /**
     * 板卡最新定位，板卡服务未开或还没有 GGA 时为 null
     */
    static BoardFix fix() {
        SsmNode ssm = CanBus.Instance().getSsm();
        // A missing sensor node and a missing board server both lead to null rather than an
        // exception.
        BoardServer server = ssm == null ? null : (BoardServer) ssm.get("SSM_BOARD");
        return server == null ? null : server.getFix();
    }
}
