// Replaces the app's backend for runs and tests: an HTTP server on 127.0.0.1 answering the app's /<module>/<name>Service.jws?<action> calls from an in-memory store.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves every request through one handler bound to the loopback address and run on four daemon
 * threads. serve routes by cleaned path: stored uploads, files under pages, a generated share
 * page, or the Service registered for a .jws path, whose JSON answer goes out with any cookie the
 * Request set. All service calls share one Store and run one at a time under its lock. start
 * builds the server, loads seed.json, then opens the port, and any throwable while serving is
 * answered with a 500 JSON envelope.
 */
public class BackendServer {

	/** "module/nameService" -> its handler; add a line here for each new service class. */
	static final Map<String, Service> SERVICES = new HashMap<String, Service>();
	static {
		// Each key is the request path without its leading slash and the ".jws" suffix, so
		// "/user/userService.jws" finds this entry.
		SERVICES.put("user/userService", new UserService());
		SERVICES.put("common/commonService", new CommonService());
		SERVICES.put("advertisement/homePageService", new AdvertisementService());
		SERVICES.put("advertisement/bankCourseService", new AdvertisementCourseService());
		SERVICES.put("bankCourse/atCourse", new AtCourseService());
		SERVICES.put("bankCourse/bankCourseService", new BankCourseService());
		SERVICES.put("bankCourse/courseService", new CourseService());
		SERVICES.put("bankCourse/testService", new TestService());
		SERVICES.put("classmate/classmateService", new ClassmateService());
		SERVICES.put("course/liveCourseService", new LiveCourseService());
		SERVICES.put("friendGroup/friendGroupService", new FriendGroupService());
		SERVICES.put("message/messageService", new MessageService());
		SERVICES.put("point/pointService", new PointService());
		SERVICES.put("problem/problemService", new ProblemService());
		SERVICES.put("sns/snsService", new SnsService());
		SERVICES.put("studyCircle/studyCircleService", new StudyCircleService());
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store = new Store();

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The workers are daemon threads, so they never keep the JVM alive by themselves; main
		// blocks its own thread to keep a standalone server running.
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		// One context at "/" receives every path, and serve does all the routing.
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Throwable e) {
					e.printStackTrace();
					// Whatever serve throws is logged and answered as an envelope with success
					// false and the exception text; the finally block closes the exchange in every
					// case.
					send(ex, 500, "application/json; charset=UTF-8", null, json(false, "服务器错误: " + e));
				} finally {
					ex.close();
				}
			}
		});
	}

	/** Starts the server on the port (0 = a free port) with a fresh store. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			// The store is seeded before the port opens, so the first request already sees seed
			// data.
			s.reset();
			s.http.start();
			return s;
		} catch (IOException e) {
			// An IOException, such as the port already being taken, reaches the caller unchecked.
			throw new RuntimeException(e);
		}
	}

	public String url() {
		// getAddress reports the port actually bound, so after start(0) this is how a caller
		// learns which free port was picked.
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Empties the store and loads seed.json again. */
	public synchronized void reset() {
		try {
			// If seed.json is found neither on disk nor on the classpath, resource gives null, the
			// String constructor throws, and reset fails with a RuntimeException.
			store.reset(new JSONObject(new String(resource("seed.json"), "UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public Store store() {
		return store;
	}

	private void serve(HttpExchange ex) throws Exception {
		// Drops the query and fragment and collapses repeated slashes, e.g.
		// "//user//userService.jws?login" becomes "/user/userService.jws".
		String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
		if (path.startsWith("/upload/")) {
			// Upload files are looked up in the store by their full path; one that is absent falls
			// through to the 404 at the end.
			byte[] data = store.file(path);
			if (data != null) {
				send(ex, 200, contentType(path), null, data);
				return;
			}
		} else if (path.startsWith("/resource/")) {
			// Only the last path segment is used, so "/resource/a/b/x.html" reads pages/x.html.
			byte[] data = resource("pages/" + path.substring(path.lastIndexOf('/') + 1));
			if (data != null) {
				send(ex, 200, contentType(path), null, data);
				return;
			}
		} else if (path.equals("/shareDetail")) {
			byte[] page = sharePage(new Request(store, ex));
			if (page != null) {
				send(ex, 200, contentType(".html"), null, page);
				return;
			}
		} else if (path.endsWith(".jws")) {
			// Strips the leading slash and the four characters of ".jws", e.g.
			// "/bankCourse/atCourse.jws" gives "bankCourse/atCourse".
			Service service = SERVICES.get(path.substring(1, path.length() - 4));
			Request r = new Request(store, ex);
			JSONObject answer = null;
			if (service != null) {
				// Locking the store serializes every service call, so a handler sees and changes
				// the store without other requests running in between.
				synchronized (store) {
					answer = service.handle(r.action(), r);
				}
			}
			// A null answer, from an unregistered path or from an action the service's switch does
			// not handle, becomes the 404 below.
			if (answer != null) {
				System.out.println("[backend] " + ex.getRequestMethod() + " " + path + "?" + r.action() + " " + r.params()
						+ " -> " + answer.optBoolean("success") + " " + answer.optString("msg"));
				send(ex, 200, "application/json; charset=UTF-8", r.setCookie, answer.toString().getBytes("UTF-8"));
				return;
			}
			System.out.println("[backend] unknown " + path + "?" + r.action());
			send(ex, 404, "application/json; charset=UTF-8", null, json(false, "接口不存在: " + path + "?" + r.action()));
			return;
		}
		System.out.println("[backend] not found " + path);
		send(ex, 404, "application/json; charset=UTF-8", null, json(false, "资源不存在: " + path));
	}

	/** The page behind a shared link (?type=..&entityId=..): the shared post's text, or the course's or live course's title. */
	private byte[] sharePage(Request r) throws Exception {
		String type = r.param("type", ""), id = r.param("entityId", "");
		// Type "5" reads the blog's content, "4" the live course's name, and any other type, empty
		// included, the course's courseName.
		String[] where = "5".equals(type) ? new String[] { "blog", "content" }
				: "4".equals(type) ? new String[] { "liveCourse", "name" } : new String[] { "course", "courseName" };
		JSONObject rec = store.get(where[0], id);
		if (rec == null) {
			return null;
		}
		// The ampersand is escaped first so the entities added by the next two replacements are
		// not escaped again.
		String text = rec.optString(where[1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return ("<html><head><meta charset=\"UTF-8\"><title>童学圈分享</title></head><body><p>" + text + "</p></body></html>")
				.getBytes("UTF-8");
	}

	private static byte[] json(boolean success, String msg) {
		try {
			return Request.envelope(success, msg, null).toString().getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String cookie, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		}
		// A length of -1 tells the HTTP server there is no body, which is what a zero-length array
		// needs.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Chooses by suffix, ignoring case; the share page passes ".html" so it gets text/html, and
	 * any unknown suffix gets application/octet-stream.
	 */
	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".amr")) {
			return "audio/amr";
		} else if (p.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	/** A file of stubs/server (seed.json, pages/...): from the source dir under the working directory, else from the classpath. */
	static byte[] resource(String rel) throws IOException {
		// The path is relative to the working directory, so a run from the project root reads the
		// source files directly and only falls back to the classpath root otherwise.
		File f = new File("stubs/server/" + rel);
		if (f.isFile()) {
			return Files.readAllBytes(f.toPath());
		}
		InputStream in = BackendServer.class.getResourceAsStream("/" + rel);
		if (in == null) {
			return null;
		}
		try {
			return Request.readAll(in);
		} finally {
			in.close();
		}
	}

	/** Runs the server standalone: port from args[0] (default 8765), until killed. */
	public static void main(String[] args) throws Exception {
		// Joining the current thread never returns, so the non-daemon main thread keeps the
		// process up while the daemon workers serve.
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("[backend] listening on " + s.url());
		Thread.currentThread().join();
	}
}
