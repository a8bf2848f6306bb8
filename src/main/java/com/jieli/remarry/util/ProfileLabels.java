/*
 * Turns numeric profile codes into display text and index paths. findRegionPath and
 * findOccupationPath walk the DictionaryManager trees and return string arrays that pair each
 * level's list index with its name. Most other methods map enumerated values to resource strings,
 * either by fixed comparisons or through ResourceUtil.getStringByValue over a parallel pair of
 * value and label arrays, which returns an empty string for unknown values.
 */
package com.jieli.remarry.util;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.DistrictItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.entity.TownItem;
import com.jieli.remarry.entity.ZoneItem;

import java.util.List;

public class ProfileLabels {

    /**
     * A province match gives [index, name]. A city match gives [pIndex, pName, cIndex, cName,
     * joined names]. A district match gives [pIndex, pName, cIndex, cName, dIndex, dName, joined
     * names]. The names are joined without separators, and null is returned if nothing matches.
     */
    public static String[] findRegionPath(int code) {
        DictionaryManager manager = DictionaryManager.getInstance();
        List<ProvinceItem> provinces = manager.getProvinces();
        // Codes are grouped by dividing by 1000. For code 10102003 the group is 10102, so a
        // province's cities are searched only when its own code divided by 1000 is also 10102,
        // apart from the 00000 case.
        int province = code / 1000;

        for (int i = 0, length = provinces.size(); i < length; i++) {
            ProvinceItem item = provinces.get(i);
            if (item.code == code) {
                return new String[]{String.valueOf(i), item.name};
            } else if (item.code / 1000 == province || String.valueOf(item.code).endsWith("00000")) {
                for (int i1 = 0, length1 = item.cities.size(); i1 < length1; i1++) {
                    CityItem project = item.cities.get(i1);
                    // A city in a province whose code divided by 1000 is 10101 is reported as
                    // nested under 广东. The array starts with a fixed index 4, then 0 for province
                    // code 10101002 or 20 otherwise, then that province and city, giving seven
                    // elements like the district case.
                    if (project.code == code) {
                        // 该组省份挂在广东下展示
                        if (item.code / 1000 == 10101)
                            return new String[]{String.valueOf(4),
                                    "广东",
                                    item.code == 10101002 ? String.valueOf(0) : String.valueOf(20),
                                    item.name,
                                    String.valueOf(i1),
                                    project.name,
                                    "广东" + item.name+ project.name};

                        // The usual city path. For province index 3 named A and city index 5 named
                        // B, it returns ["3", "A", "5", "B", "AB"].
                        return new String[]{String.valueOf(i),
                                item.name,
                                String.valueOf(i1),
                                project.name,
                                item.name+project.name};
                    } else {
                        // Reached only when the city itself did not match. Districts in the 10101
                        // group come back with their own province index and no 广东 prefix.
                        for (int i2 = 0, length2 = project.districts.size(); i2 < length2; i2++) {
                            DistrictItem district = project.districts.get(i2);
                            if (district.code == code) {
                                return new String[]{String.valueOf(i),
                                        item.name,
                                        String.valueOf(i1),
                                        project.name,
                                        String.valueOf(i2),
                                        district.name,
                                        item.name + project.name+ district.name
                                };
                            }
                        }

                    }
                }
            }
        }
        // Reached when no province, city or district in any searched province has this code.
        return null;

    }



    /**
     * 获取婚姻状态的文字描述
     */
    public static String getMarriageStatusText(Context context, int status) {
        // Only status 3 gives the divorce text; every other value, including unknown ones, gives
        // the widowhood text.
        return status == 3 ? context.getString(R.string.divorce) :
                context.getString(R.string.widow_hood);
    }

    /**
     * 获取年龄范围的文字描述
     */
    public static String getAgeRangeText(Context context, int minAge, int maxAge) {
        // -1 means no bound. (-1,-1) gives the no-limit text; (-1,40) gives 40, years, less-than;
        // (25,-1) gives 25, years, more-than; (25,40) gives "25-40" plus years.
        if(minAge==-1&&maxAge==-1)
            return context.getString(R.string.notlimited);
        if(minAge==-1)
            return TextUtils.concat(String.valueOf(maxAge),context.getString(R.string.years),context.getString(R.string.less_than)).toString();
        if(maxAge==-1)
            return TextUtils.concat(String.valueOf(minAge),context.getString(R.string.years),context.getString(R.string.more_than)).toString();
        return minAge + "-" + maxAge + context.getString(R.string.years);
    }

    /**
     * 获取性别的文字描述
     */
    public static String getGenderText(Context context, int gender) {
        // 0 maps to man and any other value to woman.
        return gender == 0 ? context.getString(R.string.man) :
                context.getString(R.string.woman);
    }


    /**
     * 获取是否与ta同住的文字描述
     */
    public static String getLiveWithTaText(Context context, int livewithta) {
        return livewithta == 1 ? context.getString(R.string.live_with_ta) :
                context.getString(R.string.live_without_ta);
    }

    public static String getLiveWithMeText(Context context, int livewithta) {
        // Only 1 gives live_with_me; other values reuse the live_without_ta string that
        // getLiveWithTaText also returns.
        return livewithta == 1 ? context.getString(R.string.live_with_me) :
                context.getString(R.string.live_without_ta);
    }



