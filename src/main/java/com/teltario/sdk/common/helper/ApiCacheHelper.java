/*
 * Fetches four server resources (article categories, game box download info, home banners and a
 * list of game box package names) and caches each in SPUtils under its own key. The getters read
 * these keys back and fall back to built-in defaults or empty results. init starts all four
 * requests at once with no order between them, and each success callback overwrites its key. A
 * failed request leaves the earlier cached value in place. Getters read only the cache, so a call
 * made before a request finishes sees the previous value or the fallback.
 */
package com.teltario.sdk.common.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.data.HomeBanner;
import com.teltario.sdk.data.ZBoxDownload;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ApiCacheHelper {

    /**
     * Cache key for the raw category JSON; the default below is parsed only when the cached value
     * yields no entries.
     */
    private final static String ARTICLE_CLASSIFY_KEY = "ARTICLE_CLASSIFY_KEY";
    /**
     * Fallback category list: a JSON array of objects, each mapping a classify code to its display
     * name, in the shape articleClassifyToMap reads.
     */
    private final static String DEFAULT_ARTICLE_CLASSIFY_JSON = "" +
            "[{\"classify\":\"notice\",\"classify_name\":\"公告\"}," +
            "{\"classify\":\"news\",\"classify_name\":\"新闻\"}," +
            "{\"classify\":\"evaluation\",\"classify_name\":\"评测\"}," +
            "{\"classify\":\"novice\",\"classify_name\":\"新手\"}," +
            "{\"classify\":\"talk\",\"classify_name\":\"杂谈\"}," +
            "{\"classify\":\"activity\",\"classify_name\":\"活动\"}," +
            "{\"classify\":\"middle\",\"classify_name\":\"中期\"}," +
            "{\"classify\":\"higher\",\"classify_name\":\"高阶\"}," +
            "{\"classify\":\"rank\",\"classify_name\":\"榜单\"}," +
            "{\"classify\":\"column\",\"classify_name\":\"专栏\"}]\n";

    private final static String HOME_BANNER_KEY = "HOME_BANNER_KEY";
    private final static String GAME_BOX_PACKAGES_KEY = "GAME_BOX_PACKAGES_KEY";
    private final static String GAME_BOX_DOWNLOAD_KEY = "GAME_BOX_DOWNLOAD_KEY";

    /**
     * Fallback download record, a one-element array in the shape parseZBoxDownload expects;
     * getGameBoxDownloadData takes its first element when the cache can't be parsed.
     */
    private final static String DEFAULT_GAME_BOX_JSON = "[" +
            "{\"_id\": \"60b731a47e237b632f4fb7cc\"," +
            "\"version\": \"3.9.5\"," +
            "\"channel\": \"ZQ_203\"," +
            "\"file_size\": \"16.57M\"," +
            "\"channel_note\": \"示例安卓sdk\"," +
            "\"download_url\": \"https://api.sdk.example/zqzs?version=3.9.5&channel=ZQ_203\"," +
            "\"download_image\": \"https://static.sdk.example/images/app_download_02.png\"}" +
            "]";

    public static ApiCacheHelper getInstance() {
        return ApiCacheHolder.INSTANCE;
    }

    /**
     * Each call enqueues four independent requests, so calling it again simply refreshes whichever
     * keys succeed.
     */
    public void init() {
        loadArticleClassify();
        loadGameBoxDownloadData();
        loadBanner();
        loadGameBoxPackages();
    }

    private void loadGameBoxPackages() {
        RetrofitUtils.getApi().loadAppPackages()
                .enqueue(new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            // The body is stored as raw text without validation; getZBoxPackages
                            // parses it later and ignores failures.
                            SPUtils.setString(GAME_BOX_PACKAGES_KEY, response.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadBanner() {
        RetrofitUtils.getApi().getHomeBanner()
                .enqueue(new MainThreadCallBack<List<HomeBanner>>() {
                    @Override
                    public void onMainThreadSuccess(Call<List<HomeBanner>> call, List<HomeBanner> response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            // An empty list is not saved, so banners from an earlier successful
                            // load stay cached; a null response throws here and is swallowed by
                            // the catch.
                            if (!response.isEmpty()) {
                                for (final HomeBanner homeBanner : response) {
                                    // Each banner image is passed to ImageHelper.fetchImage before
                                    // the list is serialized back to JSON and saved.
                                    ImageHelper.fetchImage(homeBanner.getImage());
                                }
                                SPUtils.setString(HOME_BANNER_KEY, new Gson().toJson(response));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadArticleClassify() {
        RetrofitUtils.getApi().getArticleClassify()
                .enqueue(new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            SPUtils.setString(ARTICLE_CLASSIFY_KEY, response.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadGameBoxDownloadData() {
        RetrofitUtils.getApi().getBoxDownloadData().enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // The raw body is saved before parsing, so even a body that fails to parse is
                    // cached and getGameBoxDownloadData then falls back to the default; only a
                    // parsed record triggers the image fetch.
                    String boxJson = response.string();
                    SPUtils.setString(GAME_BOX_DOWNLOAD_KEY, boxJson);
                    ZBoxDownload zBoxDownload = parseZBoxDownload(boxJson);
                    if (zBoxDownload != null) {
                        ImageHelper.fetchImage(zBoxDownload.getImage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ZBoxDownload getGameBoxDownloadData() {
        String boxJson = SPUtils.getString(GAME_BOX_DOWNLOAD_KEY);
        ZBoxDownload netData = parseZBoxDownload(boxJson);
        // parseZBoxDownload returns null for an empty cache, malformed JSON, an empty array or a
        // JSON null, and all of these take the default record.
        if (netData == null) {
            // 异常情况解析默认的数据
            Type type = new TypeToken<List<ZBoxDownload>>() {
            }.getType();
            List<ZBoxDownload> zBoxDownLoads = new Gson().fromJson(DEFAULT_GAME_BOX_JSON, type);
            netData = zBoxDownLoads.get(0);
        }
        return netData;
    }

    @Nullable
    private ZBoxDownload parseZBoxDownload(String boxJson) {
        Type type = new TypeToken<List<ZBoxDownload>>() {
        }.getType();
        try {
            // Empty or null input returns null without reporting. Only the first element is used:
            // an empty array throws IndexOutOfBoundsException, and a JSON null makes fromJson
            // return null so get throws. Both reach the catch, go to ExceptionHelper and end as
            // null.
            if (!TextUtils.isEmpty(boxJson)) {
                List<ZBoxDownload> zBoxDownLoads = new Gson().fromJson(boxJson, type);
                return zBoxDownLoads.get(0);
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
        return null;
    }

    public Map<String, String> getArticleClassify() {
        String articleClassify = SPUtils.getString(ARTICLE_CLASSIFY_KEY);
        Map<String, String> spMap = articleClassifyToMap(articleClassify);
        // Empty means nothing was cached or parsing failed before the first entry; a partly parsed
        // cache is returned as is and the default is not used.
        if (spMap.isEmpty()) {
            spMap = articleClassifyToMap(DEFAULT_ARTICLE_CLASSIFY_JSON);
        }
        return spMap;
    }

    private Map<String, String> articleClassifyToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            // Entries are added one by one, so a JSONException at element i keeps elements 0 to
            // i-1; for example, if the fourth object lacks classify_name, three entries are
            // returned. A repeated classify code keeps the later name.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String classify = jsonObject.getString("classify");
                String classifyName = jsonObject.getString("classify_name");
                map.put(classify, classifyName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @NonNull
    public List<HomeBanner> getHomeBanner() {
        try {
            String bannerJson = SPUtils.getString(HOME_BANNER_KEY);
            Type type = new TypeToken<List<HomeBanner>>() {
            }.getType();
            // fromJson returns null when nothing is cached; that case and any parse error give a
            // new empty list, matching @NonNull.
            List<HomeBanner> homeBannerList = new Gson().fromJson(bannerJson, type);
            if (homeBannerList != null) {
                return homeBannerList;
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public List<String> getZBoxPackages() {
        List<String> packages = new ArrayList<>();
        try {
            String packagesJson = SPUtils.getString(GAME_BOX_PACKAGES_KEY);
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> apiPackages = new Gson().fromJson(packagesJson, type);
            if (apiPackages != null) {
                packages = apiPackages;
            }
        } catch (Exception ignored) {
        }
        // The hard-coded package name is appended when absent, so the result always holds at least
        // that entry, and a cached list that already contains it is not duplicated.
        if (!packages.contains("com.beieryouxi.zqyxh")) {
            packages.add("com.beieryouxi.zqyxh");
        }
        return packages;
    }

    private static class ApiCacheHolder {
        /**
         * Created when the holder class is first used, which the JVM initializes once, so
         * getInstance needs no locking.
         */
        private static final ApiCacheHelper INSTANCE = new ApiCacheHelper();
    }

}
