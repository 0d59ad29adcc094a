/*
 * Stand-in for the vrservice app's parameters provider (com.huawei.vrservice, not in this
 * project): thermal parameters from a table keyed by helmet, phone and app type, the commands it
 * is sent (answered by their cmdType) and the data reported to it.
 */
package com.huawei.vrinstaller.service;

import com.huawei.vrinstaller.VrParamsProviderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VrParamsProviderService extends VrParamsProviderInterface.Stub {
    private final Map<String, Map<String, Integer>> mThermalTable = new HashMap<>();
    private final List<Map<String, String>> mCommands = new ArrayList<>();
    private final List<String> mReports = new ArrayList<>();

    private static String key(Object helmetType, Object phoneType, Object appType) {
        return helmetType + "/" + phoneType + "/" + appType;
    }

    /**
     * Gives the parameters for the helmet, phone and app types in the query, or an empty map.
     */
    @Override
    public synchronized Map queryThermalParams(Map query) {
        Map<String, Integer> params = mThermalTable.get(key(query.get("helmetType"), query.get("phoneType"),
                query.get("appType")));
        return params == null ? new HashMap<String, Integer>() : new HashMap<>(params);
    }

    /**
     * Records the command and answers with its type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized Map sendCommand(Map command) {
        mCommands.add(new HashMap<String, String>(command));
        Map<String, String> result = new HashMap<>();
        result.put("cmdType", String.valueOf(command.get("cmdType")));
        return result;
    }

    @Override
    public synchronized void reportData(String data) {
        mReports.add(data);
    }

    // Host side

    public synchronized void putThermalParams(String helmetType, String phoneType, String appType,
            Map<String, Integer> params) {
        mThermalTable.put(key(helmetType, phoneType, appType), new HashMap<>(params));
    }

    public synchronized List<Map<String, String>> getCommands() {
        return new ArrayList<>(mCommands);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(mReports);
    }
}
