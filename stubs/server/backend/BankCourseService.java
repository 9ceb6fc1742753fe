// bankCourse/bankCourseService of the backend replacement: the knowledge bank's courses, notes and members.
package backend;

import org.json.JSONObject;

public class BankCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
