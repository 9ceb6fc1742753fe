// advertisement/homePageService of the backend replacement: the splash-screen advertisement.
package backend;

import java.util.List;

import org.json.JSONObject;

/**
 * Answers get with the last advertisement row, else a failure.
 */
public class AdvertisementService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		case "get": {
			List<JSONObject> ads = r.store().table("advertisement");
			return ads.isEmpty() ? Request.fail("暂无广告") : Request.ok(Request.copy(ads.get(ads.size() - 1)));
		}
		default:
			return null;
		}
	}
}
