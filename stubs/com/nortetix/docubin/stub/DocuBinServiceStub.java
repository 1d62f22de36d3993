/*
 * Keeps an in-memory tree of folders and documents keyed by normalized path and serves it over
 * SOAP through JAX-WS on a local HttpServer, with each implemented operation first checking the
 * configured user and password. Uploads take two calls: willUpload checks the parent folder and
 * hands out a fresh random SuperContainer path, then didUpload records the document's size, text
 * and that path, while the content itself lives in the folder that getSystemInfo reports. Moves
 * and deletes act on a path and every key below it. Each method that reads or changes the map is
 * synchronized on the instance, so no two calls change the tree at once. Rejected requests come
 * back as SOAP faults with a Server code.
 */
package com.nortetix.docubin.stub;

import com.nortetix.docubin.ws.AuthenticatedUser;
import com.nortetix.docubin.ws.DocuBin;
import com.nortetix.docubin.ws.WsmChildContent;
import com.nortetix.docubin.ws.WsmFullInfo;
import com.nortetix.docubin.ws.WsmResult;
import com.nortetix.docubin.ws.WsmShortInfo;
import com.nortetix.docubin.ws.WsmShortInfoChildren;
import com.nortetix.docubin.ws.WsmSuperContainerPath;
import com.nortetix.docubin.ws.WsmSystemInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPFaultException;

/**
 * Stand-in for the DocuBin web service (the SOAP API of a DocuBin server), which this machine
 * lacks. It keeps a tree of folders and documents in memory, starting from an empty root "/", and
 * publishes it with JAX-WS at http://127.0.0.1:PORT/docubin for one user. Document content is not
 * kept here: getSystemInfo names the content folder as the SuperContainer base URL.
 * <p>
 * Usage: DocuBinServiceStub port contentFolder user password (port 0 picks a free one).
 */
@WebService(serviceName = "DocuBin", portName = "DocuBin", targetNamespace = "http://nortetix.com/DocuBin",
		endpointInterface = "com.nortetix.docubin.ws.DocuBin")
public class DocuBinServiceStub implements DocuBin {

	private static final Logger log = Logger.getLogger(DocuBinServiceStub.class.getName());

	/**
	 * A folder or document. Its name is the last segment of its path.
	 */
	public static class Item {
		public final boolean folder;
		public final long modified;
		public final BigDecimal size;
		public final String text;
		public final String superContainerPath;

		Item(boolean folder, long modified, BigDecimal size, String text, String superContainerPath) {
			this.folder = folder;
			this.modified = modified;
			this.size = size;
			this.text = text;
			this.superContainerPath = superContainerPath;
		}
	}

	private final File contentFolder;
	private final String username;
	private final String password;
	/**
	 * Items by path, such as "/" and "/docs/a.txt", with no trailing slash but the root's.
	 */
	private final Map<String, Item> items = new TreeMap<String, Item>();

