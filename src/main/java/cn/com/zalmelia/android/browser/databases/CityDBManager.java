/*
 * Stores and reads a province-and-city list through the content provider. addProvinceCitys
 * replaces both tables in one batch, which the provider runs in a single transaction. getProvince
 * reads all provinces back and, for each one, runs a second query for its cities by provinceId.
 * The ContentValues builders and the cursor readers use the same column names, so a round trip
 * keeps the id and name fields. One shared instance holds the Context passed on the first
 * getInstance call.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class CityDBManager {

    private static final String TAG = CityDBManager.class.getSimpleName();

    /**
     * Created lazily by getInstance. Later calls return this instance and ignore their context
     * argument.
     */
    public static CityDBManager instance = null;

    private Context mContext = null;

    private CityDBManager(Context context) {
        mContext = context;
    }

    public static CityDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new CityDBManager(context);
        }
        return instance;
    }

    @Deprecated
    private void addCitys(List<City> mCitys) {
        ArrayList<ContentProviderOperation> ops = null;
        try {
            ops = new ArrayList<ContentProviderOperation>();

        } catch (Exception e) {
            Logs.e(TAG, "addCitys ex = " + e.toString());
        }
    }

    /**
     * Does nothing for a null or empty list. Exceptions are caught and logged, so the caller gets
     * no signal that the replacement failed.
     */
    public void addProvinceCitys(List<Province> provinces) {
        if (provinces == null || provinces.isEmpty()) return;
        try {
            // The clear runs as deletes at the start of the batch, inside its transaction. If the
            // batch then fails, the existing rows stay in place.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newDelete(CityDB.ProvinceTB.CONTENT_URI).build());
            ops.add(ContentProviderOperation.newDelete(CityDB.CityTB.CONTENT_URI).build());
            // Each province insert is queued before its cities. For two provinces with three and
            // zero cities, the batch holds 2 deletes, 2 province inserts and 3 city inserts, 7
            // operations in all.
            for (Province province : provinces) {
                ContentValues provitem = getProvinceValues(province);
                if (provitem != null) {
                    ops.add(ContentProviderOperation.newInsert(CityDB.ProvinceTB.CONTENT_URI).withValues(provitem).build());
                }
                // A province without cities still gets its own row; only the city loop is skipped.
                if (province.getCitys() == null || province.getCitys().isEmpty()) {
                    continue;
                }
                for (City city : province.getCitys()) {
                    ContentValues cityitem = getCityValues(city);
                    if (cityitem != null) {
                        ops.add(ContentProviderOperation.newInsert(CityDB.CityTB.CONTENT_URI)
                                .withValues(cityitem).build());
                    }
                }
            }
            Logs.d(TAG, "addProvinceCitys ops.size = " + ops.size());
            // The authority routes the whole list to AutoClubDBProvider.applyBatch, which runs it
            // in one transaction.
            ContentProviderResult[] results = mContext.getContentResolver().applyBatch(DBTable.AUTHORITY, ops);
            Logs.d(TAG, "results " + (results == null ? 0 : results.length));
        } catch (Exception e) {
            Logs.e(TAG, "addCitys ex = " + e.toString());
        }
    }

    /**
     * Returns null, not an empty list, when the table is empty or the query fails. Each returned
     * province carries its cities, or null if it has none.
     */
    public List<Province> getProvince() {
        List<Province> lsProv = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CityDB.ProvinceTB.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                lsProv = new ArrayList<Province>();
                while (!cursor.isAfterLast()) {
                    Province item = getProvinceFromCuror(cursor);
                    // Issues one extra query per province, so 30 provinces cost 31 queries in
                    // total.
                    item.setCitys(getCityByProvId(item.getProvId()));
                    lsProv.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return lsProv;
    }

    /**
     * Matches cities on provinceId, bound as a selection argument. Returns null when the province
     * has no cities or an error occurs.
     */
    private List<City> getCityByProvId(String provId) {
        List<City> lsCity = null;
        Cursor cursor = null;
        try {
            String selection = "provinceId = ?";
            cursor = mContext.getContentResolver().query(CityDB.CityTB.CONTENT_URI, null, selection,
                    new String[] { provId }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                City city = new City();
                lsCity = new ArrayList<City>();
                while (!cursor.isAfterLast()) {
                    City item = getCityFromCuror(cursor);
                    lsCity.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return lsCity;
    }

    /**
     * Reads columns by name. If a read throws, the error is printed and the partly filled province
     * is still returned.
     */
    private Province getProvinceFromCuror(Cursor cursor) {
        Province province = new Province();
        try {
            province.setProvId(cursor.getString(cursor.getColumnIndex("provinceId")));
            province.setProvName(cursor.getString(cursor.getColumnIndex("provinceName")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return province;
    }

    /**
     * Also reads the province fields that each city row stores alongside its own.
     */
    private City getCityFromCuror(Cursor cursor) {
        City city = new City();
        try {
            city.setProvId(cursor.getString(cursor.getColumnIndex("provinceId")));
            city.setProvName(cursor.getString(cursor.getColumnIndex("provinceName")));

            city.setCityId(cursor.getString(cursor.getColumnIndex("cityId")));
            city.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * The keys must match the column names read back in getProvinceFromCuror for a round trip to
     * keep the values.
     */
    private ContentValues getProvinceValues(final Province province) {
        ContentValues provinceValues = new ContentValues();
        provinceValues.put("provinceId", province.getProvId());
        provinceValues.put("provinceName", province.getProvName());
        return provinceValues;
    }

    /**
     * The city row repeats provinceId, which getCityByProvId filters on, and the province name.
     */
    private ContentValues getCityValues(final City city) {
        ContentValues cityValues = new ContentValues();
        cityValues.put("provinceId", city.getProvId());
        cityValues.put("provinceName", city.getProvName());
        cityValues.put("cityId", city.getCityId());
        cityValues.put("cityName", city.getCityName());
        return cityValues;
    }

    /**
     * Deletes only the cities whose provinceId equals provCode and logs the count. Errors are
     * printed, not thrown.
     */
    private void clearCitysByProvId(String provCode) {
        try {
            String selection = "provinceId = ?";
            int count = mContext.getContentResolver().delete(CityDB.CityTB.CONTENT_URI, selection,
                    new String[] { provCode });
            Logs.d(TAG, "clearCitys count = " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
