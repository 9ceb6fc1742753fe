// problem/problemService of the backend replacement: questions and answers.
package backend;

import org.json.JSONObject;

public class ProblemService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
