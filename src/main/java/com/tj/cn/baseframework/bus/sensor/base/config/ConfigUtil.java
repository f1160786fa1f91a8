/*
 * Keeps terminal settings as name/value text rows and serves typed getters and setters over an
 * in-memory map. getInstance creates the singleton lazily, and its constructor loads every row.
 * Each getter reads the map, falls back to a literal default and parses the text. Each setter
 * writes the row through the DAO, then the map. Defaults are never written back, and stored text
 * that does not parse makes the getter throw NumberFormatException.
 */
package com.tj.cn.baseframework.bus.sensor.base.config;

import android.content.ContentValues;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.sensor.expand.cros.NtripParam;
import com.tj.cn.baseframework.dao.ConfigDao;
import com.tj.cn.baseframework.dao.impl.ConfigDaoImpl;
import com.tj.cn.baseframework.po.ConfigModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.vo.AltSystemEnum;
import com.tj.cn.commonutils.vo.AntennaEnum;
import com.tj.cn.commonutils.vo.DeviceActiveEnum;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 终端参数：ConfigModel 表中一个参数一行（Name/Value，文本），内存中缓存。
 * 取值时转换类型，表中没有的参数取默认值（通道默认关闭，地址默认本机 127.0.0.1）。
 * 组合参数拆成多行："通道名.Device"、".Baudrate"、".Type"；NTRIP 为 "DiffNtrip.UserId"、".Pwd"、".Mountpoint"。
 */
public class ConfigUtil {

    private static final String LOCALHOST = "127.0.0.1";

    /**
     * Set only by the first getInstance call; later database changes reach the cache only through
     * config.load().
     */
    private static ConfigUtil instance;

    /**
     * Public so callers can run config.load() to reread the table.
     */
    public final Config config = new Config();

    /**
     * The constructor loads the table, so the first getInstance call reads every row on the
     * calling thread.
     */
    private ConfigUtil() {
        config.load();
    }