    /**
     * 获取房产状况的文字描述
     */
    public static String getHouseText(int house) {
        // As with every getStringByValue lookup here, a value missing from house_value yields "".
        // A found label comes back with full-width characters converted to half-width.
        return ResourceUtil.getStringByValue(R.array.house, R.array.house_value, house);
    }

    /**
     * 获取收入的文字描述
     */
    public static String getSalaryText(int salary) {
        return ResourceUtil.getStringByValue(R.array.register_salary, R.array.register_salary_value, salary);
    }

    public static String getMateSalaryText(int salary) {
        return ResourceUtil.getStringByValue(R.array.mate_salary, R.array.mate_salary_value, salary);
    }

    /**
     * 获取年龄的文字描述
     *
     */
    public static String getAgeText(Context context, int age) {
        // 0 gives the under-one text, anything above 30 the over-30 text, and 1 to 30 the number
        // plus years. Negative ages fall through to the last branch, so -2 gives "-2" plus years.
        return age == 0 ? context.getString(R.string.age_less_than_1) : age > 30 ?
                context.getString(R.string.age_more_than_30) : String.valueOf(age) + context.getString(R.string.years);
    }

    /**
     * 获取车子状况的文字描述
     */
    public static String getCarText(int car) {
        return ResourceUtil.getStringByValue(R.array.car, R.array.car_value, car);
    }


    /**
     * 获取离婚年限的文字描述
     */
    public static String getDivorceYearsText(int years) {
        return ResourceUtil.getStringByValue(R.array.register_divorce_years, R.array.register_divorce_years_value, years);
    }


    /**
     * 获取吸烟的文字描述
     */
    public static String getSmokingText(int smoking) {
        return ResourceUtil.getStringByValue(R.array.smoking, R.array.smoking_value, smoking);
    }

    /**
     * 获取饮酒的文字描述
     */
    public static String getDrinkingText(int drinking) {
        return ResourceUtil.getStringByValue(R.array.drinking, R.array.drinking_value, drinking);
    }

    /**
     * 获取学历的文字描述
     */
    public static String getEducationText(int education) {
        return ResourceUtil.getStringByValue(R.array.education, R.array.education_value, education);
    }

    /**
     * 获取结婚计划的文字描述
     */
    public static String getMarriagePlanText(int plan) {
        return ResourceUtil.getStringByValue(R.array.plan_for_marriage, R.array.plan_for_marriage_value, plan);
    }

    /**
     * 获取父母状态的文字描述
     */
    public static String getParentInfoText(int parentInfo) {
        return ResourceUtil.getStringByValue(R.array.parent_info, R.array.parent_info_value, parentInfo);
    }

    /**
     * Codes are grouped by dividing by 100, so for 1203 only top-level entries with codes 1200 to
     * 1299 are checked. An exact second-level match returns [i, name, j, subName] at once.
     * Otherwise the last top-level entry in the group is kept as [i, name], and null is returned
     * when no entry is in the group.
     */
    public static String[] findOccupationPath(int occupationId) {
        DictionaryManager manager = DictionaryManager.getInstance();
        List<TownItem> occupations = manager.getOccupations();

        String[] result = null;

        int inOccupationId = occupationId / 100;

        for (int i = 0; i < occupations.size(); i++) {
            TownItem item = occupations.get(i);
            if (item.code / 100 == inOccupationId) {
                for (int j = 0; j < item.zones.size(); j++) {
                    ZoneItem sec = item.zones.get(j);
                    if (sec.code == occupationId) {
                        return new String[]{String.valueOf(i), item.name, String.valueOf(j), sec.name };
                    }
                }

                // 未匹配到二级职业时记下该一级职业，继续查找
                result = new String[]{String.valueOf(i), item.name};
            }
        }

        return result;
    }

    /**
     * 获取对方房产状况的文字描述
     */
    public static String getOtherHouseText(int otherHouse) {
        return ResourceUtil.getStringByValue(R.array.other_has_house, R.array.other_has_house_value, otherHouse);
    }

    /**
     * 获取对方有无子女状况的文字描述
     */
    public static String getOtherChildrenText(int otherChildren) {
        return ResourceUtil.getStringByValue(R.array.register_other_has_children, R.array.register_other_has_children_value, otherChildren);
    }

    /**
     * 获取是否想要孩子的文字描述
     */
    public static String getWantChildrenText(int wantChildren) {
        return ResourceUtil.getStringByValue(R.array.register_want_children, R.array.register_want_children_value, wantChildren);
    }

    /**
     * 获取对方有无子女状况的文字描述
     */
    public static String getOtherChildrenLabel(int otherChildren) {
        // Reads the same arrays as getOtherChildrenText, so both return identical text.
        return ResourceUtil.getStringByValue(R.array.register_other_has_children, R.array.register_other_has_children_value, otherChildren);
    }

    /**
     * 获取搜索条件-是否想要孩子
     *
     */
    public static String getFilterWantChildrenText(int wantChildren) {
        // Uses the filter arrays, which are separate from the register arrays used by
        // getWantChildrenText.
        return ResourceUtil.getStringByValue(R.array.filter_want_children, R.array.filter_want_children_value,wantChildren);
    }

    public static String getOtherHouseLabel(int otherHouse) {
        // Reads the same arrays as getOtherHouseText, so both return identical text.
        return ResourceUtil.getStringByValue(R.array.other_has_house, R.array.other_has_house_value, otherHouse);
    }
}
