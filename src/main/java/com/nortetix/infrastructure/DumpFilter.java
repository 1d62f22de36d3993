/*
 * Logs each HTTP request and its response, with headers and bodies, when the logger accepts the
 * level set in init, and otherwise passes the call straight on. For the request,
 * BufferedRequestWrapper reads the whole body into memory before the chain runs, so the body can
 * be logged and still read, or parsed as a form, further down. For the response, a local wrapper
 * copies every header and status change to the real response and records it for the log, while
 * ByteArrayPrintWriter holds the body in memory. Once the chain returns, the held bytes are copied
 * to the real response and the log entry is written.
 */
package com.nortetix.infrastructure;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DumpFilter implements Filter {
	private static final Logger log = Logger.getLogger(DumpFilter.class
			.getName());

	/**
	 * Set by init: both dump flags default to true and the level to FINE; doFilter only reads
	 * them.
	 */
	private boolean dumpRequest;
	private boolean dumpResponse;
	private Level logLevel;

	/**
	 * Sends every byte to the shared in-memory buffer, so isReady can always answer true;
	 * asynchronous writes with a listener are refused.
	 */
	private static class ByteArrayServletStream extends ServletOutputStream {
		ByteArrayOutputStream baos;

		ByteArrayServletStream(ByteArrayOutputStream baos) {
			this.baos = baos;
		}

		public void write(int param) throws IOException {
			baos.write(param);
		}

		public boolean isReady() {
			return true;
		}

		public void setWriteListener(WriteListener writeListener) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Gives the response wrapper a writer and a stream that both end in one buffer, so the body is
	 * held whichever one the chain uses.
	 */
	private static class ByteArrayPrintWriter {

		private ByteArrayOutputStream baos = new ByteArrayOutputStream();

		private PrintWriter pw;

		private ServletOutputStream sos = new ByteArrayServletStream(baos);

		/**
		 * The writer is made on first use, with the response's character encoding at that time.
		 */
		public PrintWriter getWriter(String charset) throws UnsupportedEncodingException {
			if (pw == null) {
				pw = new PrintWriter(new OutputStreamWriter(baos, charset));
			}
			return pw;
		}

		public ServletOutputStream getStream() {
			return sos;
		}

		/**
		 * Closing the writer first pushes the bytes its encoder still holds into the buffer, so
		 * encoded text is not cut short; both outputs are closed afterwards, so call this once,
		 * after the chain has finished.
		 */
		byte[] toByteArray() {
			if (pw != null) {
				pw.close();
			}
			try {
				sos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return baos.toByteArray();
		}
	}

	/**
	 * Serves the buffered body; isFinished turns true once every byte has been read, and isReady
	 * is always true because nothing waits on the network.
	 */
	private class BufferedServletInputStream extends ServletInputStream {
		ByteArrayInputStream bais;

		public BufferedServletInputStream(ByteArrayInputStream bais) {
			this.bais = bais;
		}

		public int available() {
			return bais.available();
		}

		public int read() {
			return bais.read();
		}

		public int read(byte[] buf, int off, int len) {
			return bais.read(buf, off, len);
		}

		public boolean isFinished() {
			return bais.available() == 0;
		}

		public boolean isReady() {
			return true;
		}

		public void setReadListener(ReadListener readListener) {
			throw new UnsupportedOperationException();
		}

	}

	private class BufferedRequestWrapper extends HttpServletRequestWrapper {
		ByteArrayInputStream bais;
		ByteArrayOutputStream baos;
		BufferedServletInputStream bsis;
		byte[] buffer;

		/**
		 * Drains the original stream in 1024-byte chunks until read returns -1, e.g. a 2500-byte
		 * body arrives as 1024, 1024 and 452 bytes; the whole body then stays in memory for the
		 * rest of the request.
		 */
		public BufferedRequestWrapper(HttpServletRequest req)
				throws IOException {
			super(req);
			InputStream is = req.getInputStream();
			baos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int bytesRead;
			while ((bytesRead = is.read(buf)) >= 0) {
				baos.write(buf, 0, bytesRead);
			}
			buffer = baos.toByteArray();
		}

		/**
		 * Each call builds a new stream over the start of the buffer, so every caller, including
		 * getReader, sees the full body from byte 0.
		 */
		public ServletInputStream getInputStream() {
			try {
				bais = new ByteArrayInputStream(buffer);
				bsis = new BufferedServletInputStream(bais);
			} catch (Exception ex) {
				log.log(Level.WARNING, "Could not get input stream", ex);
			}
			return bsis;
		}

		/**
		 * The underlying request's body is drained, so it reads no text and parses no form any more:
		 * both come from the buffer, the form's fields after those of the query string.
		 */
		public BufferedReader getReader() throws UnsupportedEncodingException {
			String charset = getCharacterEncoding() == null ? "ISO-8859-1" : getCharacterEncoding();
			return new BufferedReader(new InputStreamReader(getInputStream(), charset));
		}

		/**
		 * Rebuilt on every call from the container's map plus the body. Example: query "a=0" and
		 * body "a=1&a=2&b" give a=[0,1,2] and b=[""]. The body is first read as ISO-8859-1, which
		 * keeps each byte as one char, and then URL-decoded with the request's charset, or UTF-8
		 * when the request declares none.
		 */
		public Map<String, String[]> getParameterMap() {
			Map<String, String[]> parameters = new LinkedHashMap<String, String[]>(super.getParameterMap());
			String type = getContentType();
			if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				Charset charset = Charset.forName(getCharacterEncoding() == null ? "utf-8" : getCharacterEncoding());
				for (String field : new String(buffer, StandardCharsets.ISO_8859_1).split("&")) {
					if (field.length() > 0) {
						// The limit of 2 keeps later "=" signs in the value: "x=a=b" gives name x
						// and value "a=b"; empty fields from "&&" are skipped above.
						String[] pair = field.split("=", 2);
						String name = URLDecoder.decode(pair[0], charset);
						String[] values = parameters.getOrDefault(name, new String[0]);
						// The array grows by one per occurrence, so repeated names keep their
						// values in body order.
						values = Arrays.copyOf(values, values.length + 1);
						values[values.length - 1] = pair.length > 1 ? URLDecoder.decode(pair[1], charset) : "";
						parameters.put(name, values);
					}
				}
			}
			return parameters;
		}

		public String getParameter(String name) {
			String[] values = getParameterMap().get(name);
			// Only the first value is returned, which is the query-string value when the name
			// appears there too.
			return values == null ? null : values[0];
		}

		public String[] getParameterValues(String name) {
			return getParameterMap().get(name);
		}

		public Enumeration<String> getParameterNames() {
			return Collections.enumeration(getParameterMap().keySet());
		}

		public byte[] getBuffer() {
			return buffer;
		}
	}

	/**
	 * Each flag is switched off only when its parameter is present and is not "true" in any letter
	 * case; a level name Level cannot parse leaves FINE in place and logs a warning.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.dumpRequest = true;
		this.dumpResponse = true;
		this.logLevel = Level.FINE;

		String dumpRequestParam = filterConfig.getInitParameter("dumpRequest");
		if (dumpRequestParam != null) {
			this.dumpRequest = Boolean.valueOf(dumpRequestParam);
		}
		String dumpResponseParam = filterConfig
				.getInitParameter("dumpResponse");
		if (dumpResponseParam != null) {
			this.dumpResponse = Boolean.valueOf(dumpResponseParam);
		}
		String levelParam = filterConfig.getInitParameter("logLevel");
		if (levelParam != null) {
			try {
				this.logLevel = Level.parse(levelParam);
			} catch (IllegalArgumentException e) {
				log.warning("Could not parse value for log level ("
						+ levelParam + "); defaulting to " + logLevel);
			}
		}
	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// If we're not logging for this level, don't bother going into this
		// code
		if (!log.isLoggable(logLevel)) {
			filterChain.doFilter(servletRequest, servletResponse);
		} else {
			// Let's create the basic string, which we'll then track

			HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;

			String requestDescription = httpRequest.getMethod() + " "
					+ httpRequest.getRequestURI();

			// First let's dump the REQUEST
			ServletRequest chainRequest; // The chain gets either the underlying
											// HTTP request, or the wrapped one
			if (dumpRequest) {
				// Building the wrapper reads the body now, so it must happen before the chain gets
				// the request; the headers are read from the original request.
				BufferedRequestWrapper bufferedRequest = new BufferedRequestWrapper(
						httpRequest);
				chainRequest = bufferedRequest;

				StringBuilder requestDump = new StringBuilder();
				requestDump.append(requestDescription);
				for (Enumeration<String> en = httpRequest.getHeaderNames(); en
						.hasMoreElements();) {
					String whichHeader = en.nextElement();
					requestDump.append("\n" + whichHeader + ": "
							+ httpRequest.getHeader(whichHeader));
				}
				// The body is decoded as UTF-8 whatever encoding the request declares.
				requestDump.append("\n"
						+ new String(bufferedRequest.getBuffer(), "utf-8"));

				log.log(logLevel, "---> REQUEST on thread "
						+ Thread.currentThread().getName() + ": "
						+ requestDump.toString());
			} else {
				chainRequest = servletRequest;
			}

			// Now the RESPONSE
			if (dumpResponse) {

				final HttpServletResponse response = (HttpServletResponse) servletResponse;

				final ByteArrayPrintWriter pw = new ByteArrayPrintWriter();

				// Each override forwards the change to the real response and records it, so the
				// log shows what the chain set, while the body only goes to the in-memory buffer.
				class MyWrapper extends HttpServletResponseWrapper {

					Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>(
							8);
					/**
					 * Stays 200 unless the chain calls setStatus or sendError.
					 */
					int status = HttpServletResponse.SC_OK;
					String statusMessage;

					public MyWrapper(HttpServletResponse response) {
						super(response);
					}

					public PrintWriter getWriter() throws UnsupportedEncodingException {
						return pw.getWriter(getCharacterEncoding());
					}

					public ServletOutputStream getOutputStream() {
						return pw.getStream();
					}

					public void setHeader(String name, String value) {
						super.setHeader(name, value);
						recordHeader(name, value);
					}

					public void addHeader(String name, String value) {
						super.addHeader(name, value);
						recordAddedHeader(name, value);
					}

					/**
					 * Records a header for the log only; the real response is not touched.
					 */
					private void recordHeader(String name, String value) {
						List<String> list = new ArrayList<String>(1);
						list.add(value);
						headers.put(name, list);
					}

					/**
					 * Appends rather than replaces: setHeader("X","a") then addHeader("X","b")
					 * logs two X lines.
					 */
					private void recordAddedHeader(String name, String value) {
						List<String> list = headers.get(name);
						if (list == null) {
							list = new LinkedList<String>();
							headers.put(name, list);
						}
						list.add(value);
					}

					public void setDateHeader(String name, long date) {
						super.setDateHeader(name, date);
						recordHeader(name, new Date(date).toString());
					}

					public void addDateHeader(String name, long date) {
						super.addDateHeader(name, date);
						recordAddedHeader(name, new Date(date).toString());
					}

					public void setIntHeader(String name, int value) {
						super.setIntHeader(name, value);
						recordHeader(name, String.valueOf(value));
					}

					public void addIntHeader(String name, int value) {
						super.addIntHeader(name, value);
						recordAddedHeader(name, String.valueOf(value));
					}

					/**
					 * Only the cookie's name and value are logged; attributes such as path or max
					 * age are left out.
					 */
					public void addCookie(Cookie cookie) {
						super.addCookie(cookie);

						String value = cookie.getName() + "="
								+ cookie.getValue();

						recordAddedHeader("Set-Cookie", value);
					}

					/**
					 * Goes through this wrapper's setHeader, so the length is also set on the real
					 * response as a header and logged under "Content-length".
					 */
					public void setContentLength(int len) {
						super.setContentLength(len);
						setHeader("Content-length", String.valueOf(len));
					}

					public void setStatus(int sc) {
						super.setStatus(sc);
						status = sc;
					}

					public void setStatus(int sc, String sm) {
						super.setStatus(sc, sm);
						status = sc;
						statusMessage = sm;
					}

					public void sendError(int sc) throws IOException {
						super.sendError(sc);
						status = sc;
					}

					public void sendError(int sc, String msg) throws IOException {
						super.sendError(sc, msg);
						status = sc;
					}

					public void setContentType(String type) {
						super.setContentType(type);
						setHeader("Content-type", type);
					}

				}

				MyWrapper wrappedResp = new MyWrapper(response);

				// Give the response to the chain, wait for the chain to finish
				long startTime = System.currentTimeMillis();

				// The chain writes its body into memory, so the measured duration covers the
				// chain's work but not the copy to the client.
				filterChain.doFilter(chainRequest, wrappedResp);

				long duration = System.currentTimeMillis() - startTime;

				// Put it all together for the log
				byte[] bytes = pw.toByteArray();
				// Nothing reaches the client until the chain returns. This must follow
				// toByteArray, which flushes the writer. After sendError the response must not be
				// written to, and then nothing was buffered.
				if (bytes.length > 0) {
					response.getOutputStream().write(bytes);
				}
				StringBuilder responseDump = new StringBuilder();
				responseDump.append(wrappedResp.status + " "
						+ requestDescription);
				for (Map.Entry<String, List<String>> entry : wrappedResp.headers
						.entrySet()) {
					String headerName = entry.getKey();
					for (String value : entry.getValue()) {
						responseDump.append("\n" + headerName + ": " + value);
					}
				}
				// Decoded with the platform's default charset, not the response's encoding.
				responseDump.append("\n" + new String(bytes));

				if (dumpResponse && log.isLoggable(logLevel)) {
					log.log(logLevel, "<--- RESPONSE for "
							+ requestDescription + " (duration " + duration
							+ " ms): " + responseDump);
				}
			} else {
				// Here only the request may be wrapped; the response goes to the client directly
				// and is not logged.
				filterChain.doFilter(chainRequest, servletResponse);
			}
		}
	}

	/**
	 * Nothing to release: the filter holds only its settings from init.
	 */
	public void destroy() {
	}

}
