// One service module of the backend replacement (e.g. user/userService), answering its actions.
package backend;

import org.json.JSONObject;

public interface Service {

	/** The answer envelope for the action, or null when this service has no such action (404). */
	JSONObject handle(String action, Request r) throws Exception;
}