    /**
     * 第一次调用时从数据库载入，需在 BaseDbComponent 打开之后
     */
    public static synchronized ConfigUtil getInstance() {
        // The lock makes the check and the creation one step, so only one instance is created and
        // the table is loaded once.
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    /**
     * 参数缓存
     */
    public static class Config {

        private final ConfigDao dao = new ConfigDaoImpl();
        /**
         * volatile so load() can swap in a complete new map with one write; readers see the old
         * map or the new one, never one half filled.
         */
        private volatile Map<String, String> values = new ConcurrentHashMap<>();

        /**
         * 加载数据库配置值到内存
         */
        public void load() {
            Map<String, String> fresh = new ConcurrentHashMap<>();
            for (ConfigModel model : dao.queryAll(new SqlParam.Builder("ConfigModel").build())) {
                // Rows with a null value are skipped, so their getters return the default.
                if (model.getValue() != null) {
                    fresh.put(model.getName(), model.getValue());
                }
            }
            values = fresh;
            // Runs after the swap, so the flag comes from the newly loaded values; a missing row
            // gives false.
            SysOperator.isAutoDownload = Boolean.parseBoolean(get("AutoDownload", "false"));
        }

        private String get(String name, String def) {
            String value = values.get(name);
            // Only a missing key falls back; any stored text, even text that will not parse, is
            // handed to the caller.
            return value == null ? def : value;
        }

        private void put(String name, String value) {
            final ConfigModel model = new ConfigModel();
            model.setName(name);
            model.setValue(value);
            model.setUpdateTime(System.currentTimeMillis());
            SqlParam param = new SqlParam.Builder("ConfigModel").selection("Name = ?", new String[]{name}).build();
            dao.insert(param, Strategy.REPLACE, new InsertCallback() {
                @Override
                public ContentValues insertReal(int position) {
                    // The DAO may call this for each position; it returns the same model's values
                    // every time.
                    return model.getContentValues();
                }
            });
            // The cache is updated only after the DAO call returns, so if insert throws the cached
            // value stays as it was.
            values.put(name, value);
        }
    }

    private String get(String name, String def) {
        return config.get(name, def);
    }

    private void set(String name, Object value) {
        // Every value is stored as String.valueOf text: true becomes "true", 2.5f becomes "2.5",
        // and a StringBuilder becomes its content.
        config.put(name, String.valueOf(value));
    }

    private DeviceTransEnum getTrans(String name) {
        // A missing row parses "0", and DeviceTransEnum.fromInt maps the int back to a channel.
        return DeviceTransEnum.fromInt(Integer.parseInt(get(name, "0")));
    }

    /**
     * Writes getType(), the same int that getTrans reads back through fromInt.
     */
    private void setTrans(String name, DeviceTransEnum trans) {
        set(name, trans.getType());
    }

    /**
     * Reads three rows under one prefix, each falling back separately; with nothing stored,
     * getGnssSerial gives /dev/ttyS1, 115200 and type 0.
     */
    private DeviceConnection getConnection(String name, String device, int baudrate) {
        return new DeviceConnection(get(name + ".Device", device),
                Integer.parseInt(get(name + ".Baudrate", String.valueOf(baudrate))),
                Integer.parseInt(get(name + ".Type", "0")));
    }

    /**
     * Writes device, baudrate and type as three separate rows; the IP and port setters pass type
     * 0.
     */
    private void setConnection(String name, String device, int baudrate, int type) {
        set(name + ".Device", device);
        set(name + ".Baudrate", baudrate);
        set(name + ".Type", type);
    }

    // ---------- 车辆、倾角 ----------

    public GnssModelSet getGnssMoudleSet() {
        // Returns a new GnssModelSet on each call; nothing is cached here.
        return new GnssModelSet();
    }

    /** 离地高度 */
    public float getEetterrain_clearance() {
        // Parsed on every call, so stored text that is not a float throws NumberFormatException
        // here.
        return Float.parseFloat(get("Eetterrain_clearance", "0"));
    }

    public void setEetterrain_clearance(float value) {
        set("Eetterrain_clearance", value);
    }

    public float getRunOfSteel() {
        return Float.parseFloat(get("RunOfSteel", "0"));
    }

    public void setRunOfSteel(float value) {
        set("RunOfSteel", value);
    }

    /**
     * Tilt angles are stored as float text and parsed on each read.
     */
    public float getAngleX() {
        return Float.parseFloat(get("AngleX", "0"));
    }

    public void setAngleX(float value) {
        set("AngleX", value);
    }

    public float getAngleY() {
        return Float.parseFloat(get("AngleY", "0"));
    }

    public void setAngleY(float value) {
        set("AngleY", value);
    }

    public String getCarhorizontal() {
        // Returned as stored text, not parsed, so callers do their own conversion.
        return get("Carhorizontal", "0");
    }

    public void setCarhorizontal(String value) {
        set("Carhorizontal", value);
    }

    public String getoffsetdata() {
        return get("offsetdata", "0");
    }

    public void setoffsetdata(String value) {
        set("offsetdata", value);
    }

    public String getLocation() {
        return get("Location", "0");
    }

    public void setLocation(String value) {
        set("Location", value);
    }

    public String getDistance() {
        return get("Distance", "0");
    }

    public void setDistance(String value) {
        set("Distance", value);
    }

    public String getAutoCar() {
        // Kept as the text "true" or "false"; this getter does not parse it.
        return get("AutoCar", "false");
    }

    public void setAutoCar(String value) {
        set("AutoCar", value);
    }

    // ---------- 电流、灌浆泵、霍尔 ----------

    /** 0：平均保持电流，其他：最大电流 */
    public String getElectricPattern() {
        return get("ElectricPattern", "0");
    }

    public void setElectricPattern(String value) {
        set("ElectricPattern", value);
    }

    /** 电流校准系数，key 为 "DEFAULT_SCALE" */
    public String getElectricThreshold(String key) {
        // Any key is looked up, but setElectricThreshold writes only
        // ElectricThreshold.DEFAULT_SCALE, so other keys fall back to "1" unless that row exists.
        return get("ElectricThreshold." + key, "1");
    }

    public void setElectricThreshold(String value) {
        set("ElectricThreshold.DEFAULT_SCALE", value);
    }

    public String getElectricWarn() {
        // Returned as text; callers parse it themselves.
        return get("ElectricWarn", "100");
    }

    public void setElectricWarn(String value) {
        set("ElectricWarn", value);
    }

    public String getElectricLength() {
        return get("ElectricLength", "10");
    }

    public void setElectricLength(String value) {
        set("ElectricLength", value);
    }

    public String getElectricWork() {
        return get("ElectricWork", "50");
    }

    public void setElectricWork(String value) {
        set("ElectricWork", value);
    }

    /** 灌浆泵工作电流 */
    public String getDragPumpFlowElectric() {
        return get("DragPumpFlowElectric", "10");
    }

    /** 每秒灌浆量 */
    public String getDragPumpFlowPerfusion() {
        return get("DragPumpFlowPerfusion", "1");
    }

    public void setDragPumpFlow(String workElectric, String perfusion) {
        set("DragPumpFlowElectric", workElectric);
        set("DragPumpFlowPerfusion", perfusion);
    }

    /** 一圈的霍尔块数 */
    public int getHallBlock() {
        // Parsed as int on each read, so a stored "1.5" throws.
        return Integer.parseInt(get("HallBlock", "1"));
    }

    public void setHallBlock(int value) {
        set("HallBlock", value);
    }

    public int getHallCw() {
        return Integer.parseInt(get("HallCw", "0"));
    }

    public void setHallCw(int value) {
        set("HallCw", value);
    }

    // ---------- 钻速预警、工作模式 ----------

    public boolean getDrillSpeed() {
        // Boolean.parseBoolean returns true only for "true" in any letter case; any other text
        // gives false.
        return Boolean.parseBoolean(get("DrillSpeed", "false"));
    }

    /**
     * Takes text, so a value other than "true" is stored as given and reads back as false.
     */
    public void setDrillSpeed(String value) {
        set("DrillSpeed", value);
    }

    /**
     * Float parsed on every call from text stored by the String setter without checks.
     */
    public float getWarnDrillSpeed() {
        return Float.parseFloat(get("WarnDrillSpeed", "2"));
    }

    public void setWarnDrillSpeed(String value) {
        set("WarnDrillSpeed", value);
    }

    public int getFilterSpeed() {
        // setFilterSpeed stores text unchecked, so a non-integer value throws here on read.
        return Integer.parseInt(get("FilterSpeed", "3"));
    }

    public void setFilterSpeed(String value) {
        set("FilterSpeed", value);
    }

    public boolean getAutoStrategy() {
        return Boolean.parseBoolean(get("AutoStrategy", "false"));
    }

    /**
     * Stored through String.valueOf, so the row holds "true" or "false".
     */
    public void setAutoStrategy(boolean value) {
        set("AutoStrategy", value);
    }

    public boolean getAutoCamera() {
        return Boolean.parseBoolean(get("AutoCamera", "false"));
    }

    public void setAutoCamera(boolean value) {
        set("AutoCamera", value);
    }

    /** 管理员密码，进入数据管理、标定、配置前验证 */
    public String getAdminPassword() {
        return get("AdminPassword", "123456");
    }

    public String getAutoDownload() {
        // Returns the row text; the parsed flag lives in SysOperator.isAutoDownload.
        return get("AutoDownload", "false");
    }

    /** 同时更新 SysOperator.isAutoDownload */
    public void setAutoDownload(String value) {
        set("AutoDownload", value);
        // Keeps the static flag in step with the row, as load() does when it reads the table.
        SysOperator.isAutoDownload = Boolean.parseBoolean(value);
    }

    // ---------- GNSS 板卡 ----------

    public DeviceTransEnum getGnssTrans() {
        return getTrans("GnssTrans");
    }

    public void setGnssTrans(DeviceTransEnum trans) {
        setTrans("GnssTrans", trans);
    }

    /** 串口：路径、波特率、串口类型；文件：路径、读取间隔 ms */
    public DeviceConnection getGnssSerial() {
        // Defaults apply per row, so a stored device with no baudrate row still reads 115200.
        return getConnection("GnssSerial", "/dev/ttyS1", 115200);
    }

    public void setGnssSerial(String device, int baudrate, int type) {
        setConnection("GnssSerial", device, baudrate, type);
    }

    public AntennaEnum getGnssAntenna() {
        // The stored int goes through AntennaEnum.int2mode, and a missing row uses 0.
        return AntennaEnum.int2mode(Integer.parseInt(get("GnssAntenna", "0")));
    }

    public void setGnssAntenna(int value) {
        set("GnssAntenna", value);
    }

    public AltSystemEnum getGnssAltSystem() {
        return AltSystemEnum.int2Mode(Integer.parseInt(get("GnssAltSystem", "0")));
    }

    public void setGnssAltSystem(int value) {
        set("GnssAltSystem", value);
    }

    public float getAntemmaHeight() {
        // Parsed as float on each call from text that setAntemmaHeight stores unchecked.
        return Float.parseFloat(get("AntemmaHeight", "0"));
    }

    public void setAntemmaHeight(String value) {
        set("AntemmaHeight", value);
    }

    public float getAntemmaHeight2() {
        return Float.parseFloat(get("AntemmaHeight2", "0"));
    }

    public void setAntemmaHeight2(String value) {
        set("AntemmaHeight2", value);
    }

    // ---------- 坐标系：每组一行，数值以逗号分隔，含义见 bus.mould.CoordTransform ----------

    private double[] getDoubles(String name, String def) {
        // Split on commas, so the array holds as many values as were stored; the count is not
        // checked.
        String[] parts = get(name, def).split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Double.parseDouble accepts "NaN", so the projection default yields NaN for the
            // meridian.
            values[i] = Double.parseDouble(parts[i]);
        }
        return values;
    }

