package com.lanlaza.install.client;

import com.github.markusbernhardt.proxy.ProxySearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APTWebsiteUtil
{

	/**
	 * "1" and "2" are placeholders for the module server and the publisher name.
	 */
	private static final String VERSION_XML_LOCATION = "https://1/2_Versions.xml";

	/**
	 * Returns entries such as "ABC_1.2". Connection and read failures propagate as IOException.
	 */
	public static ArrayList getFilenames(String appPublisherName, String moduleServer) throws IOException
	{
		URI url = null;
		ArrayList filenameList = new ArrayList();

		int serverPos = VERSION_XML_LOCATION.indexOf('1');
		int publisherPos = VERSION_XML_LOCATION.indexOf('2');
		url = URI.create(VERSION_XML_LOCATION.substring(0, serverPos) + moduleServer
				+ VERSION_XML_LOCATION.substring(serverPos + 1, publisherPos) + appPublisherName
				+ VERSION_XML_LOCATION.substring(publisherPos + 1));
		// Probes the host through each candidate proxy before the real fetch. A null result means
		// connect directly.
		Proxy proxy = getDefaultProxy(url.getHost());
		URLConnection connection = null;
		if(proxy == null)
		    connection = url.toURL().openConnection();
		else
		    connection = url.toURL().openConnection(proxy);

		connection.connect();

		InputStream input = connection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));

		try {
			buildFilenameList(reader, filenameList);
		} finally {
			reader.close();
		}

		return filenameList;
	}

	private static void buildFilenameList(BufferedReader reader, ArrayList filenameList) throws IOException
	{
		String line = null;
		// Matched against the upper-cased line, so the pattern must stay upper case, and returned
		// names and versions are upper case. Lazy groups let find() pick up several entries on one
		// line.
		Pattern filenamePattern = Pattern.compile("(AP ID|FS ID)=\"(.*?)\" VER=\"(.*?)\"");
		Matcher filenameMatcher = null;
		String nextFn = null;
		String nextVer = null;

		while((line = reader.readLine()) != null)
		{
			filenameMatcher = filenamePattern.matcher(line.toUpperCase());

			while(filenameMatcher.find())
			{
				nextFn = filenameMatcher.group(2);
				nextVer = filenameMatcher.group(3);

				if(Updater.isTrace())
					System.err.println("Found server file: " + nextFn + ", with version: " + nextVer);

				// For example, AP ID="abc" VER="1.2" becomes "ABC_1.2".
				filenameList.add(String.format("%s_%s", nextFn, nextVer));
			}
		}
	}

	/**
	 * Retrieve the java.net.Proxy instance to use for communication with the update server.
	 *
	 * 
	 * @param serverUrl The URL or host name of the update server.
	 * @return Proxy A Proxy instance representing the proxy to use or <b>null</b> if none should be used.
	 */
	public static Proxy getDefaultProxy(String serverUrl) {
		// Set before any selector is queried so that the platform's proxy settings are consulted.
		System.setProperty("java.net.useSystemProxies", "true");
		URL updateUrl = null;
		try {
			if(!serverUrl.startsWith("https"))
			    updateUrl = new URL("https://" + serverUrl);
			else
			    updateUrl = new URL(serverUrl);
			if (Updater.isTrace()) {
				System.err.println("getDefaultProxy(): Using update server URL: " + updateUrl);
			}
		} catch (MalformedURLException mfe) {
			if (Updater.isTrace()) {
				if (Updater.isTrace()) {
					System.err.println("getDefaultProxy(): Invalid update server URL: " + mfe);
					mfe.printStackTrace();
				}
			}
			return null;
		}

		// Detect the proxy settings using the Proxy-Vole library
		if (Updater.isTrace()) {
			System.err.println("Attempting to detect proxy server using Proxy-Vole system.");
		}

		ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();
		ProxySelector myProxySelector = proxySearch.getProxySelector();
		if (Updater.isTrace() && myProxySelector == null) {
			System.err.println("No valid proxy selector was found by the Proxy-Vole library.");
		}

		// Replaces the JVM-wide default selector, which affects every later connection in the
		// process. A null selector here leads to the null return below.
		ProxySelector.setDefault(myProxySelector);
		
		ProxySelector defSelector = ProxySelector.getDefault();
		if (defSelector == null) {
			if (Updater.isTrace()) {
				System.err.println("getDefaultProxy(): No default proxy selector available.");
			}
			return null;
		}

		// Retrieve the list of proxy definitions.
		List proxyList = null;
		try {
			proxyList = defSelector.select(updateUrl.toURI());
		} catch (URISyntaxException use) {
			if (Updater.isTrace()) {
				System.err.println("getDefaultProxy(): Failed to retrieve proxy definition list: " + use);
				use.printStackTrace();
			}
			return null;
		}

		// Iterate over the proxy list and evaluate each proxy definition
		for (Iterator proxies = proxyList.iterator(); proxies.hasNext(); ) {
			Proxy proxy = (Proxy)proxies.next();

			// Ignore the proxy if the type is listed as DIRECT
			if (proxy.type() == Proxy.Type.DIRECT) {
				if (Updater.isTrace()) {
					System.err.println("getDefaultProxy(): Ignoring direct connection proxy definition: " + proxy);
				}
				continue;
			} else if (Updater.isTrace()) {
				System.err.println("getDefaultProxy(): Evaluating proxy definition: " + proxy);
			}

			// Try and open a connection to the update url using the proxy.
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection)updateUrl.openConnection(proxy);
				con.connect();
			} catch (Throwable t) {
				if (Updater.isTrace()) {
					System.err.println("getDefaultProxy(): Failed to connect to update URL via proxy: " + proxy);
					t.printStackTrace();
				}
				// A proxy that cannot connect is skipped and the next one is tried.
				continue;
			}

			// Test out the result from the connection attempt
			try {
				// Any failure here is caught and the loop moves on to the next proxy.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					if (Updater.isTrace()) {
						System.err.println("getDefaultProxy(): Proxy connection OK: " + proxy);
					}

					return proxy;
				} else if (Updater.isTrace()) {
					System.err.println("getDefaultProxy(): Invalid response from update server: " + con.getResponseMessage());
				}
			} catch (Throwable t) {
				if (Updater.isTrace()) {
					System.err.println("getDefaultProxy(): Update server inspection failed.");
					t.printStackTrace();
				}
			} finally {
				try {
					con.disconnect();
				} catch (Throwable tt) {
					// Ignore the errors because we don't care.
				}
			}
		}

		if (Updater.isTrace()) {
			System.err.println("getDefaultProxy(): No proxy definitions found.");
		}

		return null;
	}
}
