/*
 * Shows the pile list dialog with one finished and one unfinished pile and records every callback
 * as a string. Clicking the finished row reports pileChecked and clicking the unfinished one
 * reports pileSelected, and both pass the dialog's own Dialog. Row and name searches go through
 * the callback's query methods and replace the list contents, so later clicks index into the
 * returned list.
 */
package com.fenrania.cfg_lot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.activity.TitledActivity;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogPileListTest {

    /**
     * Builds a pile whose UUID and name are both the given name, with a row number and a finish
     * mode taken from PileFinishStateEnum.
     */
    private static PilePointModel pile(String name, int row, int finish) {
        PilePointModel p = new PilePointModel();
        p.setUUID(name);
        p.setPileName(name);
        p.setRow(row);
        p.setIsFinish(finish);
        return p;
    }

    @Test
    public void pickAndSearch() {
        Robolectric.setupActivity(TitledActivity.class);
        PilePointModel done = pile("A1", 1, PileFinishStateEnum.FINISH.getMode());
        PilePointModel todo = pile("B2", 2, PileFinishStateEnum.UNFINISH.getMode());
        final List<String> calls = new ArrayList<>();
        final List<Dialog> dialogs = new ArrayList<>();
        DialogPileList dialog = new DialogPileList();
        dialog.setData(Arrays.asList(done, todo));
        dialog.setPosition(null);
        dialog.setCallBack(new DialogPileList.PileListCFGCallBack() {
            @Override
            public void pileChecked(int position, PilePointModel entity, Dialog d) {
                calls.add("checked " + position + " " + entity.getPileName());
                dialogs.add(d);
            }

            @Override
            public void pileSelected(int position, PilePointModel entity, Dialog d) {
                calls.add("selected " + position + " " + entity.getPileName());
                dialogs.add(d);
            }

            // query(row, col) always returns the unfinished B2 and query(name) always returns the
            // finished A1, so each search leaves one known row.
            @Override
            public List<PilePointModel> query(int row, int col) {
                calls.add("query " + row + " " + col);
                return Collections.singletonList(todo);
            }

            @Override
            public List<PilePointModel> query(String name) {
                calls.add("query " + name);
                return Collections.singletonList(done);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        ListView list = view.findViewById(R.id.lv_pilelist);
        assertEquals(2, list.getAdapter().getCount());
        // 已完成桩的灰底行复用给未完成的桩时去掉灰底
        View finished = list.getAdapter().getView(0, null, list);
        assertNotNull(finished.getBackground());
        assertNull(list.getAdapter().getView(1, finished, list).getBackground());

        // Row 0 is A1, which is finished, and row 1 is B2, which is not, giving "checked 0 A1" and
        // then "selected 1 B2".
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("checked 0 A1", "selected 1 B2"), calls);
        // The Dialog passed to the callback is the one the fragment shows, not null.
        assertSame(dialog.getDialog(), dialogs.get(0));
        assertNotNull(dialogs.get(0));

        // 排号 2、序号空 → 整排；结果换成列表内容，点击按新列表
        calls.clear();
        ((EditText) view.findViewById(R.id.et_pilelist_row)).setText("2");
        view.findViewById(R.id.btn_pilelist_query_row).performClick();
        // Row 2 with an empty number field calls query(2, -1). Its single result B2 becomes row 0,
        // so the click reports "selected 0 B2".
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ((EditText) view.findViewById(R.id.et_pilelist_row)).setText("");
        // With both fields empty the row button still calls query(-1, -1), so -1 stands for an
        // empty field.
        view.findViewById(R.id.btn_pilelist_query_row).performClick();
        ((EditText) view.findViewById(R.id.et_pilelist_name)).setText(" A ");
        // The name is trimmed before the search, so " A " arrives as "query A". Its result A1 then
        // answers the click with "checked 0 A1".
        view.findViewById(R.id.btn_pilelist_query_name).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("query 2 -1", "selected 0 B2", "query -1 -1", "query A", "checked 0 A1"), calls);
        // 关掉，静态的 isShow 复位，后面的测试还能打开
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