    private void setDoubles(String name, double... values) {
        StringBuilder sb = new StringBuilder();
        for (double v : values) {
            // A comma goes before every value but the first; append(double) writes 6378137 as
            // "6378137.0", which parses back to the same value.
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        set(name, sb);
    }

    /** {长半轴, 扁率倒数}，默认 WGS-84 */
    public double[] getEllipse() {
        return getDoubles("Ellipse", "6378137,298.257223563");
    }

    public void setEllipse(double a, double invF) {
        setDoubles("Ellipse", a, invF);
    }

    /** {中央子午线(度，NaN 为所在 3° 带), 尺度, 东偏, 北偏, 投影面高程} */
    public double[] getProjection() {
        return getDoubles("Projection", "NaN,1,500000,0,0");
    }

    public void setProjection(double meridian, double scale, double falseEasting, double falseNorthing, double height) {
        setDoubles("Projection", meridian, scale, falseEasting, falseNorthing, height);
    }

    /** 七参数 {dx, dy, dz (m), rx, ry, rz (秒), 尺度 (ppm)} */
    public double[] getEllipseTrans() {
        return getDoubles("EllipseTrans", "0,0,0,0,0,0,0");
    }

    public void setEllipseTrans(double... seven) {
        // Any number of values is accepted, and getEllipseTrans returns as many as were written.
        setDoubles("EllipseTrans", seven);
    }

    /** 平面四参数 {dx, dy (m), 旋转 (度), 尺度 k} */
    public double[] getPlane() {
        return getDoubles("Plane", "0,0,0,1");
    }

    public void setPlane(double... four) {
        setDoubles("Plane", four);
    }

    /** 高程拟合 {模式 0 常数 1 平面 2 格网, a0, a1, a2, x0, y0} */
    public double[] getElevation() {
        // Six values; the mode comes back as a double, so callers convert it to an int.
        return getDoubles("Elevation", "0,0,0,0,0,0");
    }

    public void setElevation(double... values) {
        setDoubles("Elevation", values);
    }

    /** 高程异常格网文件 */
    public String getElevationFile() {
        // Path text only; nothing here checks that the file exists.
        return get("ElevationFile", "");
    }

    public void setElevationFile(String path) {
        set("ElevationFile", path);
    }

    /** 单点校正 {dx, dy, dh} */
    public double[] getCorrection() {
        return getDoubles("Correction", "0,0,0");
    }

    public void setCorrection(double... values) {
        setDoubles("Correction", values);
    }

    /** 参数计算的点对，CoordPointModel 列表的 JSON */
    public String getCoordPoints() {
        // Kept as raw JSON text, and the default is an empty JSON array.
        return get("CoordPoints", "[]");
    }

    /**
     * The JSON is stored unchecked and returned verbatim by getCoordPoints.
     */
    public void setCoordPoints(String json) {
        set("CoordPoints", json);
    }

    // ---------- 编码器 ----------

    public DeviceTransEnum getEncoderTrans() {
        return getTrans("EncoderTrans");
    }

    public void setEncoderTrans(DeviceTransEnum trans) {
        setTrans("EncoderTrans", trans);
    }

    /** 串口：路径、波特率、串口类型；TCP：IP、端口 */
    public DeviceConnection getEncoderSerial() {
        return getConnection("EncoderSerial", LOCALHOST, 10001);
    }

    public void setEncoderSerial(String device, int baudrate, int type) {
        setConnection("EncoderSerial", device, baudrate, type);
    }

    public int getEncoderAddress() {
        // setEncoderAddress stores text unchecked, so the int parse happens only here.
        return Integer.parseInt(get("EncoderAddress", "1"));
    }

    public void setEncoderAddress(String value) {
        set("EncoderAddress", value);
    }

    public DeviceActiveEnum getEncoderActive() {
        // The stored int goes through DeviceActiveEnum.fromInt, and a missing row uses 0.
        return DeviceActiveEnum.fromInt(Integer.parseInt(get("EncoderActive", "0")));
    }

    public void setEncoderActive(int value) {
        set("EncoderActive", value);
    }

    /** R.array.encoder_type 的下标 */
    public int getEncoderType() {
        return Integer.parseInt(get("EncoderType", "0"));
    }

    public void setEncoderType(int value) {
        set("EncoderType", value);
    }

    // ---------- 电台 ----------

    public DeviceTransEnum getRadioTrans() {
        return getTrans("RadioTrans");
    }

    public void setRadioTrans(DeviceTransEnum trans) {
        setTrans("RadioTrans", trans);
    }

    public DeviceConnection getRadioSerial() {
        // Radio defaults, taken per missing row, are /dev/ttyS2, 115200 and type 0.
        return getConnection("RadioSerial", "/dev/ttyS2", 115200);
    }

    public void setRadioSerial(String device, int baudrate, int type) {
        setConnection("RadioSerial", device, baudrate, type);
    }

    // ---------- 差分（NTRIP） ----------

    public DeviceTransEnum getDiffTrans() {
        return getTrans("DiffTrans");
    }

    public void setDiffTrans(DeviceTransEnum trans) {
        setTrans("DiffTrans", trans);
    }

    public DeviceConnection getDiffSerial() {
        // The NTRIP caster IP sits in the device row and its port in the baudrate row, with
        // default port 2101 on the local address.
        return getConnection("DiffSerial", LOCALHOST, 2101);
    }

    public void setDiffSerial(String ip, int port) {
        // IP and port reuse the device and baudrate rows, with type always 0.
        setConnection("DiffSerial", ip, port, 0);
    }

    public NtripParam getDiffParam() {
        // Each NTRIP field is read from its own row into a new NtripParam.
        NtripParam param = new NtripParam();
        param.setUserId(get("DiffNtrip.UserId", ""));
        param.setPwd(get("DiffNtrip.Pwd", ""));
        param.setMountpoint(get("DiffNtrip.Mountpoint", ""));
        return param;
    }

    /**
     * Writes three rows, one for each NtripParam field, under the names that getDiffParam reads.
     */
    public void setDiffNtrip(NtripParam param) {
        set("DiffNtrip.UserId", param.getUserId());
        set("DiffNtrip.Pwd", param.getPwd());
        set("DiffNtrip.Mountpoint", param.getMountpoint());
    }

    // ---------- SDK 差分服务 ----------

    public DeviceTransEnum getSixentsTrans() {
        return getTrans("SixentsTrans");
    }

    public void setSixentsTrans(DeviceTransEnum trans) {
        setTrans("SixentsTrans", trans);
    }

    public DeviceConnection getSixentsSerial() {
        return getConnection("SixentsSerial", LOCALHOST, 8101);
    }

    public void setSixentsSerial(String ip, int port) {
        setConnection("SixentsSerial", ip, port, 0);
    }

    public String getSixentsAk() {
        return get("SixentsAk", "");
    }

    public void setSixentsAk(String value) {
        set("SixentsAk", value);
    }

    public String getSixentsAs() {
        return get("SixentsAs", "");
    }

    public void setSixentsAs(String value) {
        set("SixentsAs", value);
    }

    public String getSixentsSn() {
        return get("SixentsSn", "");
    }

    public void setSixentsSn(String value) {
        set("SixentsSn", value);
    }

    public String getSixentsMount() {
        return get("SixentsMount", "");
    }

    public void setSixentsMount(String value) {
        set("SixentsMount", value);
    }

    public int getSixentsType() {
        return Integer.parseInt(get("SixentsType", "1005"));
    }

    public void setSixentsType(int value) {
        set("SixentsType", value);
    }

    // ---------- 平台上传（HTTP） ----------

    public DeviceTransEnum getUploadTrans() {
        return getTrans("UploadTrans");
    }

    public void setUploadTrans(DeviceTransEnum trans) {
        setTrans("UploadTrans", trans);
    }

    public DeviceConnection getUploadSerial() {
        // The HTTP upload target's IP is read from the device row and its port from the baudrate
        // row.
        return getConnection("UploadSerial", LOCALHOST, 8080);
    }

    public void setUploadSerial(String ip, int port) {
        setConnection("UploadSerial", ip, port, 0);
    }

    // ---------- 物联网（MQTT） ----------

    public DeviceTransEnum getIotTrans() {
        return getTrans("IotTrans");
    }

    public void setIotTrans(DeviceTransEnum trans) {
        setTrans("IotTrans", trans);
    }

    /**
     * The MQTT broker's IP and port sit in the device and baudrate rows, with default port 1883 on
     * the local address.
     */
    public DeviceConnection getIotSerial() {
        return getConnection("IotSerial", LOCALHOST, 1883);
    }

    public void setIotSerial(String ip, int port) {
        setConnection("IotSerial", ip, port, 0);
    }

    public String getIotProductId() {
        return get("IotProductId", "");
    }

    public void setIotProductId(String value) {
        set("IotProductId", value);
    }

    public String getIotDeviceName() {
        return get("IotDeviceName", "");
    }

    public void setIotDeviceName(String value) {
        set("IotDeviceName", value);
    }

    public String getIotDevicePsk() {
        return get("IotDevicePsk", "");
    }

    public void setIotDevicePsk(String value) {
        set("IotDevicePsk", value);
    }

    // ---------- 标签打印机（TCP，PrinterUtil） ----------

    /** 设备为 IP，波特率位为端口 */
    public DeviceConnection getPrinterSerial() {
        return getConnection("PrinterSerial", LOCALHOST, 9100);
    }

    /**
     * The port goes to the PrinterSerial.Baudrate row, and type is always 0.
     */
    public void setPrinterSerial(String ip, int port) {
        setConnection("PrinterSerial", ip, port, 0);
    }

    // ---------- CAN ----------

    public DeviceTransEnum getCanTrans() {
        return getTrans("CanTrans");
    }

    public void setCanTrans(DeviceTransEnum trans) {
        setTrans("CanTrans", trans);
    }

    /** 端口名（R.array.can_port）与波特率（R.array.can_bandrate） */
    public DeviceConnection getCanSerial() {
        // Defaults are can0 at 250000; the type row is read, but setCanSerial always writes 0.
        return getConnection("CanSerial", "can0", 250000);
    }

    public void setCanSerial(String device, int baudrate) {
        setConnection("CanSerial", device, baudrate, 0);
    }

    public int getPadType() {
        return Integer.parseInt(get("PadType", "0"));
    }

    public void setPadType(int value) {
        set("PadType", value);
    }

    // ---------- 倾角、电流、霍尔、拖管泵：sensor 为 "Inclination"、"Electric"、"Hall"、"DragPump" ----------

    private static final List<String> SENSORS = Arrays.asList("Inclination", "Electric", "Hall", "DragPump");

    public DeviceTransEnum getSensorTrans(String sensor) {
        // Row names are built from the sensor name, so "Hall" reads HallTrans.
        return getTrans(sensor + "Trans");
    }

    public void setSensorTrans(String sensor, DeviceTransEnum trans) {
        setTrans(sensor + "Trans", trans);
    }

    /** 默认本机 TCP 端口，倾角、电流、霍尔、拖管泵依次为 10002 至 10005 */
    public DeviceConnection getSensorSerial(String sensor) {
        // The port is 10002 plus the sensor's index in SENSORS: Hall is index 2, giving 10004; an
        // unknown sensor gives index -1 and 10001.
        return getConnection(sensor + "Serial", LOCALHOST, 10002 + SENSORS.indexOf(sensor));
    }

    public void setSensorSerial(String sensor, String device, int baudrate, int type) {
        setConnection(sensor + "Serial", device, baudrate, type);
    }

    /** 设备地址(RTU 地址)，默认 1 */
    public int getSensorAddress(String sensor) {
        // The row is the sensor name plus "Address", such as ElectricAddress, and it is parsed as
        // int on each read.
        return Integer.parseInt(get(sensor + "Address", "1"));
    }

    /**
     * Takes text, so a non-integer is stored and later makes getSensorAddress throw.
     */
    public void setSensorAddress(String sensor, String value) {
        set(sensor + "Address", value);
    }
}
