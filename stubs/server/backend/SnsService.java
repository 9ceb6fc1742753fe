// sns/snsService of the backend replacement: the square's posts, follows and blacklist.
package backend;

import org.json.JSONObject;

public class SnsService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
