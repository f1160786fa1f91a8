/*
 * Exercises the pile DAO and the database created by BaseDbComponent in a temporary folder, which
 * each test opens fresh and closes afterwards. The cases cover paged, ordered and counted queries,
 * row and empty callbacks, IGNORE versus REPLACE inserts with and without a selection, update and
 * delete by UUID, the default zone, config and warning tables, and PilePointModel's Parcel, clone
 * and Gson round trips. The UUID acts as the unique key: an IGNORE insert of a known UUID leaves
 * the stored row as it is.
 */
package com.tj.cn.baseframework.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.Gson;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.dao.PilePointDao;
import com.tj.cn.baseframework.po.ConfigModel;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.DeleteCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.UpdateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PileDaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that a test can open a second component on the same path.
     */
    private String dir;
    private final PilePointDao dao = new PilePointDaoImpl();

    @Before
    public void open() {
        dir = tmp.getRoot() + "/db";
        new BaseDbComponent("DB", dir, "cfg.db");
    }

    @After
    public void close() {
        DbComponent.getDatabase().close();
    }

    /**
     * Carries no coordinates; only the fields the queries filter and sort on are set.
     */
    private static PilePointModel pile(String uuid, String zone, String name, int row, int seq) {
        PilePointModel p = new PilePointModel();
        p.setUUID(uuid);
        p.setSiteIntervalId(zone);
        p.setPileName(name);
        p.setRow(row);
        p.setSequence(seq);
        return p;
    }

    private SqlParam byUuid(String uuid) {
        return new SqlParam.Builder(PilePointModel.class).selection("UUID = ?", new String[]{uuid}).build();
    }

    /**
     * The callback supplies the same row for each position it is asked for, and it is returned so
     * the caller can read count(), the number of rows written.
     */
    private InsertCallback insert(Strategy strategy, SqlParam param, final PilePointModel p) {
        InsertCallback cb = new InsertCallback() {
            @Override
            public ContentValues insertReal(int position) {
                return p.getContentValues();
            }
        };
        dao.insert(param, strategy, cb);
        return cb;
    }

    /**
     * Returns null when no row has the UUID, which is how the tests check for deletion.
     */
    private String nameOf(String uuid) {
        List<PilePointModel> rows = dao.queryAll(byUuid(uuid));
        return rows.isEmpty() ? null : rows.get(0).getPileName();
    }

    @Test
    public void zonePilesAreReadPagedInRowAndSequenceOrder() {
        SqlParam all = new SqlParam.Builder(PilePointModel.class).build();
        // A null list and an empty list both write nothing, and the count of 4 below still holds.
        dao.insertAll(all, Strategy.IGNORE, null);
        dao.insertAll(all, Strategy.IGNORE, new ArrayList<PilePointModel>());
        dao.insertAll(all, Strategy.IGNORE, Arrays.asList(
                pile("a", "Z1", "2-1", 2, 1), pile("b", "Z1", "1-2", 1, 2), pile("c", "Z2", "1-1", 1, 1),
                pile("d", "Z1", "1-1", 1, 1), pile("e", "Z1", "2-2", 2, 2)));

        // Z1 in row and sequence order is d(1,1), b(1,2), a(2,1), e(2,2); a limit of "1,2" skips
        // one row and takes two, so b and a remain.
        SqlParam page = new SqlParam.Builder(PilePointModel.class)
                .selection("SiteIntervalId = ?", new String[]{"Z1"})
                .orderBy("Row ASC,Sequence ASC").limit("1,2").build();
        List<PilePointModel> rows = dao.queryAll(page);
        assertEquals(2, rows.size());
        assertEquals("1-2", rows.get(0).getPileName());
        assertEquals("2-1", rows.get(1).getPileName());
        // The count ignores paging and holds all four Z1 piles; c is in Z2.
        assertEquals(4, dao.queryCount(new SqlParam.Builder(PilePointModel.class)
                .selection("SiteIntervalId = ?", new String[]{"Z1"}).build()));

        final List<String> seen = new ArrayList<>();
        // queryReal runs once per row, and queryEmptyReal runs once when nothing matches; one
        // callback object serves both queries, so the log reads b, a, empty.
        QueryCallback cb = new QueryCallback() {
            @Override
            protected void queryReal(Cursor cursor) {
                PilePointModel p = new PilePointModel();
                p.fromDdCursor(cursor);
                seen.add(p.getUUID());
            }

            @Override
            protected void queryEmptyReal(String msg) {
                seen.add("empty");
            }
        };
        dao.query(page, cb);
        dao.query(new SqlParam.Builder(PilePointModel.class)
                .selection("SiteIntervalId = ?", new String[]{"none"}).build(), cb);
        assertEquals(Arrays.asList("b", "a", "empty"), seen);
        // The builder also accepts the table name as a string.
        assertTrue(dao.queryAll(new SqlParam.Builder("PilePointModel")
                .selection("SiteIntervalId = ?", new String[]{"none"}).build()).isEmpty());
    }

    @Test
    public void ignoreKeepsTheStoredRowAndReplaceOverwritesIt() {
        SqlParam all = new SqlParam.Builder(PilePointModel.class).build();
        assertEquals(1, insert(Strategy.REPLACE, all, pile("u1", "Z1", "A", 1, 1)).count());

        // IGNORE on the existing u1 writes nothing and returns 0.
        assertEquals(0, insert(Strategy.IGNORE, all, pile("u1", "Z1", "B", 1, 1)).count());
        // In one batch u1 is skipped while u2 is added, so u1 keeps "A".
        dao.insertAll(all, Strategy.IGNORE, Arrays.asList(pile("u1", "Z1", "B", 1, 1), pile("u2", "Z1", "N", 1, 2)));
        assertEquals("A", nameOf("u1"));
        assertEquals("N", nameOf("u2"));

        assertEquals(1, insert(Strategy.REPLACE, all, pile("u1", "Z1", "C", 1, 1)).count());
        assertEquals("C", nameOf("u1"));

        // With a selection, the selected row is replaced even when the new row has another key
        insert(Strategy.REPLACE, byUuid("u2"), pile("u3", "Z1", "M", 1, 2));
        assertEquals(null, nameOf("u2"));
        assertEquals("M", nameOf("u3"));
        assertEquals(2, dao.queryCount(all));
    }

    @Test
    public void updateAndDeleteByUuid() {
        SqlParam all = new SqlParam.Builder(PilePointModel.class).build();
        dao.insertAll(all, Strategy.REPLACE, Arrays.asList(pile("u1", "Z1", "A", 1, 1), pile("u2", "Z1", "B", 1, 2)));

        // A full copy of u1 with two fields changed; the update writes all of its values into the
        // row chosen by UUID.
        final PilePointModel changed = pile("u1", "Z1", "A", 1, 1);
        changed.setIsFirst(1);
        changed.setInfactX(12.5);
        dao.update(byUuid("u1"), new UpdateCallback() {
            @Override
            public ContentValues updateReal(int position) {
                return changed.getContentValues();
            }
        });
        PilePointModel stored = dao.queryAll(byUuid("u1")).get(0);
        assertEquals(1, stored.getIsFirst());
        assertEquals(12.5, stored.getInfactX(), 0);
        assertEquals("B", nameOf("u2"));

        final List<String> calls = new ArrayList<>();
        // Receives whether a row was deleted and how many: the first delete gives true,1, the
        // repeat on the gone row gives false,0.
        DeleteCallback cb = new DeleteCallback() {
            @Override
            public void deleteReal(boolean b, int position) {
                calls.add(b + "," + position);
            }
        };
        dao.delete(byUuid("u1"), cb);
        dao.delete(byUuid("u1"), cb);
        assertEquals(Arrays.asList("true,1", "false,0"), calls);
        // A null callback is accepted, and the row is still removed.
        dao.delete(byUuid("u2"), null);
        assertEquals(0, dao.queryCount(all));
    }

    @Test
    public void newDatabaseHoldsOneDefaultZoneAndTheConfigAndWarnTables() {
        // The database already exists from setUp; opening it again still leaves a single default
        // zone row.
        new BaseDbComponent("DB", dir, "cfg.db");
        List<String> names = new ArrayList<>();
        SqlParam zones = new SqlParam.Builder(PilingZoneModel.class).build();
        new PilingZoneDaoImpl().query(zones, new QueryCallback() {
            @Override
            protected void queryReal(Cursor cursor) {
                PilingZoneModel z = new PilingZoneModel();
                z.fromDdCursor(cursor);
                names.add(z.getSiteIntervalId() + ":" + z.getPilingZoneName() + ":" + z.getType());
            }

            @Override
            protected void queryEmptyReal(String msg) {
            }
        });
        assertEquals(Arrays.asList("Default:点库:0"), names);

        ConfigDaoImpl config = new ConfigDaoImpl();
        // Both inserts select the row named speed with REPLACE, so the second overwrites the
        // first: one row, value "2".
        for (String value : new String[]{"1", "2"}) {
            final ConfigModel m = new ConfigModel();
            m.setName("speed");
            m.setValue(value);
            config.insert(new SqlParam.Builder("ConfigModel").selection("Name = ?", new String[]{"speed"}).build(),
                    Strategy.REPLACE, new InsertCallback() {
                        @Override
                        public ContentValues insertReal(int position) {
                            return m.getContentValues();
                        }
                    });
        }
        List<ConfigModel> rows = config.queryAll(new SqlParam.Builder("ConfigModel").build());
        assertEquals(1, rows.size());
        assertEquals("2", rows.get(0).getValue());

        final List<String> warn = new ArrayList<>();
        // The warning table exists but is empty, so only queryEmptyReal runs, once.
        new WarnDaoImpl().query(new SqlParam.Builder(WarnModel.class).build(), new QueryCallback() {
            @Override
            protected void queryReal(Cursor cursor) {
            }

            @Override
            protected void queryEmptyReal(String msg) {
                warn.add(msg);
            }
        });
        assertEquals(1, warn.size());
    }

    @Test
    public void pileSurvivesParcelCloneAndJson() {
        PilePointModel p = pile("u1", "Z1", "A", 3, 4);
        p.setDesignX(4321.123456789);
        p.setTopHeight(1.25f);
        p.setPileDiameter(600);
        p.setRid("123456789012");

        // Write, rewind, then read: the copy must yield the same content values.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(p, 0);
        parcel.setDataPosition(0);
        PilePointModel back = parcel.readParcelable(PilePointModel.class.getClassLoader());
        parcel.recycle();
        assertEquals(p.getContentValues(), back.getContentValues());

        // Changing the clone leaves the original's values unchanged.
        PilePointModel copy = p.clone();
        copy.setIsFirst(2);
        copy.setPileName("B");
        assertEquals(0, p.getIsFirst());
        assertEquals("A", p.getPileName());
        assertNotEquals(p.getContentValues(), copy.getContentValues());

        // JSON keys matching the model's names fill UUID, DesignX and Row.
        PilePointModel json = new Gson().fromJson("{\"UUID\":\"u9\",\"DesignX\":1.5,\"Row\":2}", PilePointModel.class);
        assertEquals("u9", json.getUUID());
        assertEquals(1.5, json.getDesignX(), 0);
        assertEquals(2, json.getRow());
    }
}
