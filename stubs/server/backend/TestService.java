// bankCourse/testService of the backend replacement: the knowledge bank's tests.
package backend;

import org.json.JSONObject;

public class TestService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
