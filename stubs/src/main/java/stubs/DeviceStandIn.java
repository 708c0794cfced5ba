/*
 * Stand-in for the phone system's device, which these machines lack. It is not the device: a small
 * HTTPS server on 127.0.0.1:8443 that serves only the web services the applets call and does their
 * work on a local folder standing for the device's memory card. Backslashes in paths are folder
 * separators. Start it with stubs/run-device.sh <memory card folder> <user> <password>.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The constructor makes a fresh self-signed key store with keytool, binds the socket and starts an
 * accept thread that serves each connection on its own thread. serve reads one request, checks its
 * Basic authorization and passes it to handle, which picks the service by path and method and
 * returns status, reason and body; an exception from handle becomes a status-0 error sent with
 * HTTP 200. Backups and restores copy folders on a background thread that sets percent, which
 * get_progress reports. Upgrades keep uploaded files in staged, compare the inventory with
 * SYSTEM/PRIMARY by mtime in seconds, and install on do_upgrade.
 */
public class DeviceStandIn {

	public static final int PORT = 8443;

	private final File card;
	private final String authorization;
	private final ServerSocket server;
	/** Files staged for the upgrade, by name, with the time stamp they were sent with. */
	private final Map<String, Object[]> staged = new HashMap<String, Object[]>();
	/** Percent of the running backup or restore; 100 once it has finished, -1 once it has failed. */
	private volatile int percent = 100;
	private volatile String[] upgradeCurrent = {"idle", "", ""};
	private volatile String[] upgradePrevious = {"idle", "", ""};
	private String delta = "";

	public static void main(String[] args) throws Exception {
		DeviceStandIn device = start(new File(args[0]), args[1], args[2]);
		System.out.println("device stand-in listening on https://127.0.0.1:" + PORT + ", memory card " + device.card.getAbsolutePath());
	}

	public static DeviceStandIn start(File card, String user, String password) throws Exception {
		return new DeviceStandIn(card, user, password);
	}

	private DeviceStandIn(File card, String user, String password) throws Exception {
		this.card = card.getCanonicalFile();
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		server = sslContext().getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "device stand-in");
		acceptor.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	/**
	 * A self-signed certificate for 127.0.0.1, made at start with the JDK's keytool into the file of
	 * the device.keystore property (password standin). The applets' side trusts the device by
	 * taking that file as its javax.net.ssl.trustStore.
	 */
	private static SSLContext sslContext() throws Exception {
		File store = new File(System.getProperty("device.keystore", "device.p12")).getAbsoluteFile();
		store.delete();
		store.getParentFile().mkdirs();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
				.redirectErrorStream(true).start();
		read(keytool.getInputStream());
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make the certificate");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "standin".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] requestLine = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			for (int n = 0; n < body.length;) {
				int r = in.read(body, n, body.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			int at = requestLine[1].indexOf('?');
			String path = decode(at < 0 ? requestLine[1] : requestLine[1].substring(0, at));
			Map<String, String> query = new HashMap<String, String>();
			if (at >= 0) {
				for (String pair : requestLine[1].substring(at + 1).split("&")) {
					int eq = pair.indexOf('=');
					query.put(pair.substring(0, Math.max(eq, 0)), decode(pair.substring(eq + 1)));
				}
			}
			Object[] reply;
			if (!authorization.equals(headers.get("authorization"))) {
				reply = new Object[] {401, "Unauthorized", "unauthorized"};
			} else {
				try {
					reply = handle(requestLine[0], path, query, headers, body);
				} catch (Exception e) {
					reply = new Object[] {200, "OK", failure(e.toString())};
				}
			}
			System.out.println("device: " + requestLine[0] + " " + requestLine[1] + " -> " + reply[0]);
			byte[] content = reply[2] instanceof byte[] ? (byte[]) reply[2] : ((String) reply[2]).getBytes("UTF-8");
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + reply[0] + " " + reply[1] + "\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
					+ content.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(content);
			out.flush();
		} catch (Exception e) {
			System.out.println("device: " + e);
		}
	}

