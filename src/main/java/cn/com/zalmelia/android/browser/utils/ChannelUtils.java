/*
 * Keeps the user's selected city as a JSON string in the preference file "selected_file" under a
 * key the caller chooses. It also finds area ids in a bundled area-tree config whose cities are
 * grouped under letter keys A to Z. getAreaIdByCity loads that config and flattens it through
 * getCityInfos. That method relies on parseQuaCitySwitchJSON, which in turn uses parseJsonArray
 * and parseJsonObject.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;

import cn.com.zalmelia.android.browser.model.CityInfo;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道工具类
 *
 */
public class ChannelUtils {
    /**
     * 系统配置的频道文件名称
     */
    public static final String default_channel = "default_channel.config";

    /**
     * 记录用户选择城市的配置文件
     */
    public static final String SAVE_KEY = "selected_city_key";
    public static final String CITY_LIST_INFO="area_tree.config";

    // 使用场景
    public static final String INFORMATION_SELECT_CITY ="information_ctiy";
    public static final String PRODUCT_SELECT_CITY="product_city";

    /**
     * Getters never return null: a null id falls back to Env.cityId, and other fields fall back to
     * "". optString gives "" for missing keys, so these fallbacks apply only when null is set
     * directly.
     */
    public static  class SelectedCity{
        private String id ;
        private String Name;
        private String pro;
        private String city;
        public String getId() {
            if(id==null) return Env.cityId;
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getName() {
            if(Name==null) return "";
            return Name;
        }
        public void setName(String name) {
            Name = name;
        }
        public String getPro() {
            if(pro==null) return "";
            return pro;
        }
        public void setPro(String pro) {
            this.pro = pro;
        }
        public String getCity() {
            if(city==null) return "";
            return city;
        }
        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * 获取选中的频道或城市，如果未获取，设置默认值
     * @param key 保存文件的key值
     */
    public static SelectedCity getSelectedCity(Context context,String key) {
        // Defaults when nothing is saved: id "100000", a fixed name, and empty province and
        // cityIp.
        return getSelectedCity(context, key, "100000", "\u5168\u56fd", "", "");
    }

    /**
     * 获取选中的频道或城市，如果未获取，设置默认值
     * @param key 保存文件的key值
     * @param defaultId 默认id
     * @param defaultCity 默认城市名称
     * @param pro 默认省份
     * @param cityIp 默认Ip
     */
    public static SelectedCity getSelectedCity(Context context,String key, String defaultId, String defaultCity, String pro,String cityIp) {
        // The default is built as a single-quoted JSON-like string, which org.json accepts. If the
        // stored or default text does not parse, the exception is printed and null is returned, so
        // callers must check.
        String cityName = PreferencesUtils.getPreference(context,
                "selected_file", key, "{id:'" + defaultId + "',name:'" + defaultCity + "',cityIp:'" + cityIp + "',pro:'" + pro + "'}");
        SelectedCity city = null;
        try {
            JSONObject obj = new JSONObject(cityName);

            city = new SelectedCity();
            city.setId(obj.optString("id"));
            city.setName(obj.optString("name"));
            // The stored "cityIp" key is read into the city field, matching what setSelectedCity
            // writes from its cityIp argument.
            city.setCity(obj.optString("cityIp"));
            city.setPro(obj.optString("pro"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return city;
    }


    /**
     * 保存选中的频道或城市
     */
    public static void setSelectedCity(Context context, String key, String id, String Name, String cityIp,String fullName) {
        // A null argument removes its key, because org.json's put drops null values. On read that
        // key then comes back as "".
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("name", Name);
            obj.put("cityIp", cityIp);
            // fullName is stored under "pro" and read back by getSelectedCity as the province.
            obj.put("pro", fullName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferencesUtils.setPreferences(context, "selected_file", key,
                obj.toString());
    }
    /**
     * 通过城市名称获取地区id
     */
    public static String getAreaIdByCity(Context context, String curName) {
        // Returns "" for a null or empty name, for no match, and for any exception while loading
        // or parsing.
        String areaId = "";
        if (curName == null || curName.equals("")) return areaId;
        try {
            JSONObject mDataObj = InternalConfigUtil.getJsonObjectByFile(context, ChannelUtils.CITY_LIST_INFO);
            ArrayList<String> indexs = new ArrayList<String>();
            List<CityInfo> citys = getCityInfos(mDataObj, indexs);
            if (citys != null) {
                for (CityInfo cityinfo : citys) {
                    if (cityinfo != null && cityinfo.getCityIp() != null) {
                        String cityName = cityinfo.getCityIp();
                        // Match rule: equal, or either name contains the other, and the first hit
                        // in A to Z order wins. "Shanghai City" matches cityIp "Shanghai". An
                        // entry with an empty cityIp matches any name, since every string contains
                        // "".
                        if (curName.equals(cityName) || curName.contains(cityName) || cityName.contains(curName)) {
                            areaId = cityinfo.getId();
                            return areaId;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return areaId;
    }

    /**
     * 从Object读取城市信息
     */
    public static List<CityInfo> getCityInfos(JSONObject jsonObject, ArrayList<String> indexs) {
        List<CityInfo> list = null;

        Map<Character, List<CityInfo>> map = parseQuaCitySwitchJSON(jsonObject);
        if (map != null) {
            list = new ArrayList<CityInfo>();
            List<CityInfo> cityInfos = null;
            for (char i = 'A'; i <= 'Z'; i++) {
                cityInfos = map.get(i);
                if (cityInfos != null && cityInfos.size() > 0) {
                    indexs.add(i + "");
                    for (CityInfo cityInfo : cityInfos) {
                        CityInfo cityInfoT=new CityInfo();
                        cityInfoT.setId(cityInfo.getId());
                        cityInfoT.setCity(cityInfo.getCity());
                        cityInfoT.setCityIp(cityInfo.getCityIp());
                        cityInfoT.setPro(cityInfo.getPro());
                        cityInfoT.setCharacter(i+"");
                        list.add(cityInfoT);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only the uppercase single-letter keys A to Z are read. Other keys and empty arrays are
     * skipped, so a letter with no cities has no map entry.
     */
    private static Map<Character, List<CityInfo>> parseQuaCitySwitchJSON(JSONObject jsonObject) {
        Map<Character, List<CityInfo>> maps = null;
        if (jsonObject == null) return maps;
        maps = new HashMap<Character, List<CityInfo>>();
        for (char i = 'A'; i <= 'Z'; i++) {
            JSONArray jsArray = jsonObject.optJSONArray(i + "");
            if (jsArray != null && jsArray.length() > 0) {
                maps.put(i, parseJsonArray(jsArray));
            }
        }
        return maps;
    }

    private static List<CityInfo> parseJsonArray(JSONArray array) {
        List<CityInfo> lists = new ArrayList<CityInfo>();
        if (array == null) return lists;
        int length = array.length();
        CityInfo cityInfo = null;
        for (int i = 0; i < length; i++) {
            // Elements that are not JSON objects give null and are left out of the list.
            cityInfo = parseJsonObject(array.optJSONObject(i));
            if (cityInfo != null) lists.add(cityInfo);
        }
        return lists;
    }

    private static CityInfo parseJsonObject(JSONObject jobject) {
        if (jobject == null) return null;
        CityInfo cityInfo = new CityInfo();
        // The config's "areaId" key becomes the city id that getAreaIdByCity returns.
        cityInfo.setId(jobject.optString("areaId"));
        cityInfo.setCity(jobject.optString("city"));
        cityInfo.setCityIp(jobject.optString("cityIp"));
        cityInfo.setPro(jobject.optString("pro"));
        return cityInfo;
    }

}
