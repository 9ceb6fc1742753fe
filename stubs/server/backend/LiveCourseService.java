// course/liveCourseService of the backend replacement: live courses.
package backend;

import org.json.JSONObject;

public class LiveCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
