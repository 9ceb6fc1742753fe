// advertisement/bankCourseService of the backend replacement: the knowledge bank's banner advertisement.
package backend;

import org.json.JSONObject;

public class AdvertisementCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		case "get": {
			JSONObject ad = r.store().find("advertisement", "place", "bankCourse");
			return ad == null ? Request.fail("暂无广告") : Request.ok(Request.copy(ad));
		}
		default:
			return null;
		}
	}
}