	private Object[] handle(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) throws Exception {
		String file = query.get("file");
		if (method.equals("GET") && path.startsWith("/ws/memorycard/")) {
			File f = onCard(path.substring("/ws/memorycard/".length()));
			return f.isFile() ? new Object[] {200, "OK", Files.readAllBytes(f.toPath())} : new Object[] {404, "Not Found", "not found"};
		} else if (path.equals("/ws/filesys") && method.equals("GET")) {
			File f = onCard(file);
			return ok(f.exists() ? "<file><fileName>" + file + "</fileName><fileSize>" + f.length() + "</fileSize></file>" : null);
		} else if (path.equals("/ws/filesys") && "dir".equals(query.get("type"))) {
			onCard(file).mkdirs();
			return ok("");
		} else if (path.equals("/ws/filesys") && "file".equals(query.get("type"))) {
			write(onCard(file), multipartContent(headers.get("content-type"), body));
			return ok("");
		} else if (path.equals("/ws/filesys") && "upgrade".equals(query.get("type"))) {
			synchronized (staged) {
				staged.put(file, new Object[] {multipartContent(headers.get("content-type"), body), query.get("mtime")});
			}
			return ok("");
		} else if (path.equals("/ws/archiver/image_backup/") && method.equals("POST")) {
			copyInBackground(new File[] {onCard("SYSTEM/PRIMARY"), onCard("SYSTEM/BACKUP")}, null);
			return ok("<ws_object><backup><backup_image><backup_status>backup started</backup_status></backup_image></backup></ws_object>");
		} else if (path.equals("/ws/archiver/image_backup/get_progress")) {
			return progress("backup");
		} else if (path.equals("/ws/archiver/image_backup/payload.xml")) {
			return new Object[] {200, "OK", payload()};
		} else if (path.equals("/ws/archiver/image_restore/reconcile_payload")) {
			StringBuilder sets = new StringBuilder();
			NodeList entrySets = parse(body).getElementsByTagName("entrySet");
			for (int i = 0; i < entrySets.getLength(); i++) {
				sets.append(xml(entrySets.item(i)));
			}
			return ok(sets.toString());
		} else if (path.equals("/ws/archiver/image_restore/stamp_staged_inventory") || path.equals("/ws/archiver/image_restore/commit_payload")) {
			parse(body);
			return ok("");
		} else if (path.equals("/ws/archiver/image_restore/") && method.equals("POST")) {
			if (!onCard("SYSTEM/ws/br").isDirectory()) {
				return new Object[] {200, "OK", failure("nothing is staged for a restore")};
			}
			copyInBackground(new File[] {onCard("SYSTEM/ws/br/SYSTEM/BACKUP"), onCard("SYSTEM/BACKUP"), onCard("SYSTEM/BACKUP"), onCard("SYSTEM/PRIMARY")},
					onCard("SYSTEM/ws/br"));
			return ok("<ws_object><restore><restore_image><restore_status>restore started</restore_status></restore_image></restore></ws_object>");
		} else if (path.equals("/ws/archiver/image_restore/get_progress")) {
			return progress("restore");
		} else if (path.equals("/ws/upgrade/delta_inventory") && method.equals("POST")) {
			final Document inventory = parse(body);
			upgradeCurrent = new String[] {"deltaInventory", "deltaing", "running"};
			new Thread(() -> {
				delta = delta(inventory);
				upgradePrevious = new String[] {"deltaInventory", "deltaing", "completed"};
				upgradeCurrent = new String[] {"idle", "", ""};
			}).start();
			return ok("");
		} else if (path.equals("/ws/upgrade/delta_inventory")) {
			return ok(delta);
		} else if (path.equals("/ws/upgrade/get_progress")) {
			String[] c = upgradeCurrent;
			String[] p = upgradePrevious;
			return ok("<ws_object><ipo_object><upgrade><progress><current><task>" + c[0] + "</task><step>" + c[1] + "</step><status>" + c[2]
					+ "</status></current><previous><task>" + p[0] + "</task><step>" + p[1] + "</step><status>" + p[2]
					+ "</status></previous></progress></upgrade></ipo_object></ws_object>");
		} else if (path.equals("/ws/upgrade/do_upgrade")) {
			upgradeCurrent = new String[] {"upgrade", "committing", "running"};
			new Thread(() -> {
				String status = "completed";
				try {
					install();
				} catch (IOException e) {
					status = "failed";
				}
				upgradePrevious = new String[] {"upgrade", "committing", status};
				upgradeCurrent = new String[] {"idle", "", ""};
			}).start();
			return ok("");
		} else if (path.equals("/ws/oam/executelin") && method.equals("POST")) {
			Element request = parse(body).getDocumentElement();
			File answer = onCard(new File(child(request, "flag_file")).getName());
			answer.delete();
			write(answer, vmnotify(child(request, "param").split(" ")).getBytes("UTF-8"));
			return ok("");
		} else if (path.equals("/ws/oam/executelin")) {
			return ok(onCard(new File(query.get("flag_file")).getName()).isFile() ? "<result_code>0</result_code>" : null);
		}
		return new Object[] {404, "Not Found", "no such web service"};
	}

