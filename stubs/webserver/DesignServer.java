// Stand-in for the design web server at http://www.voronoi-shop.example (myphp.php, Upload.php,
// zip.php and the Voronoi/ folder), written for this project. The sketch reaches it through the
// JVM's http.proxyHost/http.proxyPort, so every request line carries the full URL and this
// answers by its path; the path and query values are URL-decoded. Designs live on disk under
// the folder given: FOLDER/Voronoi/NAME/...
// Usage: java webserver.DesignServer PORT FOLDER
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DesignServer {
	// the nine values saveApplet sends, in the order loadApplet reads them back
	static final String[] KEYS = { "allPts", "allBoundPts", "matThick", "depth", "cpLenModA",
			"cpLenModB", "boundScale", "scaleFactor", "PPI" };
	static File root;

	public static void main(String[] args) throws IOException {
		root = new File(args[1], "Voronoi");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[0])), 0);
		server.createContext("/", DesignServer::handle);
		server.start();
		System.out.println("design server on 127.0.0.1:" + args[0] + ", designs in " + root);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1),
							StandardCharsets.UTF_8));
			}
		File dir = new File(root, String.valueOf(q.get("fName")));
		if (path.equals("/myphp.php") && "save".equals(q.get("type"))) {
			StringBuilder sb = new StringBuilder();
			for (String k : KEYS)
				sb.append(q.get(k)).append('\n');
			dir.mkdirs();
			Files.write(new File(dir, dir.getName() + ".txt").toPath(), sb.toString().getBytes(
					StandardCharsets.UTF_8));
			answer(ex, 200, "I saved you!\n".getBytes());
		} else if (path.equals("/myphp.php") && "load".equals(q.get("type"))) {
			File f = new File(dir, dir.getName() + ".txt");
			if (f.isFile())
				answer(ex, 200, Files.readAllBytes(f.toPath()));
			else
				answer(ex, 404, "No design named that\n".getBytes());
		} else if (path.equals("/Upload.php")) {
			upload(ex);
		} else if (path.equals("/zip.php")) {
			File zip = new File(dir, dir.getName() + ".zip");
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			File[] files = dir.listFiles();
			if (files != null)
				for (File f : files)
					if (f.getName().endsWith(".pdf")) {
						zos.putNextEntry(new ZipEntry(f.getName()));
						zos.write(Files.readAllBytes(f.toPath()));
						zos.closeEntry();
					}
			zos.close();
			answer(ex, 200, ("Zipped " + zip.getName() + "\n").getBytes());
		} else if (path.startsWith("/Voronoi/")
				&& new File(root, path.substring(9)).isFile()) {
			answer(ex, 200, Files.readAllBytes(new File(root, path.substring(9)).toPath()));
		} else
			answer(ex, 404, "Not found\n".getBytes());
	}

	// one multipart part: name= is the design's name, filename= the file's name; the body is
	// the raw bytes between the headers' blank line and the closing CRLF--boundary
	static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 maps each byte to one char and back, so indexes are byte offsets
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n") + 4;
		int end = body.indexOf("\r\n--" + boundary, start);
		String head = body.substring(0, start);
		File dir = new File(root, field(head, "name"));
		dir.mkdirs();
		File f = new File(dir, field(head, "filename"));
		OutputStream out = new FileOutputStream(f);
		out.write(body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		answer(ex, 200, ("Uploaded " + dir.getName() + "/" + f.getName() + "\n").getBytes());
	}

	static String field(String head, String key) {
		int i = head.indexOf(" " + key + "=\"") + key.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	static void answer(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
