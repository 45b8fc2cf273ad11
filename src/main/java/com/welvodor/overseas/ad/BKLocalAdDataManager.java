/*
 * Keeps ad-position data in a static in-memory map shared by every method here, and mirrors it to
 * a JSON file in the app's private files, with a bundled assets JSON as the fallback source.
 * loadLocalAdDataMap must run before lookups, since lookups read only the map: it fills the map
 * from the file, or from assets when the file yields nothing. writeAdDataToDisk updates the map at
 * once, then hands a task to an executor that merges file contents with the map, writes a temp
 * file and renames it over the data file. Position 1 is also saved to settings prefs.
 */
package com.welvodor.overseas.ad;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jianshu.foundation.util.SettingsPrefs;

import org.json.JSONObject;

/**
 * 负责广告数据在本地的存取与获取
 */
public class BKLocalAdDataManager {

    private BKLocalAdDataManager() {

    }

    private static BKLocalAdDataManager sInstance;

    public static BKLocalAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKLocalAdDataManager.class) {
                if (sInstance == null) {
                    sInstance = new BKLocalAdDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 本地广告数据缓存
     */
    private static final ConcurrentHashMap<Integer, AdInfoBean.AdInfoWrapper> adInfoDataMap = new ConcurrentHashMap<>();

    /**
     * Legacy private files path; writeAdData resolves the files it renames through the context.
     */
    private static final String SYSTEM_PRIVATE_PATH = Environment.getDataDirectory() + "/data/" + Tools.getPackageName() + "/files/";


    /**
     * Names resolved in the app's private files directory: the temp file is written in full and
     * then renamed onto the data file.
     */
    private static final String AD_DATA_INFO = "new_ad_data_info";
    private static final String AD_TEMP_DATA_INFO = "new_ad_temp_data_info";
    /**
     * Asset bundled with the app, read as UTF-8 when the data file gives nothing to load.
     */
    private static final String PLATFORM5_LOCAL_AD_DATA_FILE_NAME = "platform_5_new_local_ad_data.json";

    // 默认编码类型
    protected static final String DEFAULT_ENCODING = "utf-8";

    /**
     * True before loadLocalAdDataMap has filled the cache, or when neither the file nor the asset
     * produced any entry.
     */
    public boolean adMapEmpty() {
        if (adInfoDataMap.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询广告数据
     *
     * @param adPosition
     * @return
     */
    public AdInfoBean.AdInfoWrapper getAdInfoWrapper(int adPosition) {
        // An empty cache means nothing is loaded yet, so every position misses; the two log lines
        // tell that case apart from a single missing position.
        if (adInfoDataMap.isEmpty()) {
            Trace.d("ad_ad", "getAdPosInfo firstLoadAdDataMap is empty,adPosition:" + adPosition);
            return null;
        }
        AdInfoBean.AdInfoWrapper adPosInfo = adInfoDataMap.get(adPosition);
        if (adPosInfo == null) {
            Trace.d("ad_ad", "getAdPosInfo adPosInfo == null,adPosition:" + adPosition);
            return null;
        }
        return adPosInfo;
    }

    /**
     * 从本地查询指定的广告位数据
     *
     * @param adPosition
     * @return
     */
    public AdInfoBean.AdPosItem getAdPosItemByPosition(int adPosition) {
        // Walks wrapper, levels and price level, then takes the first sub-level and its first ad;
        // a null on the way returns null. For example, a wrapper cleared by removeAdPositionData
        // has null levels and yields null here.
        AdInfoBean.AdInfoWrapper adInfoWrapper = getAdInfoWrapper(adPosition);
        if (adInfoWrapper == null) return null;

        AdInfoBean.AdConfigLevel level = adInfoWrapper.getLevels();
        if (level == null) return null;
        AdInfoBean.PriceLevel priceLevel = level.getPriceLevel();
        if (priceLevel == null) return null;
        List<AdInfoBean.SubPriceLevel> useAdList = priceLevel.getSubLevels();
        if (useAdList.isEmpty()) return null;

        AdInfoBean.SubPriceLevel subPriceLevel = useAdList.get(0);
        if (subPriceLevel == null) return null;
        List<AdInfoBean.AdPosItem> itemList = subPriceLevel.getAds();
        if (itemList.isEmpty()) return null;

        return itemList.get(0);
    }

    /**
     * 将本地数据加载至内存中
     */
    public void loadLocalAdDataMap() {
        // getAdDataMapFromFile returns the live cache itself, so the assets fallback runs only
        // when the file was missing or empty, or when nothing is cached after parsing it; a cache
        // already filled by earlier writes skips the assets even if the file fails to parse.
        Map<Integer, AdInfoBean.AdInfoWrapper> map = getAdDataMapFromFile();
        if (map == null || map.isEmpty()) {
            //从文件中加载数据失败则从assets中的本地数据加载
            getAdDataMapFromLocalString();
            Trace.d("ad_ad", "加载本地广告数据map，从本地字符串返回");
        } else {
            Trace.d("ad_debug", "加载本地广告数据map，从本地文件返回 数据大小：adDataMapFromFile size:" + map.size());
        }
    }

    /**
     * 将本地的广告数据移除，
     *
     * @param adPosition
     */
    public void removeAdPositionData(int adPosition) {
        // The wrapper is the object held in the cache, so nulling its levels changes memory at
        // once; the entry itself stays, and the write persists the emptied wrapper.
        AdInfoBean.AdInfoWrapper wrapper = getAdInfoWrapper(adPosition);
        if (wrapper == null) {
            return;
        }
        wrapper.setLevels(null);
        writeAdDataToDisk(wrapper);
    }

    /**
     * 将广告数据写入到本地
     *
     * @param adPosInfo
     */
    public void writeAdDataToDisk(AdInfoBean.AdInfoWrapper adPosInfo) {
        if (adPosInfo == null) return;
        int adPosition = adPosInfo.getAdPos();
        Trace.d("ad_ad", " ad_data_write:" + adPosition);
        //保存开屏数据单独一份
        if (adPosition == 1) {
            SettingsPrefs.setString2("KEY_SPLASH_COLD_AD_POS_DATA", ToolsGsonCommon.GsonString(adPosInfo));
        }

        // The cache is updated on the calling thread, so later lookups see the new wrapper before
        // the file task has run.
        adInfoDataMap.put(adPosition, adPosInfo);

        //并将本次保存的广告位消息存入本地
        this.writeAdDataInternal(adPosInfo);
    }

    /**
     * 将广告json数据解析后存入内存缓存中
     *
     * @param result 按广告位存储的广告json数据
     * @return 按照广告位数据存储的map
     */
    private Map<Integer, AdInfoBean.AdInfoWrapper> getAdDataMap(String result) {
        // Expects a JSON object whose keys are positions as decimal strings and whose values are
        // wrapper objects: a key "3" caches its wrapper under 3, while a key "abc" fails
        // parseAdPosition and is skipped.
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject json = new JSONObject(result);
            Iterator<String> iterable = json.keys();

            if (iterable == null) return null;

            while (iterable.hasNext()) {
                String key = iterable.next();

                if (TextUtils.isEmpty(key)) continue;

                Object tempValue = json.get(key);
                if (null == tempValue) continue;
                // Each value is turned back into JSON text so the Gson helper can parse it into a
                // wrapper.
                String value = tempValue.toString();


                AdInfoBean.AdInfoWrapper adPosInfo = ToolsGsonCommon.GsonToBean(value, AdInfoBean.AdInfoWrapper.class);
                Integer position = parseAdPosition(key);
                if (position == null || adPosInfo == null) continue;
                // Entries already in memory are at least as new as the file and are kept.
                adInfoDataMap.putIfAbsent(position, adPosInfo);
            }

        } catch (Throwable e) {
            // A parse failure part way through keeps the entries merged before it, and the shared
            // cache is still returned.
            e.printStackTrace();
        }
        // Returns the whole shared cache, not just what this string held, so callers see every
        // cached position.
        return adInfoDataMap;
    }


    /**
     * Fills the cache from a whole AdInfoBean, as parsed from assets; null entries are skipped,
     * and a null bean or a null or empty list returns null with the cache untouched.
     */
    private Map<Integer, AdInfoBean.AdInfoWrapper> getAdDataMap(AdInfoBean adInfoBean) {
        if (adInfoBean == null) return null;
        List<AdInfoBean.AdInfoWrapper> wrapperList = adInfoBean.getAdInfoList();
        if (wrapperList == null || wrapperList.isEmpty()) return null;

        for (AdInfoBean.AdInfoWrapper w : wrapperList) {
            if (w == null) continue;
            adInfoDataMap.put(w.getAdPos(), w);
        }
        Trace.d("ad_debug", "加载 本地字符串 数据成功 size:"+adInfoDataMap.size());
        return adInfoDataMap;
    }

    /**
     * 将广告的json数据转换为map格式
     *
     * @return
     */
    private Map<Integer, AdInfoBean.AdInfoWrapper> getAdDataMapFromFile() {
        // Reads the data file and merges it into the cache; returns null when the file is missing,
        // unreadable or empty.
        long startTime = System.currentTimeMillis();
        String netAdData = loadAdFileData();
        long endTime = System.currentTimeMillis();
        return getAdDataMap(netAdData);
    }

    /**
     * 从assets中的本地数据加载
     *
     * @return
     */
    private Map<Integer, AdInfoBean.AdInfoWrapper> getAdDataMapFromLocalString() {
        long startTime = System.currentTimeMillis();

        String adDataString = loadLocalAdDataString();
        // A null or empty asset string returns null before any parsing.
        if (TextUtils.isEmpty(adDataString)) return null;
        AdInfoBean adInfoBean = ToolsGsonCommon.GsonToBean(adDataString, AdInfoBean.class);
        Map<Integer, AdInfoBean.AdInfoWrapper> adInfoWrapperMap = getAdDataMap(adInfoBean);

        long costTime = System.currentTimeMillis() - startTime;
        if (adInfoWrapperMap != null) {
            Trace.d("ad_debug", "加载本地字符串 costTime:" + costTime + "ms，数据集大小：map.size:" + adInfoWrapperMap.size());
        }

        return adInfoWrapperMap;
    }

    private String loadAdFileData() {
        // Lines are appended with no separator, which drops line breaks. A missing file throws
        // from openFileInput; the exception is printed and an empty string comes back.
        StringBuilder builder = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            fis = AdSdkInitializer.getInstance().getApplication().openFileInput(AD_DATA_INFO);
            isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 将广告数据写入到文件中
     *
     * @param adInfoMap 广告json数据
     */
    private void writeAdData(String adInfoMap) {
        // An empty string returns without touching either file, so the previous data file stays as
        // it was.
        if (TextUtils.isEmpty(adInfoMap)) {
            Trace.d("ad_debug", "广告数据请求成功 将数据保存本地 数据为null：");
            return;
        }
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE opens the temp file from empty, so leftovers from an earlier write are
            // not carried over.
            fos = AdSdkInitializer.getInstance().getApplication().openFileOutput(AD_TEMP_DATA_INFO, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            writer = new BufferedWriter(osw);
            writer.write(adInfoMap);
            writer.flush();
            File sourceFile = AdSdkInitializer.getInstance().getApplication().getFileStreamPath(AD_TEMP_DATA_INFO);
            File targetFile = AdSdkInitializer.getInstance().getApplication().getFileStreamPath(AD_DATA_INFO);
            // The rename comes after flush and inside the try, so if writing throws it is skipped
            // and the old data file remains.
            sourceFile.renameTo(targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeAdDataInternal(AdInfoBean.AdInfoWrapper adInfoWrapper) {
        // The rewrite is handed to the executor from ThreadPoolUtils; any Throwable inside it is
        // printed and that write is dropped.
        ThreadPoolUtils.getInstance().getSingleLocalADExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The live cache (with the file merged in, if there is one) is copied, so the put
                    // below leaves memory as it is. The JSON written holds every cached position,
                    // including ones that came from assets.
                    Map<Integer, AdInfoBean.AdInfoWrapper> adDataMap = getAdDataMapFromFile();
                    adDataMap = new HashMap<Integer, AdInfoBean.AdInfoWrapper>(adDataMap == null ? adInfoDataMap : adDataMap);
                    // Adding the wrapper to the copy makes sure it appears in the written file
                    // even if the cache no longer holds it.
                    adDataMap.put(adInfoWrapper.getAdPos(), adInfoWrapper);

                    String json = ToolsGsonCommon.GsonString(adDataMap);
                    writeAdData(json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String loadLocalAdDataString() {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            final AssetManager assetManager = AdSdkInitializer.getInstance().getApplication().getAssets();
            final InputStream inputStream = assetManager
                    .open(PLATFORM5_LOCAL_AD_DATA_FILE_NAME);
            // Read with DEFAULT_ENCODING and joined without separators; on IOException, such as a
            // missing asset, the method falls through and returns null.
            isr = new InputStreamReader(inputStream, DEFAULT_ENCODING);
            br = new BufferedReader(isr);

            final StringBuilder builder = new StringBuilder();
            for (String line = ""; (line = br.readLine()) != null; ) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null for any key that is not a plain integer, for example "12" gives 12 and "12a"
     * gives null; callers skip such keys.
     */
    private Integer parseAdPosition(String position) {
        try {
            return Integer.parseInt(position);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
