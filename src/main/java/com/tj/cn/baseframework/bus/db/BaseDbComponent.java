/*
 * Defines the SQLite schema for users, system settings, sites, piling zones, piles, real-time
 * piling samples, piling results, terminals, machines, config values and warning contacts, and
 * brings an existing database up to that schema. createBaseTable runs each CREATE TABLE IF NOT
 * EXISTS statement through the inherited execSQL, seeds the 'Default' piling zone once, and then
 * calls addSql. addSql appends later columns to PilingProcessModel and ResultModel, each guarded
 * by checkColumnExists2, which searches the table's stored CREATE text in sqlite_master. Each step
 * is guarded against repeats so that createBaseTable can run again on a database that already has
 * the tables.
 */
package com.tj.cn.baseframework.bus.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the schema as string constants and works through the inherited mDatebase handle and
 * execSQL. SiteModel is keyed by (AreaId, SiteId), ResultModel by (UUID, TerminalId, MachineId)
 * and PilingProcessModel by an autoincrement Id; each other table has a single text primary key.
 */
public class BaseDbComponent extends DbComponent {

    /* 用户表（UserModel） */
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS  [UserModel] (" +
            "[UserId] TEXT PRIMARY KEY NOT NULL," +
            "[UserName] TEXT," +
            "[UserPhone] TEXT);";

    /* 系统表（SysModel）  */
    private static final String CREATE_SYS_TABLE = "CREATE TABLE IF NOT EXISTS [SysModel]("
            + "[RandomCode] TEXT PRIMARY KEY NOT NULL,"
            + "[UserName] TEXT,"
            + "[BidId] TEXT,"
            + "[BidName] TEXT,"
            + "[SiteId] TEXT,"
            + "[SectName] TEXT,"
            + "[AreaId] TEXT,"
            + "[AreaName] TEXT,"
            + "[SiteIntervalId] TEXT,"
            + "[TerminalId] TEXT,"
            + "[MachineId] TEXT,"
            + "[Category] TEXT,"
            + "[ProductKey] TEXT,"
            + "[DeviceName] TEXT,"
            + "[DeviceSecret] TEXT,"
            + "[LoginTime] INTEGER,"
            + "[State] INTEGER,"
            + "[ProjectId] TEXT"
            + ");";

    /* 场地表（SiteModel）  */
    private static final String CREATE_SITE_TABLE = "CREATE TABLE IF NOT EXISTS  [SiteModel] ("
            + "[DbName] TEXT,"
            + "[ZoneCode] TEXT,"
            + "[AreaName] TEXT,"
            + "[SiteCode] TEXT,"
            + "[SiteStartMile] TEXT,"
            + "[SiteEndMile] TEXT,"
            + "[SiteCenterMile] TEXT,"
            + "[AreaId] TEXT,"
            + "[SiteId] TEXT,"
            + "PRIMARY KEY(AreaId,SiteId));";

    /* 打桩段表（PilingZoneModel）  */
    private static final String CREATE_PILINGZONE_TABLE = "CREATE TABLE IF NOT EXISTS [PilingZoneModel]("
            + "[SiteIntervalId] TEXT PRIMARY KEY NOT NULL,"
            + "[SiteId] TEXT,"
            + "[StartMile] TEXT,"
            + "[EndMile] TEXT,"
            + "[Length] REAL,"
            + "[PileType] INTEGER,"
            + "[MinLength] REAL,"
            + "[MaxLength] REAL,"
            + "[VSpacing] REAL,"
            + "[HSpacing] REAL,"
            + "[MakeType] INTEGER,"
            + "[PileDiameter] INTEGER,"
            + "[DesignNum] INTEGER,"
            + "[Type] INTEGER,"
            + "[PilingZoneName] TEXT"
            + ");";

    /* 桩表（PilePointModel）  */
    private static final String CREATE_PILE_TABLE = "CREATE TABLE IF NOT EXISTS [PilePointModel] ("
            + "[UUID] TEXT PRIMARY KEY NOT NULL,"
            + "[PileName] TEXT,"
            + "[DesignX] REAL,"
            + "[DesignY] REAL,"
            + "[DesignH] REAL,"
            + "[DesignLength] REAL,"
            + "[IsFinish] INTEGER,"
            + "[InfactX] REAL,"
            + "[InfactY] REAL,"
            + "[InfactH] REAL,"
            + "[PileDiameter] INTEGER,"
            + "[Material] TEXT,"
            + "[Row] INTEGER,"
            + "[Sequence] INTEGER,"
            + "[SiteIntervalId] TEXT,"
            + "[MileValue] REAL,"
            + "[DpLength] REAL,"
            + "[CpLength] REAL,"
            + "[IsFirst] INTEGER,"
            + "[OldUUID] TEXT,"
            + "[CooileTop] REAL,"
            + "[TopHeight] REAL,"
            + "[SiteId] TEXT,"
            + "[AreaId] TEXT,"
            + "[PilingZoneName] TEXT,"
            + "[Rid] INTEGER);";

    /* 打桩实时数据（PilingProcessModel）  */
    private static final String CREATE_PILING_TABLE = "CREATE TABLE IF NOT EXISTS [PilingProcessModel] ("
            + "[Id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "[CurrentX] REAL,"
            + "[CurrentY] REAL,"
            + "[CurrentH] REAL,"
            + "[DrillingDepth] REAL,"
            + "[IsUp] INTEGER,"
            + "[DrillingSpeed] REAL,"
            + "[Electric] REAL,"
            + "[Timetemp] INTEGER,"
            + "[DegreeX] REAL,"
            + "[DegreeY] REAL,"
            + "[Verticality] REAL,"
            + "[PerfusionV] REAL,"
            + "[UUID] TEXT,"
            + "[OffsetX] REAL,"
            + "[OffsetY] REAL,"
            + "[OrderNumber] INTEGER,"
            + "[Number] INTEGER,"
            + "[OffsetZ] REAL,"
            + "[DataType] INTEGER,"
            + "[PileName] TEXT"
            + ");";


    /* 打桩结果数据（ResultModel）  */
    private static final String CREATE_RESULT_TABLE = "CREATE TABLE IF NOT EXISTS [ResultModel] ("
            + "[PileNo] TEXT,"
            + "[SinksTime] INTEGER,"
            + "[SinkeTime] INTEGER,"
            + "[LiftsTime] INTEGER,"
            + "[LifteTime] INTEGER,"
            + "[SinkaTime] INTEGER,"
            + "[LiftaTime] INTEGER,"
            + "[TimesTamp] INTEGER,"
            + "[Avliftspd] REAL,"
            + "[HoldingI] REAL,"
            + "[PileDepth] REAL,"
            + "[PerfusionV] REAL,"
            + "[Remarks] TEXT,"
            + "[Actualloc] TEXT,"
            + "[Verticality] REAL,"
            + "[Material] TEXT,"
            + "[Status] TEXT,"
            + "[PileDiameter] INTEGER,"
            + "[HolePeople] TEXT,"
            + "[HolePhone] TEXT,"
            + "[PilePeople] TEXT,"
            + "[PilePhone] TEXT,"
            + "[DesignH] REAL,"
            + "[TopHeight] REAL,"
            + "[DesignL] REAL,"
            + "[DpLength] REAL,"
            + "[CpLength] REAL,"
            + "[CooileTop] REAL,"
            + "[dkname] TEXT,"
            + "[MileValue] REAL,"
            + "[UUID] TEXT,"
            + "[IsUpload] INTEGER,"
            + "[SiteIntervalId] TEXT,"
            + "[Conclusion] TEXT,"
            + "[SinkAvgCurrent] REAL,"
            + "[PileDepthCount] INTEGER,"
            + "[CurrentCount] INTEGER,"
            + "[GeoCondition] TEXT,"
            + "[Vendors] TEXT,"
            + "[DllVer] TEXT,"
            + "[DrillDiameter] INTEGER,"
            + "[TerminalId] TEXT,"
            + "[MachineId] TEXT,"
            + "[Type] INTEGER,"
            + "[HoleDeviationX] INTEGER,"
            + "[HoleDeviationY] INTEGER,"
            + "[OldUUID] TEXT,"
            + "[Row] INTEGER,"
            + "[Sequence] INTEGER,"
            + "[Designloc] TEXT,"
            + "PRIMARY KEY(UUID,TerminalId,MachineId)"
            + ")";

    /* IOT终端表（DeviceInfoModel）  */
    private static final String CREATE_TERMINAL_TABLE = "CREATE TABLE IF NOT EXISTS [DeviceInfoModel] ("
            + "[TerminalId] TEXT PRIMARY KEY NOT NULL,"
            + "[Vendor] INTEGER,"
            + "[TerminalCode] TEXT);";

    /* 机器表（PipeMachine）  */
    private static final String CREATE_MACHINE_TABLE = "CREATE TABLE IF NOT EXISTS [PipeMachine] ("
            + "[MachineId] TEXT PRIMARY KEY NOT NULL,"
            + "[MachineCode] TEXT,"
            + "[MachineType] INTEGER,"
            + "[MachineManufacturer] TEXT,"
            + "[MachineDate] TEXT,"
            + "[MachineModel] TEXT,"
            + "[PipeDiameter] REAL,"
            + "[ContactPerson] TEXT,"
            + "[ContactPhone] TEXT,"
            + "[CalibrationDate] TEXT,"
            + "[CheckReport] TEXT,"
            + "[CheckCycle] INTEGER,"
            + "[PumpModel] TEXT,"
            + "[PumpVendor] TEXT,"
            + "[PumpNumber] TEXT,"
            + "[DrillPower] INTEGER,"
            + "[HoldingConi] REAL,"
            + "[CavliftSpd] REAL,"
            + "[TrsyRept] TEXT,"
            + "[Type] INTEGER,"
            + "[NextCalibrationDate] TEXT"
            + ");";

    /* 终端参数表（ConfigModel）  */
    private static final String CREATE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS [ConfigModel] ("
            + "[Name] TEXT PRIMARY KEY NOT NULL,"
            + "[Value] TEXT,"
            + "[UpdateTime] INTEGER);";

    /* 报警联系人表（WarnModel）  */
    private static final String CREATE_WARN_TABLE = "CREATE TABLE IF NOT EXISTS [WarnModel] ("
            + "[WarnId] TEXT PRIMARY KEY NOT NULL,"
            + "[WarnName] TEXT,"
            + "[WarnPhone] TEXT);";

    /* 默认分区Default（PilingZoneModel）  */
    private static final String CREATE_DEFAULT_PILINGZONE = "INSERT INTO [PilingZoneModel](SiteIntervalId,Type,PilingZoneName,PileType) VALUES ('Default',0,'点库',0)";


    /**
     * Passes key, path and file unchanged to DbComponent; this constructor creates no tables
     * itself.
     */
    public BaseDbComponent(String key, String path, String file) {
        super(key, path, file);
    }

    /**
     * The order matters here. PilingZoneModel must exist before the count query and the seed
     * insert. PilingProcessModel and ResultModel must exist before addSql alters them.
     */
    @Override
    public void createBaseTable() {
        //创建用户表
        execSQL(CREATE_USER_TABLE);

        //创建系统表
        execSQL(CREATE_SYS_TABLE);

        //创建场地表
        execSQL(CREATE_SITE_TABLE);

        //创建打桩段表
        execSQL(CREATE_PILINGZONE_TABLE);

        //创建桩表
        execSQL(CREATE_PILE_TABLE);

        //创建打桩实时数据
        execSQL(CREATE_PILING_TABLE);

        //创建打桩结果数据
        execSQL(CREATE_RESULT_TABLE);

        //创建IOT终端表
        execSQL(CREATE_TERMINAL_TABLE);

        //创建机器表
        execSQL(CREATE_MACHINE_TABLE);

        //创建终端参数表
        execSQL(CREATE_CONFIG_TABLE);

        //创建报警联系人表
        execSQL(CREATE_WARN_TABLE);

        //默认分区"点库"，只在没有 Default 行时插入
        if (DatabaseUtils.queryNumEntries(mDatebase, "PilingZoneModel", "SiteIntervalId = ?", new String[]{"Default"}) == 0) {
            // SiteIntervalId is the primary key, so a second insert of this row would break the
            // constraint. On a new database the count is 0 and the row ('Default', Type 0,
            // PileType 0) is written; on each later call the count is 1 and the insert is skipped.
            execSQL(CREATE_DEFAULT_PILINGZONE);
        }

        // Runs last. The CREATE statements above lack these columns, so both new databases and
        // databases made before the columns existed get them here.
        addSql();
    }

    /**
     * Each block checks one column and adds it only if it is missing, because SQLite rejects ALTER
     * TABLE ADD for a column that already exists. In existing rows SQLite fills each newly added
     * column with NULL.
     */
    private void addSql() {
        //创建打桩实时数据 --- 添加保持电流字段
        boolean isCode = checkColumnExists2(mDatebase, "PilingProcessModel", "HoldingElectric");
        // False means either that the column is absent or that the lookup threw; in both cases the
        // ALTER is attempted.
        if (!isCode) {
            // SQLite accepts ADD without the COLUMN keyword.
            final String ADD_COLUMNS_CODE = "ALTER TABLE PilingProcessModel ADD HoldingElectric TEXT";
            execSQL(ADD_COLUMNS_CODE);
        }

        //地质条件-GeologicalCondition-加字段
        boolean GeologicalCondition = checkColumnExists2(mDatebase, "ResultModel", "GeologicalCondition");
        // No other ResultModel column contains this name as a substring, so the check cannot be
        // fooled by GeoCondition.
        if (!GeologicalCondition) {
            final String addGeologicalCondition = "ALTER TABLE ResultModel ADD GeologicalCondition REAL";
            execSQL(addGeologicalCondition);
        }

        //最大电流-加字段
        boolean MaxElectric = checkColumnExists2(mDatebase, "ResultModel", "MaxElectric");
        // checkColumnExists2 matches substrings, so table text that contains MaxElectricDepth or
        // MaxElectricTime also counts as having MaxElectric. This block therefore has to stay
        // ahead of those two.
        if (!MaxElectric) {
            final String addMaxElectric = "ALTER TABLE ResultModel ADD MaxElectric REAL";
            execSQL(addMaxElectric);
        }

        //最大电流深度-加字段
        boolean MaxElectricDepth = checkColumnExists2(mDatebase, "ResultModel", "MaxElectricDepth");
        // Checked after MaxElectric exists; the text MaxElectric alone does not contain
        // MaxElectricDepth, so this check is unaffected.
        if (!MaxElectricDepth) {
            final String addMaxElectricDepth = "ALTER TABLE ResultModel ADD MaxElectricDepth REAL";
            execSQL(addMaxElectricDepth);
        }

        //最大电流时间-加字段
        boolean MaxElectricTime = checkColumnExists2(mDatebase, "ResultModel", "MaxElectricTime");
        // Unlike the REAL columns added around it, this one is stored as INTEGER.
        if (!MaxElectricTime) {
            final String addMaxElectricTime = "ALTER TABLE ResultModel ADD MaxElectricTime INTEGER";
            execSQL(addMaxElectricTime);
        }

        //钻进进尺-加字段
        boolean DrillingFootage = checkColumnExists2(mDatebase, "ResultModel", "DrillingFootage");
        // DrillingFootage appears nowhere else in the ResultModel schema, so only this column can
        // satisfy the check.
        if (!DrillingFootage) {
            final String addDrillingFootage = "ALTER TABLE ResultModel ADD DrillingFootage REAL";
            execSQL(addDrillingFootage);
        }
    }

    /**
     * 检测表中是否存在该字段
     *
     * @param tableName  表名
     * @param columnName 字段名
     */
    private static boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
        // Stays false unless a matching sqlite_master row is found; an exception also leaves it
        // false.
        boolean result = false;
        Cursor cursor = null;
        // Looks for the sqlite_master entry whose name equals tableName and whose stored CREATE
        // text contains columnName anywhere. SQLite rewrites that text on ALTER TABLE ADD, so
        // added columns are found too, and LIKE ignores ASCII case. For example, ResultModel with
        // MaxElectric uses the pattern %MaxElectric%.
        try {
            //查询一行
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            // moveToFirst returns true once at least one row came back; the row contents are never
            // read.
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            // Errors go only to standard output, and the caller simply receives false.
            System.out.print("checkColumnExists2..." + e.getMessage());
        } finally {
            // Runs on both the success path and the exception path; cursor is still null if
            // rawQuery threw before assigning it.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // True only when the table exists and its CREATE text mentions the column name.
        return result;
    }
}
