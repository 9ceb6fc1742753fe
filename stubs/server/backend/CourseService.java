// bankCourse/courseService of the backend replacement: collecting, recommending, study time and alarms of courses.
package backend;

import org.json.JSONObject;

public class CourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
