/*
 * Parses the bundled data_dictionary raw resource once into an in-memory tree of provinces, cities
 * and districts, plus a two-level occupation list, and answers name lookups over that tree. The
 * lazily created singleton does the whole load in its constructor, so the first getInstance call
 * pays for reading and parsing the file. clear empties both lists and drops the singleton, so the
 * next getInstance parses the resource again. Lookups that iterate provinces need the load to have
 * produced that list.
 */
package com.jieli.remarry.util;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.DistrictItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.entity.TownItem;
import com.jieli.remarry.entity.ZoneItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryManager {
    private static DictionaryManager instance;
    private List<ProvinceItem> provinces;
    private List<TownItem> occupations;
    private Context context;

    /**
     * Double-checked creation: the unsynchronized null check skips locking once the instance
     * exists. The second check inside the lock stops two threads that both saw null from each
     * building an instance and parsing the file twice.
     */
    public static DictionaryManager getInstance() {
        if (instance == null) {
            synchronized (DictionaryManager.class) {
                if (instance == null) {
                    instance = new DictionaryManager();
                }
            }
        }
        return instance;
    }

    private DictionaryManager() {
        context = RemarryApplication.getAppContext();
        loadDictionary();
    }

    private List<ProvinceItem> parseProvinces(JSONArray provincesJson) {
        // Each parse method maps a null array to length 0 and an empty list. As a result, every
        // parsed province has a non-null cities list, every city a non-null districts list and
        // every occupation a non-null zones list.
        int l = provincesJson == null ? 0 : provincesJson.length();
        List<ProvinceItem> item = new ArrayList<>(l);

        for (int i = 0; i < l; i++) {
            JSONObject pObj = provincesJson.optJSONObject(i);
            ProvinceItem pv = new ProvinceItem();
            // Missing keys fall back to org.json defaults: optInt gives 0 and optString gives an
            // empty string.
            pv.code = pObj.optInt("key");
            pv.name = pObj.optString("value");
            pv.cities = parseCities(pObj.optJSONArray("city"));

            item.add(pv);
        }

        return item;
    }

    private CityItem findCityByName(List<CityItem> cities, String name) {
        // Strips one trailing 市 before an exact comparison unless the name ends in 自治州. For
        // example, 广州市 is looked up as 广州. The name must not be null.
        if (!name.endsWith("自治州") && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        if (cities != null) {
            for(CityItem c : cities) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    private List<CityItem> parseCities(JSONArray citiesJson) {
        int l = citiesJson == null ? 0 : citiesJson.length();
        List<CityItem> item = new ArrayList<>(l);

        for (int i = 0; i < l; i++) {
            JSONObject cObj = citiesJson.optJSONObject(i);
            CityItem ci = new CityItem();
            ci.code = cObj.optInt("key");
            ci.name = cObj.optString("value");
            ci.districts = parseDistricts(cObj.optJSONArray("district"));

            item.add(ci);
        }

        return item;
    }

    private List<DistrictItem> parseDistricts(JSONArray districtsJson) {
        int l = districtsJson == null ? 0 : districtsJson.length();
        List<DistrictItem> item = new ArrayList<>(l);

        for (int i = 0; i < l; i++) {
            JSONObject dObj = districtsJson.optJSONObject(i);
            DistrictItem ci = new DistrictItem();
            ci.code = dObj.optInt("key");
            ci.name = dObj.optString("value");

            item.add(ci);
        }

        return item;
    }

    /**
     * Occupations reuse the region item types: TownItem holds each top-level entry, and its
     * secondOccupation entries are stored as ZoneItem in zones.
     */
    private List<TownItem> parseOccupations(JSONArray occuJson) {
        int l = occuJson == null ? 0 : occuJson.length();
        List<TownItem> item = new ArrayList<>(l);

        for (int i = 0; i < l; i++) {
            JSONObject pObj = occuJson.optJSONObject(i);
            TownItem pv = new TownItem();
            pv.code = pObj.optInt("key");
            pv.name = pObj.optString("value");
            pv.zones = parseSecondOccupations(pObj.optJSONArray("secondOccupation"));

            item.add(pv);
        }

        return item;
    }

    private List<ZoneItem> parseSecondOccupations(JSONArray secJson) {
        int l = secJson == null ? 0 : secJson.length();
        List<ZoneItem> item = new ArrayList<>(l);

        for (int i = 0; i < l; i++) {
            JSONObject cObj = secJson.optJSONObject(i);
            ZoneItem ci = new ZoneItem();
            ci.code = cObj.optInt("key");
            ci.name = cObj.optString("value");

            item.add(ci);
        }

        return item;
    }

    private void loadDictionary() {
        // A null resource string skips parsing and leaves both lists null.
        String json = FileUtils.readRawResource(context, R.raw.data_dictionary);
        JSONObject jObj = null;
        try {
            if (json != null) {
                jObj = new JSONObject(json);
                JSONObject dataObj = jObj.optJSONObject("data");

                // Only the province and occupation keys under data are parsed, and any other key
                // is skipped. Each recognised key is parsed on its own, so the order the keys come
                // in does not matter.
                Iterator<String> keys = dataObj.keys();
                if (keys == null)
                    return;
                while(keys.hasNext()) {
                    String key = keys.next();
                    switch (key) {
                        case "province":
                            provinces = parseProvinces(dataObj.optJSONArray("province"));
                            break;
                        case "occupation":
                            occupations = parseOccupations(dataObj.optJSONArray("occupation"));
                            break;

                    }
                }
            }

        } catch (JSONException e) {
            // A malformed file is only logged, leaving any list not yet assigned as null.
            e.printStackTrace();
        }
    }

    /**
     * With a null province, every province is searched in list order and the first city whose name
     * matches wins. Otherwise only that province's cities are searched. Both paths return null
     * when nothing matches.
     */
    public CityItem findCityByProvince(ProvinceItem province, String city) {
        if (province == null) {
            for(ProvinceItem pro : provinces) {
                CityItem _city = findCityByName(pro.cities, city);
                if (_city != null)
                    return _city;
            }
            return null;
        } else {
            CityItem _city = findCityByName(province.cities, city);
            if (_city != null)
                return _city;
        }

        return null;
    }

    /**
     * Compares names exactly, with none of the 市 stripping the city lookup does. A null or empty
     * list gives null.
     */
    public DistrictItem findDistrictByName(List<DistrictItem> cities, String name) {
        if (cities == null || cities.size() == 0)
            return null;

        for(DistrictItem c : cities) {
            if (c.name.equals(name)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Removes every 省 from the name, or, only when there is none, every 市, then compares exactly.
     * For example, 广东省 becomes 广东 and 北京市 becomes 北京. The name must not be null.
     */
    public ProvinceItem findProvinceByName(String name) {
        if (name.contains("省"))
            name = name.replace("省", "");
        else if (name.contains("市"))
            name = name.replace("市", "");
        for(ProvinceItem pro : provinces) {
            if (pro.name.equals(name)) {
                return pro;
            }
        }
        return null;
    }

    /**
     * Returns the live field, not a copy, so a caller that changes the list changes the shared
     * dictionary. After clear it returns null.
     */
    public List<ProvinceItem> getProvinces() {
        return provinces;
    }

    public List<TownItem> getOccupations() {
        return occupations;
    }


    /**
     * Lists are emptied before being nulled, so a caller still holding a list from getProvinces or
     * getOccupations sees it become empty.
     */
    public void clear() {
        if (provinces != null) {
            provinces.clear();
            provinces = null;
        }

        if (occupations != null) {
            occupations.clear();
            occupations = null;
        }

        instance = null;
    }
}