	/**
	 * The stand-in's own version of the device's vmnotify.sh; /opt/ipoffice/ is the card's root.
	 * Its answer starts with the return code. The voicemail server's own configuration is the
	 * card's vmpro/<archive>, if any: the last archive is out of sync while it differs from it.
	 */
	private String vmnotify(String[] param) throws IOException {
		File last = onCard(new File(param[1]).getName());
		File server = onCard("vmpro/" + last.getName().substring("last_".length()));
		if (param[0].equals("syncStatus")) {
			if (!last.isFile()) {
				return "YS05 no live configuration";
			}
			return server.isFile() && !Arrays.equals(Files.readAllBytes(server.toPath()), Files.readAllBytes(last.toPath()))
					? "YS02 out of sync" : "YS00 in sync";
		} else if (param[0].equals("syncNow")) {
			if (server.isFile()) {
				Files.copy(server.toPath(), last.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return "YN00 in sync";
		}
		File archive = onCard(new File(param[0]).getName());
		if (!archive.isFile()) {
			return "V99 no archive " + archive.getName();
		}
		Files.copy(archive.toPath(), last.toPath(), StandardCopyOption.REPLACE_EXISTING);
		write(server, Files.readAllBytes(archive.toPath()));
		return "V00 made live";
	}

	/** A card path; backslashes are folder separators. */
	private File onCard(String path) {
		return new File(card, path.replace('\\', '/'));
	}

	private static Object[] ok(String data) {
		return new Object[] {200, "OK", data == null ? failure("file not found") : "<response status=\"1\"><data>" + data + "</data></response>"};
	}

	private static String failure(String description) {
		return "<response status=\"0\"><error><error_code>1</error_code><error_desc>" + description + "</error_desc></error></response>";
	}

	private Object[] progress(String operation) {
		int done = percent;
		if (done < 0) {
			return new Object[] {200, "OK", failure(operation + " failed")};
		}
		return ok("<progress>" + (done < 100 ? "<percent_complete>" + done + "</percent_complete>" : "<" + operation + "_complete>true</" + operation + "_complete>") + "</progress>");
	}

	/**
	 * Replaces each target folder by a copy of its source folder, pair by pair, in the background,
	 * then deletes the staging folder, if any. A source folder that is missing fails the operation.
	 */
	private void copyInBackground(final File[] pairs, final File staging) {
		percent = 0;
		new Thread(() -> {
			try {
				for (int i = 0; i < pairs.length; i += 2) {
					if (!pairs[i].isDirectory()) {
						throw new IOException("nothing to copy in " + pairs[i]);
					}
					delete(pairs[i + 1]);
					copy(pairs[i], pairs[i + 1]);
					percent = Math.min(99, (i + 2) * 100 / pairs.length);
				}
				if (staging != null) {
					delete(staging);
				}
				percent = 100;
			} catch (IOException e) {
				System.out.println("device: " + e);
				percent = -1;
			}
		}).start();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copy(child, new File(to, child.getName()));
			}
		} else if (from.isFile()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The payload of the last backup: one entry per file of SYSTEM/BACKUP. */
	private String payload() throws IOException {
		Path backup = onCard("SYSTEM/BACKUP").toPath();
		StringBuilder entries = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<payload><entrySet>\n<tgtPath>SYSTEM\\BACKUP</tgtPath>\n");
		try (Stream<Path> files = Files.walk(backup)) {
			for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				entries.append("<entry><fileName>").append(backup.relativize(f).toString().replace('/', '\\')).append("</fileName></entry>\n");
			}
		}
		return entries.append("</entrySet></payload>").toString();
	}

	/** Where an upgrade installs a file of the package. */
	private File installed(String name) {
		return onCard("SYSTEM/PRIMARY/" + name);
	}

	/** The entries of the package inventory that differ from what is installed. */
	private String delta(Document inventory) {
		StringBuilder out = new StringBuilder();
		NodeList entrySets = inventory.getElementsByTagName("entrySet");
		for (int i = 0; i < entrySets.getLength(); i++) {
			String urlPath = "";
			List<String> entries = new ArrayList<String>();
			for (Node n = entrySets.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeName().equals("urlPath")) {
					urlPath = n.getTextContent();
				} else if (n.getNodeName().equals("entry")) {
					String name = child((Element) n, "fNm");
					String time = child((Element) n, "dT");
					File f = installed((urlPath.equals(".") ? "" : urlPath + "/") + name);
					if (!f.isFile() || !String.valueOf(f.lastModified() / 1000).equals(time)) {
						entries.add("<entry><fNm>" + name + "</fNm><dT>" + time + "</dT></entry>");
					}
				}
			}
			if (!entries.isEmpty()) {
				out.append("<entrySet><urlPath>").append(urlPath).append("</urlPath>");
				for (String entry : entries) {
					out.append(entry);
				}
				out.append("</entrySet>");
			}
		}
		return out.toString();
	}

	/** Installs the staged files, keeping the time stamp each was sent with. */
	private void install() throws IOException {
		synchronized (staged) {
			for (Map.Entry<String, Object[]> file : staged.entrySet()) {
				File f = installed(file.getKey());
				write(f, (byte[]) file.getValue()[0]);
				f.setLastModified(Long.parseLong((String) file.getValue()[1]) * 1000);
			}
			staged.clear();
		}
	}

	private static String child(Element element, String name) {
		NodeList nodes = element.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}

	/** The file sent as the WebServiceApiAdapter sends it: one multipart part. */
	private static byte[] multipartContent(String contentType, byte[] body) throws IOException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, "ISO-8859-1");
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.lastIndexOf("\r\n" + boundary + "--");
		if (start < 4 || end < start) {
			throw new IOException("no file in the request");
		}
		return text.substring(start, end).getBytes("ISO-8859-1");
	}

	private static void write(File f, byte[] content) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String xml(Node node) throws Exception {
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	private static String decode(String s) throws IOException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
