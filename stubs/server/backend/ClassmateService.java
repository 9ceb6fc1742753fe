// classmate/classmateService of the backend replacement: the alumni book's units, tags and members.
package backend;

import org.json.JSONObject;

public class ClassmateService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
