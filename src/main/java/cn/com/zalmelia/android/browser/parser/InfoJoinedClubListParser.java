/*
 * Parses one page of the joined-club list into AutoClub objects, using the same keys as
 * InfoClubParser.parseJoinedClubList. Before reading the items, it stores the response's "total"
 * and "pageNo" in the inherited totalSize and curPage fields. Those fields therefore hold the
 * values from the latest call on this instance whose root passed isError, so callers read them
 * after parsing.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.AutoClub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoJoinedClubListParser extends BaseParser {

    /**
     * 解析已加入的车友会列表
     *
     * @param root Json Object
     * @return 加入的车友会列表
     */
    public List<AutoClub> parseJoinedClubList(JSONObject root) {
        // Null when isError reports an error or "data" is missing; if an element fails, the catch
        // returns the clubs parsed so far.
        List<AutoClub> clubList = null;
        try {
            if (isError(root))
                return null;

            // Set before the array is read, so the paging values update even if item parsing fails
            // later; e.g. {"total":45,"pageNo":2,...} leaves totalSize at 45 and curPage at 2.
            totalSize = root.optInt("total");
            curPage = root.optInt("pageNo");
            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                clubList = new ArrayList<AutoClub>();
                for (int i = 0; i < ja.length(); i++) {
                    AutoClub club = new AutoClub();
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which ends the loop through the catch below.
                    JSONObject jo = ja.getJSONObject(i);
                    club.setClubId(jo.optLong("clubId"));
                    club.setClubName(jo.optString("name"));
                    club.setLogoUrl(jo.optString("logo"));
                    club.setIntroduce(jo.optString("introduce"));
                    club.setBrandId(jo.optLong("brandId"));
                    club.setBrandName(jo.optString("brandName"));
                    club.setSeriesId(jo.optLong("seriesId"));
                    club.setSeriesName(jo.optString("seriesName"));
                    club.setCityId(jo.optLong("cityId"));
                    club.setCityName(jo.optString("cityName"));
                    club.setProvinceId(jo.optLong("provinceId"));
                    club.setProvinceName(jo.optString("provinceName"));
                    club.setCountryrank(jo.optLong("rank"));
                    club.setRegionRank(jo.optLong("reginRank"));
                    club.setMemberNum(jo.optInt("memberNum"));
                    club.setVipNum(jo.optLong("vipNum"));
                    club.setTotalOilPoint(jo.optLong("totalPetrol"));
                    club.setLevel(jo.optInt("level"));

                    // The address province and city reuse the club's own provinceId, provinceName,
                    // cityId and cityName keys.
                    club.setAddrPhoneNum(jo.optString("provinceName"));
                    club.setAddrUserName(jo.optString("provinceName"));
                    club.setAddrProvinceId(jo.optLong("provinceId"));
                    club.setAddrProvinceName(jo.optString("provinceName"));
                    club.setAddrCityId(jo.optLong("cityId"));
                    club.setAddrCityName(jo.optString("cityName"));
                    club.setAddrDetail(jo.optString("addressDetail"));
                    club.setAddrPostCode(jo.optString("addressPostcode"));
                    club.setAdminType(jo.optInt("adminType"));
                    club.setUserName(jo.optString("userName"));
                    club.setUserNickName(jo.optString("userNikeName"));
                    club.setUserPhone(jo.optString("userPhone"));

                    club.setUserCar(jo.optString("userCar"));
                    club.setUserProvince(jo.optString("userProvince"));
                    club.setUserCity(jo.optString("userCity"));
                    club.setUserGender(jo.optInt("userGener"));

                    club.setClubDomain(jo.optString("clubUrl"));
                    club.setMemberId(jo.optLong("memberId"));

                    clubList.add(club);
                }
            }
        } catch (Exception e) {
            // Swallowed, so the method never throws; clubList keeps the entries added before the
            // failure.
            e.printStackTrace();
        }

        return clubList;
    }
}
