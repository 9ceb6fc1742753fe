// point/pointService of the backend replacement: points records, ranking, the points mall's exchange and lottery.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PointService implements Service {

	private static final Random RANDOM = new Random();

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "exchangeItemList":
			return Request.ok(r.page(s.findAll("pointItem", "itemType", r.param("itemType", "1"))));
		case "pointExchange":
		case "pointLottery": {
			JSONObject item = s.get("pointItem", r.param("itemId", ""));
			if (item == null) {
				return Request.fail("该商品不存在");
			}
			boolean lottery = "pointLottery".equals(action);
			int cost = item.optInt("point") * (lottery ? 1 : Math.max(1, r.intParam("quantity", 1)));
			if (!change(s, me, -cost, lottery ? "积分抽奖" : "积分兑换", item.optString("name"))) {
				return Request.fail("积分不足");
			}
			if (!lottery) {
				s.insert("pointExchange", Request.json("userId", me, "itemId", item.getString("id"), "quantity",
						String.valueOf(cost / item.optInt("point"))));
				return Request.ok(null, "兑换成功");
			}
			boolean won = RANDOM.nextInt(4) == 0;
			s.insert("pointLottery", Request.json("userId", me, "itemId", item.getString("id"), "won", String.valueOf(won)));
			return Request.ok(String.valueOf(won));
		}
		case "pointList": {
			List<JSONObject> rows = s.findAll("pointRecord", "userId", r.param("userId", me));
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "pointRank": {
			final boolean week = "2".equals(r.param("type"));
			String since = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : s.table("user")) {
				int points = u.optInt("totalPoint");
				if (week) {
					points = 0;
					for (JSONObject rec : s.findAll("pointRecord", "userId", u.getString("id"))) {
						if (rec.optString("createdDate").compareTo(since) >= 0 && rec.optInt("point") > 0) {
							points += rec.optInt("point");
						}
					}
				}
				rows.add(Request.json("userId", u.getString("id"), "fullName", u.optString("fullName"), "avatar",
						u.optString("avatar"), "totalPoint", String.valueOf(points)));
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("totalPoint") - a.optInt("totalPoint");
				}
			});
			return Request.ok(r.page(rows));
		}
		default:
			return null;
		}
	}

	/**
	 * Adds delta (negative to spend) to a user's totalPoint and keeps the change as a points record (title, signed
	 * point, desc); refuses and changes nothing (false) when the user has too few points.
	 */
	public static boolean change(Store s, String userId, int delta, String title, String desc) throws JSONException {
		JSONObject u = s.get("user", userId);
		if (u == null || u.optInt("totalPoint") + delta < 0) {
			return false;
		}
		u.put("totalPoint", String.valueOf(u.optInt("totalPoint") + delta));
		s.insert("pointRecord", Request.json("userId", userId, "title", title, "point", (delta >= 0 ? "+" : "") + delta,
				"desc", desc, "createTime", Store.now()));
		return true;
	}
}
