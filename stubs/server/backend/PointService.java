// point/pointService of the backend replacement: points, ranking, exchange and lottery.
package backend;

import org.json.JSONObject;

public class PointService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		default:
			return null;
		}
	}
}
