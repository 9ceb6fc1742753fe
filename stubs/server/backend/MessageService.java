// message/messageService of the backend replacement: private and group messages.
package backend;

import org.json.JSONObject;

public class MessageService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