	public DocuBinServiceStub(File contentFolder, String username, String password) {
		this.contentFolder = contentFolder.getAbsoluteFile();
		this.username = username;
		this.password = password;
		items.put("/", new Item(true, System.currentTimeMillis(), null, null, null));
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("Usage: DocuBinServiceStub port contentFolder user password");
			System.exit(2);
		}
		HttpServer server = new DocuBinServiceStub(new File(args[1]), args[2], args[3]).publish(Integer.parseInt(args[0]));
		System.out.println("DocuBin stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/docubin");
	}

	/**
	 * Publishes the service at /docubin on 127.0.0.1 and the given port, and creates the content
	 * folder.
	 */
	public HttpServer publish(int port) throws IOException {
		contentFolder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Endpoint.create(this).publish(server.createContext("/docubin"));
		server.start();
		return server;
	}

	public synchronized Item getItem(String path) {
		return items.get(normalize(path));
	}

	public synchronized WsmSystemInfo getSystemInfo(AuthenticatedUser user) {
		checkUser(user);
		WsmSystemInfo info = new WsmSystemInfo();
		info.setSuperContainerBaseURL(contentFolder.toURI().toString());
		info.setSuperContainerName(username);
		info.setSuperContainerPassword(password);
		return info;
	}

	public synchronized WsmShortInfoChildren getItemAndChildrenShortInfo(String path, AuthenticatedUser user) {
		checkUser(user);
		path = normalize(path);
		Item item = existing(path);
		WsmShortInfoChildren info = new WsmShortInfoChildren();
		info.setType(item.folder ? BigDecimal.ZERO : BigDecimal.ONE);
		info.setName(nameOf(path));
		info.setDateModified(calendar(item.modified));
		info.setFileSize(item.size);
		info.setSuperContainerPath(item.superContainerPath);
		for (Map.Entry<String, Item> each : items.entrySet()) {
			if (!each.getKey().equals("/") && parentOf(each.getKey()).equals(path)) {
				Item child = each.getValue();
				WsmChildContent content = new WsmChildContent();
				content.setType(child.folder ? "0" : "1");
				content.setName(nameOf(each.getKey()));
				content.setDateModified(calendar(child.modified));
				content.setWsmChildContentDocumentVersionFileSize(child.size);
				content.setWsmChildContentDocumentVersionSuperContainerPath(child.superContainerPath);
				info.getWsmChildContent().add(content);
			}
		}
		return info;
	}

	public synchronized WsmResult makeFolder(String path, AuthenticatedUser user) {
		checkUser(user);
		path = normalize(path);
		existingFolder(parentOf(path));
		if (items.containsKey(path)) {
			throw fault("An item already exists at " + path);
		}
		items.put(path, new Item(true, System.currentTimeMillis(), null, null, null));
		return result(1);
	}

	public synchronized WsmSuperContainerPath willUpload(String path, AuthenticatedUser user) {
		checkUser(user);
		path = normalize(path);
		existingFolder(parentOf(path));
		checkNotFolder(path);
		WsmSuperContainerPath result = new WsmSuperContainerPath();
		result.setSuperContainerPath("DocuBin/" + UUID.randomUUID());
		return result;
	}

	/**
	 * Records the uploaded document; page count, height and width are not kept.
	 */
	public synchronized WsmResult didUpload(String path, BigDecimal fileSize, String textContents, BigDecimal pageCount,
			BigDecimal height, BigDecimal width, String superContainerPath, XMLGregorianCalendar modTimestamp,
			AuthenticatedUser user) {
		checkUser(user);
		path = normalize(path);
		existingFolder(parentOf(path));
		checkNotFolder(path);
		long modified = modTimestamp == null ? System.currentTimeMillis() : modTimestamp.toGregorianCalendar().getTimeInMillis();
		Item replaced = items.put(path, new Item(false, modified, fileSize, textContents, superContainerPath));
		log.info("Recorded " + path + ": " + fileSize + " bytes at " + superContainerPath + ", text: "
				+ (textContents == null ? null : textContents.substring(0, Math.min(60, textContents.length())).trim()));
		return result(replaced == null ? 0 : 1);
	}

	public synchronized WsmResult markDeleted(String path, AuthenticatedUser user) {
		checkUser(user);
		path = normalize(path);
		existing(path);
		if (path.equals("/")) {
			throw fault("You do not have permission to delete the root folder");
		}
		removeTree(path);
		return result(1);
	}

	public synchronized WsmResult moveItem(String sourcePath, String destinationPath, BigDecimal override,
			AuthenticatedUser user) {
		checkUser(user);
		String source = normalize(sourcePath);
		String destination = normalize(destinationPath);
		existing(source);
		existingFolder(parentOf(destination));
		if (source.equals("/") || destination.equals(source) || destination.startsWith(source + "/")) {
			throw fault("You do not have permission to move " + source + " to " + destination);
		}
		boolean replaces = items.containsKey(destination);
		if (replaces) {
			if (override == null || override.intValue() != 1) {
				throw fault("An item already exists at " + destination);
			}
			removeTree(destination);
		}
		for (String each : new ArrayList<String>(items.keySet())) {
			if (each.equals(source) || each.startsWith(source + "/")) {
				items.put(destination + each.substring(source.length()), items.remove(each));
			}
		}
		return result(replaces ? 1 : 0);
	}

	public WsmShortInfo getItemShortInfo(String path, AuthenticatedUser user) {
		throw unsupported("GetItemShortInfo");
	}

	public WsmResult lockItem(String path, AuthenticatedUser user) {
		throw unsupported("LockItem");
	}

	public WsmResult unlockItem(String path, AuthenticatedUser user) {
		throw unsupported("UnlockItem");
	}

	public WsmResult cancelUpload(String path, AuthenticatedUser user) {
		throw unsupported("CancelUpload");
	}

	public WsmFullInfo getItemFullInfo(String path, AuthenticatedUser user) {
		throw unsupported("GetItemFullInfo");
	}

	private void checkUser(AuthenticatedUser user) {
		if (user == null || !username.equals(user.getUsername()) || !password.equals(user.getPassword())) {
			throw fault("The database denied access to user " + (user == null ? null : user.getUsername()));
		}
	}

	private Item existing(String path) {
		Item item = items.get(path);
		if (item == null) {
			throw fault("Error 401. No item at " + path);
		}
		return item;
	}

	private void existingFolder(String path) {
		Item item = items.get(path);
		if (item == null || !item.folder) {
			throw fault("Error 401. No folder at " + path);
		}
	}

	private void checkNotFolder(String path) {
		Item item = items.get(path);
		if (item != null && item.folder) {
			throw fault("You do not have permission to replace the folder " + path + " with a document");
		}
	}

	private void removeTree(String path) {
		items.keySet().removeIf(each -> each.equals(path) || each.startsWith(path + "/"));
	}

	/**
	 * Trailing slashes name the same item, and a missing leading slash is added.
	 */
	static String normalize(String path) {
		String result = path == null ? "" : path;
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result.startsWith("/") ? result : "/" + result;
	}

	private static String parentOf(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	private static String nameOf(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static WsmResult result(int value) {
		WsmResult result = new WsmResult();
		result.setResult(BigDecimal.valueOf(value));
		return result;
	}

	private static XMLGregorianCalendar calendar(long millis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SOAPFaultException unsupported(String operation) {
		return fault(operation + " is not supported by the DocuBin stand-in: nothing in DocuBinServlet calls it");
	}

	private static SOAPFaultException fault(String text) {
		try {
			return new SOAPFaultException(SOAPFactory.newInstance().createFault(text,
					new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Server")));
		} catch (SOAPException e) {
			throw new IllegalStateException(e);
		}
	}
}
