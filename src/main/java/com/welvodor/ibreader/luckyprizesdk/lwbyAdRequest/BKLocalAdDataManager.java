/*
 * Keeps ad position data in a shared in-memory map keyed by position and mirrors it to a private
 * JSON file. Loading reads the file, parses each numeric key into a position and adds only
 * positions not already in memory. Saving replaces the position in memory at once and queues a
 * background task. That task merges the cached map with the new entry, serializes it, writes a
 * temp file and renames it over the data file. getAdPosInfo hands out clones of cached entries, so
 * loading or saving must have run first for lookups to return anything.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.CustomThreadFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 本地广告数据
 */
public class BKLocalAdDataManager {

    private static BKLocalAdDataManager sInstance;

    // 广告数据文件存储
    private static final String AD_DATA_INFO = "ad_data_info";
    // 广告数据临时文件，写入完成后重命名为正式文件
    private static final String AD_TEMP_DATA_INFO = "ad_temp_data_info";
    // 写入文件的线程池
    public static ThreadPoolExecutor WRITE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000), new CustomThreadFactory("write-ad-data-log"), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Legacy private files path; writeAdData resolves the files it renames through the context.
     */
    private static final String SYSTEM_PRIVATE_PATH = Environment.getDataDirectory() + "/data/" + Tools.getPackageName() + "/files/";


    // 内存广告数据，key => 广告pos, value => 单个广告映射bean
    private static ConcurrentHashMap<Integer, AdConfigModel.AdPosInfo> firstLoadAdDataMap = new ConcurrentHashMap<>();

    private BKLocalAdDataManager() {

    }

    public static BKLocalAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKLocalAdDataManager.class) {
                if (sInstance == null)
                    sInstance = new BKLocalAdDataManager();
            }
        }
        return sInstance;
    }

    /**
     * 获取广告位信息的副本
     *
     * @param position 广告位
     * @return 广告位信息，不存在或复制失败时为 null
     */
    public AdConfigModel.AdPosInfo getAdPosInfo(int position) {
        // An empty map means nothing has been loaded or saved yet, so every position returns null.
        // The cached entry is cloned so callers get their own object, and a failing clone yields
        // null instead of the cached entry.
        if (firstLoadAdDataMap != null && !firstLoadAdDataMap.isEmpty()) {
            AdConfigModel.AdPosInfo adPosInfo = firstLoadAdDataMap.get(position);
            if (adPosInfo == null) {
                return null;
            }
            try {
                AdConfigModel.AdPosInfo copy = adPosInfo.clone();
                if (copy != null) {
                    copy.hasAdData();
                }
                return copy;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 获取广告位的第一条广告数据
     *
     * @param position 广告位
     */
    public AdConfigModel.AdPosItem getAdPosItemByPosition(int position) {
        AdConfigModel.AdPosInfo info = getAdPosInfo(position);
        if (info != null) {
            return info.getFirstAdPosItem();
        }
        return null;
    }

    /**
     * 判断内存中的广告映射是否为空
     * @return 是否为空，true => 为空，false => 不为空
     */
    public boolean adMapEmpty() {
        if (firstLoadAdDataMap == null
                || firstLoadAdDataMap.isEmpty()
                ) {
            return true;
        }
        return false;
    }

    /**
     * 加载本地广告数据
     */
    public Map<Integer, AdConfigModel.AdPosInfo> loadLocalAdDataMap() {
        // 数据加载初始化后会单独存入内存中
        Map<Integer, AdConfigModel.AdPosInfo> map = getAdDataMapFromFile();
        // A missing or empty file gives null even when memory already holds entries. Otherwise the
        // shared live map is returned, not a copy.
        if (map != null && !map.isEmpty()) {
            return map;
        }
        return null;
    }

    /**
     * 写入广告文件
     *
     * @param info
     */
    public void writeAdDataToDisk(AdConfigModel.AdPosInfo info) {
        if (info == null) {
            return;
        }
        // The write is only queued, so the file may lag behind memory. The put below happens at
        // once on the caller's thread while the writer thread may be adding file entries to the
        // same map, which is why that map is concurrent.
        writeAdDataInternal(info);
        // 同时放入到新映射中
        firstLoadAdDataMap.put(info.adPos, info);
    }


    /******************************    private    ******************************/

    /**
     * 将广告配置中的广告位放入内存映射
     *
     * @param model 广告配置
     * @return 广告映射
     */
    private Map<Integer, AdConfigModel.AdPosInfo> getAdDataMap(AdConfigModel model) {
        if (model == null) {
            return null;
        }
        List<AdConfigModel.AdPosInfo> list = model.adInfoList;
        if (list != null && !list.isEmpty()) {
            for (AdConfigModel.AdPosInfo info : list) {
                if (info == null) {
                    continue;
                }
                // Unlike the file loader, this overwrites existing entries, so a model passed here
                // wins over what is already in memory.
                firstLoadAdDataMap.put(info.adPos, info);
            }
            return firstLoadAdDataMap;
        }
        return null;
    }

    /**
     * 直接获取所有的广告映射数据
     *
     * @return 广告映射
     */
    private Map<Integer, AdConfigModel.AdPosInfo> getAdDataMapFromFile() {
        // Yields null only when the file could not be read or is empty. Any other result is the
        // shared cache map after the file's positions were merged in.
        String mapJson = loadAdFileData();
        return getAdDataMap(mapJson);
    }

    /**
     * 获取广告数据文件加载的广告数据映射
     *
     * @return 广告数据json
     */
    private String loadAdFileData() {

        FileInputStream fi = null;
        InputStreamReader streamReader = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            // Any failure, such as the file not existing yet, is printed and leaves the builder
            // empty, so the caller gets an empty string.
            fi = ApplicationData.globalContext.openFileInput(AD_DATA_INFO);
            streamReader = new InputStreamReader(fi);
            br = new BufferedReader(streamReader);
            String tempLine;
            while ((tempLine = br.readLine()) != null) {
                // Line breaks are dropped when lines are joined. JSON parsing does not depend on
                // them outside string values.
                sb.append(tempLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * 解析广告映射Json并放入内存映射
     *
     * @param mapJson 广告映射Json
     * @return 广告映射bean
     */
    private Map<Integer, AdConfigModel.AdPosInfo> getAdDataMap(String mapJson) {
        if (TextUtils.isEmpty(mapJson)) {
            return null;
        }

        try {
            // The file holds one JSON object whose keys are positions in string form; for example,
            // key "12" holds the entry for position 12. This is how Gson serializes the writer's
            // map with Integer keys.
            JSONObject jsonObject = new JSONObject(mapJson);
            Iterator<String> iterator = jsonObject.keys();
            if (iterator == null) {
                return null;
            }
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object obj = jsonObject.get(key);
                if (obj == null) {
                    continue;
                }
                // Each value is turned back into text and mapped to AdPosInfo with Gson. A key
                // that is not a number, such as "abc", or a value that maps to null is skipped.
                AdConfigModel.AdPosInfo info = ToolsGsonCommon.GsonToBean(obj.toString(), AdConfigModel.AdPosInfo.class);
                Integer position = parseAdPosition(key);
                if (position == null || info == null) {
                    continue;
                }
                // Entries already in memory are at least as new as the file and are kept.
                firstLoadAdDataMap.putIfAbsent(position, info);
            }
        } catch (Throwable e) {
            // A parse error stops the loop but keeps the positions already added, and the shared
            // map is still returned.
            e.printStackTrace();
        }
        return firstLoadAdDataMap;
    }

    /**
     * 写入广告数据
     *
     * @param info 广告位映射信息
     */
    private void writeAdDataInternal(final AdConfigModel.AdPosInfo info) {
        // Runs on the pool's single worker thread, so saves write the file one at a time in queue
        // order. Once 1000 tasks are waiting, DiscardPolicy silently drops new ones, though memory
        // still gets the entry.
        WRITE_THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unless the file is missing, this is a copy of the shared cache map, so the
                    // whole cache is serialized without changing memory. When the file is
                    // missing, a new map holding only this position is written.
                    Map<Integer, AdConfigModel.AdPosInfo> map = getAdDataMapFromFile();
                    map = (map == null) ? new HashMap<Integer, AdConfigModel.AdPosInfo>()
                            : new HashMap<Integer, AdConfigModel.AdPosInfo>(map);
                    // 覆盖该广告位的数据
                    map.put(info.adPos, info);
                    // Gson writes the Integer keys as JSON object keys in string form, which
                    // parseAdPosition turns back into numbers on load.
                    String mapJsonStr = ToolsGsonCommon.GsonString(map);
                    writeAdData(mapJsonStr);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将广告数据内容写入到文件
     *
     * @param adDataStr 广告数据映射字符串
     */
    private void writeAdData(String adDataStr) {
        // An empty payload returns here and leaves the existing data file untouched.
        if (TextUtils.isEmpty(adDataStr)) {
            return;
        }
        FileOutputStream fo = null;
        OutputStreamWriter streamWriter = null;
        BufferedWriter bw = null;
        try {
            // MODE_PRIVATE replaces any temp file left over from an earlier attempt.
            fo = ApplicationData.globalContext.openFileOutput(AD_TEMP_DATA_INFO, Context.MODE_PRIVATE);
            streamWriter = new OutputStreamWriter(fo);
            bw = new BufferedWriter(streamWriter);
            bw.write(adDataStr);
            // The buffered text is pushed into the temp file before the rename, because the rename
            // makes this file the one loadAdFileData reads.
            bw.flush();
            File fileText = ApplicationData.globalContext.getFileStreamPath(AD_TEMP_DATA_INFO);
            File fileNewText = ApplicationData.globalContext.getFileStreamPath(AD_DATA_INFO);
            // Readers only ever open ad_data_info, so the temp name itself is never parsed.
            fileText.renameTo(fileNewText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (streamWriter != null) {
                try {
                    streamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取广告位置
     *
     * @param key
     * @return
     */
    private Integer parseAdPosition(String key) {
        try {
            // For example, "12" gives 12 and "ad" gives null, which makes the caller skip that
            // entry.
            return Integer.parseInt(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从内存映射中获取有数据的对应广告
     *
     * @param position
     * @return
     */
    private AdConfigModel.AdPosInfo getAdPosInfoFromFirstLoad(int position) {
        if (firstLoadAdDataMap != null && !firstLoadAdDataMap.isEmpty()) {
            AdConfigModel.AdPosInfo adPosInfo = firstLoadAdDataMap.get(position);
            // Returns the cached object itself, not a clone, and only when hasAdData reports data.
            if (adPosInfo != null && adPosInfo.hasAdData()) {
                return adPosInfo;
            }
        }
        return null;
    }

    /**
     * 从本地文件获取有数据的对应广告
     *
     * @param position
     * @return
     */
    private AdConfigModel.AdPosInfo getAdPosInfoFromFile(int position) {
        // Reads the file and merges it into the shared map first, so the lookup also sees
        // positions that were saved only in memory.
        Map<Integer, AdConfigModel.AdPosInfo> map = getAdDataMapFromFile();
        if (map != null && !map.isEmpty()) {
            AdConfigModel.AdPosInfo adPosInfo = map.get(position);
            if (adPosInfo != null && adPosInfo.hasAdData()) {
                return adPosInfo;
            }
        }
        return null;
    }

}
