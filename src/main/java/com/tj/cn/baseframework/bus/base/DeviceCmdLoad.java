/*
 * Reads the preset command lists for one device key from assets/cmd.json with Gson.
 */
package com.tj.cn.baseframework.bus.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 从 assets/cmd.json({"设备键":[{"name","cmd","hex","crlf"}...]})读取设备的预置终端命令。
 */
public class DeviceCmdLoad {

    private static final String FILE = "cmd.json";

    /**
     * 没有命令时返回空列表
     */
    public static List<Cmd> loadCmd(Context context, String deviceKey) {
        // The file is opened and parsed in full on every call; nothing is cached.
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), StandardCharsets.UTF_8)) {
            // Malformed JSON raises Gson's unchecked JsonSyntaxException, which the IOException
            // catch does not handle. An empty file parses to null, and the code handles that case.
            Map<String, List<Cmd>> all = new Gson().fromJson(reader, new TypeToken<Map<String, List<Cmd>>>() {
            }.getType());
            List<Cmd> list = all == null ? null : all.get(deviceKey);
            if (list != null) {
                return list;
            }
        } catch (IOException ignored) {
        }
        // Reached for a missing file, an unknown key or a null entry, and returns a new empty list
        // each time.
        return new ArrayList<>();
    }
}
