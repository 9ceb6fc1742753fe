// bankCourse/atCourse of the backend replacement: activity sign-ins and their management.
package backend;

import org.json.JSONObject;

public class AtCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
