// friendGroup/friendGroupService of the backend replacement: group chats.
package backend;

import org.json.JSONObject;

public class FriendGroupService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
