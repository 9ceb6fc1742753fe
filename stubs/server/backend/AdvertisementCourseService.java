// advertisement/bankCourseService of the backend replacement: the knowledge bank's banner advertisement.
package backend;

import org.json.JSONObject;

public class AdvertisementCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
