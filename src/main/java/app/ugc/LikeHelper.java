/*
 * Records, looks up and removes likes by the signed-in user in the local greenDAO LikeInfo table.
 * Each row is keyed by liked id, like type and the user name from VipUtil. Lookups and deletes go
 * through queryLike, so a like counts only for the user signed in at query time. addLike stamps
 * the current time and inserts without first checking for an existing row.
 */
package app.ugc;

import account.VipUtil;
import app.database.DbHelper;
import com.dralaro.reader.database.greendao.LikeInfoDao;
import com.dralaro.reader.ugc.model.bean.db.LikeInfo;
import com.dralaro.utils.DateUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 点赞辅助类
 */
public class LikeHelper {
	public static boolean addLike(String likedId, int type) {

		LikeInfo like = new LikeInfo(VipUtil.getUserName(), likedId, type, DateUtil.getNowMills());
		return insert(like);
	}

	public static boolean hasLikeType3(String likedId) {
		return queryLike(likedId, 3) != null;
	}

	public static boolean hasLikeType2(String likedId) {
		return queryLike(likedId, 2) != null;
	}

	public static boolean hasLikeType1(String likedId) {
		return queryLike(likedId, 1) != null;
	}

	/**
	 * 取消点赞
	 */
	public static boolean delete(String likedId, int type) {
		LikeInfo like = queryLike(likedId, type);
		if (like == null) {
			return false;
		}

		DbHelper.getSession().getLikeInfoDao().delete(like);
		return true;
	}

	public static LikeInfo queryLike(String likedId, int type) {
		QueryBuilder<LikeInfo> qb = DbHelper.getSession().queryBuilder(LikeInfo.class);
		List<LikeInfo> likes = qb.where(LikeInfoDao.Properties.LikedId.eq(likedId),
								   LikeInfoDao.Properties.Type.eq(type),
								   LikeInfoDao.Properties.UserName.eq(VipUtil.getUserName()))
								   .list();

		// If several rows match, only the first is returned, so delete removes one row per call.
		return likes != null && likes.size() > 0 ? likes.get(0) : null;
	}

	public static boolean cancelLike(String likedId, int type) {
		return LikeHelper.delete(likedId, type);
	}

	public static boolean insert(LikeInfo like) {
		// An entity that already has an id is refused; an insert that returns -1 also gives false.
		if (like.id != null) {
			return false;
		}
		return DbHelper.getSession().getLikeInfoDao().insert(like) != -1L;
	}
}
