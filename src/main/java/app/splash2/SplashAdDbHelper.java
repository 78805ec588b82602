/*
 * Static access to the greenDAO splash ad table through the shared DB session. Ads are upserted by
 * splash ad id, marked invalid instead of deleted when dismissed, and removed together with their
 * cached files once their end time has passed. Availability queries keep ads whose window covers
 * now, that are not invalid and whose preference equals the user's pay type or "0". The warm
 * variant also requires warm display support.
 */
package app.splash2;

import android.text.TextUtils;

import com.dralaro.reader.database.greendao.SplashAdInfoDao;
import com.dralaro.reader.splash.model.bean.db.SplashAdInfo;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.FileUtil;

import java.io.File;
import java.util.List;

import account.VipUtil;

import app.api.AppPaths;
import app.database.DbHelper;

public class SplashAdDbHelper {
    /**
     * On a repeated id, the incoming object takes over the existing row's primary key and invalid
     * flag, so update overwrites that row and an earlier invalidation survives a refetch. An empty
     * id never matches, so it is always inserted.
     */
    public static void saveSplashAd(SplashAdInfo splashInfo) {
        if (splashInfo == null) {
            return;
        }
        SplashAdInfo oldInfo = findBySplashAdId(splashInfo.getSplashAdId());
        if (oldInfo == null) {
            getDao().insert(splashInfo);
            return;
        }
        splashInfo.setId(oldInfo.getId());
        splashInfo.setIsInvalid(oldInfo.getIsInvalid());
        getDao().update(splashInfo);
    }

    public static void deleteExpiredAds() {
        long todayMills = DateUtil.getNowMills();
        SplashAdInfoDao dao = getDao();
        // The end time must be strictly before now. Each ad's picture directory is deleted before
        // its row.
        List<SplashAdInfo> list = dao.queryBuilder().where(SplashAdInfoDao.Properties.EndTimeTS.lt(todayMills)).build().list();
        for (SplashAdInfo info : list) {
            String path = AppPaths.getSplashAdPath(info.getSplashAdId());
            FileUtil.deleteDir(new File(path));
            dao.delete(info);
        }
    }

    public static String getInvalidAdIds() {
        // Returns at most 25 invalid ids joined by commas, for example "a,b,c", or an empty string
        // when there are none. The isEmpty check puts commas only between ids.
        List<SplashAdInfo> result = getDao().queryBuilder().where(SplashAdInfoDao.Properties.IsInvalid.eq(true)).limit(25).build().list();
        StringBuilder sb = new StringBuilder();
        for (SplashAdInfo info : result) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            sb.append(info.getSplashAdId());
        }
        return sb.toString();
    }

    public static SplashAdInfo findBySplashAdId(String splashAdId) {
        if (TextUtils.isEmpty(splashAdId)) {
            return null;
        }
        // Expects at most one row per id, which saveSplashAd's upsert keeps; returns null when
        // none matches.
        return getDao().queryBuilder().where(SplashAdInfoDao.Properties.SplashAdId.eq(splashAdId)).build().unique();
    }

    public static SplashAdInfoDao getDao() {
        return DbHelper.getSession().getSplashAdInfoDao();
    }

    public static SplashAdInfo getAvailableAd() {
        long nowMills = DateUtil.getNowMills();
        // The window is start <= now < end, and the OR on preference is combined with the other
        // conditions. No order is set, so the first row of the query result is returned.
        List<SplashAdInfo> list = getDao().queryBuilder().where(SplashAdInfoDao.Properties.IsInvalid.eq(false), SplashAdInfoDao.Properties.EndTimeTS.gt(nowMills), SplashAdInfoDao.Properties.StartTimeTS.le(nowMills))
                .whereOr(SplashAdInfoDao.Properties.Str_extra_params1.eq(VipUtil.getPayType()), SplashAdInfoDao.Properties.Str_extra_params1.eq("0")).build().list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    public static SplashAdInfo getWarmDisplayAd() {
        long nowMills = DateUtil.getNowMills();
        List<SplashAdInfo> list = getDao().queryBuilder().where(SplashAdInfoDao.Properties.IsInvalid.eq(false), SplashAdInfoDao.Properties.EndTimeTS.gt(nowMills), SplashAdInfoDao.Properties.StartTimeTS.le(nowMills), SplashAdInfoDao.Properties.IsSupportWarmDisplay.eq(true))
                .whereOr(SplashAdInfoDao.Properties.Str_extra_params1.eq(VipUtil.getPayType()), SplashAdInfoDao.Properties.Str_extra_params1.eq("0")).build().list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    public static void invalidateAd(String splashAdId) {
        // An unknown or empty id leaves the table unchanged.
        SplashAdInfo info = findBySplashAdId(splashAdId);
        if (info != null) {
            info.setIsInvalid(true);
            getDao().update(info);
        }
    }
}
