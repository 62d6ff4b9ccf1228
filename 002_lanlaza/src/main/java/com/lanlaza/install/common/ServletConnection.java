/*
 * Acts as the client side of an installer's exchange with an update servlet over HTTP or HTTPS: it
 * logs a user on, then sends plain-text POST commands and reads back text lines, serialized blocks
 * or binary files. Each request is built by openSupportConnection, which adds Basic credentials
 * from uid and pwd, and then by sendSupportCommand, which writes APP, VER, FEATSET and FSVER lines
 * from fields before the CMND line, so callers must set those fields before issuing a command.
 * openConnection runs first: it drives the logon dialog and builds supportURL with the session id
 * that later commands post to. File transfers resume from the current file length after two kinds
 * of SSL record error, and uploads, package downloads and installer updates run inside blocking
 * dialogs.
 */
package com.lanlaza.install.common;

import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.FileDescription;
import com.lanlaza.util.BlockingDialog;
import com.lanlaza.util.BlockingProgressDialog;
import com.lanlaza.util.LogonDialog;
import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.Logger;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLException;
import javax.swing.JOptionPane;

import org.apache.catalina.util.Base64;

public class ServletConnection extends InstallConnection 
{
  /**
   * Static, so the constructor's argument switches tracing for every instance in the JVM, not just
   * the new one.
   */
  private static boolean TRACE = false;
  
  /**
   * Byte arrays are sized BUFFER_SIZE+1 in several places, while reads fill at most BUFFER_SIZE or
   * CHUNK_FILE_SIZE bytes.
   */
  private static final int BUFFER_SIZE = 16 * 1024;
  private static final int CHUNK_FILE_SIZE = 16 * 1024;  //same as BUFFER_SIZE, may be different for transferring files
  /**
   * The maximum number of times to retry downloading a file after connection lost before giving up.
   */
  private static final int MAX_GET_FILE_RETRIES = 10;

  /**
   * Once both uid and pwd are non-null, every request made by openSupportConnection carries a
   * Basic Authorization header built from them.
   */
  private String uid = null;
  private String pwd = null;

  /**
   * Last text returned by logon, or the ConnectException message; a value beginning with
   * "success:" carries the session id.
   */
  private String logOnMess = "";
  /**
   * Set only when logon throws ConnectException; it makes dialogLogon give up instead of asking
   * for credentials again.
   */
  private boolean logonError = false;
  private boolean loggedOn = false;
  /**
   * Starts true and nothing in this class assigns it again; each http/https choice here reads it
   * through isSecureOnly.
   */
  private boolean secureOnly = true;
  /**
   * Static, so the port chosen by setSSLPort is shared by every instance and also appears in the
   * upload dialog text.
   */
  private static String sslPort = "443";
  /**
   * Null until openConnection succeeds; every command method except logon posts to this URL.
   */
  private URL supportURL = null;
  /**
   * May carry a ":port" suffix, which the https branches strip before appending the SSL port.
   */
  private String serverName = "";
  private boolean usingProxy = false;
  private String proxyHost = "";
  private String proxyPort = "";
  private java.awt.Frame parent = null;
  private boolean userCancel = false;
  private String servletName = "UpdaterServlet";
  private String applicationName;
  /**
   * These three selectors, together with featureSetName, become the optional VER, FSVER and
   * FEATSET request lines, so changing them changes what later commands refer to.
   */
  private String getVersion;
  private String featureSetName;
  private String getFeatSetVersion;
  /**
   * Empty until a logon succeeds; it is then appended to supportURL as ";jsessionid=".
   */
  private String sessionID = "";

  /**
   * When set, each upload and installer download response dialog calls
   * setProgessCmdInProgress(false) on it when it finishes.
   */
  public static AbstractBuilderProgressCommand InstallBuilder = null;

  /**
   * Construct the servlet connection driver and register the SSL provider when secure.
   */
  public ServletConnection(boolean trace)
  {
    // Assigned before the secureOnly check so that the trace line below already follows the new
    // setting.
    TRACE = trace;
    if (TRACE) System.err.println("ServletConnection secureOnly:"+isSecureOnly());
    
    //Setup for  SSL
    if (isSecureOnly())
    {
      // The SSL handler package is put ahead of any handlers already listed instead of replacing
      // them, so the earlier entries stay in the list.
      String handlers = System.getProperty("java.protocol.handler.pkgs");
      if(handlers == null) 
      {
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
      }
      else
      {
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol|"+handlers);
      }
    
      try
      {
        // Loaded by reflection so a missing provider class only logs a message and does not stop
        // construction.
        Class providerClass = Class.forName("com.sun.net.ssl.internal.ssl.Provider");
        Provider provider = (Provider) providerClass.newInstance();
        Security.addProvider(provider);
      }
      catch (Exception e) 
      {
        System.err.println("Unable to find ssl provider. Make sure jsse,jcert,jnet jars are available.");
      }
    }
  }


  /**
   * Returns false when the logon is cancelled or refused, or when the URL cannot be built; with
   * doLogin false it only rebuilds supportURL from the current fields and session id.
   */
  public boolean openConnection(boolean doLogin)
  {
    loggedOn = false;
    userCancel = false;
    if(doLogin) {
      LogonDialog dlg = new LogonDialog(parent, "Server Logon");

      // Initialize with system-defined proxy (if available)
      Proxy proxy = getDefaultProxy();
      if(TRACE) System.err.println("System-defined proxy: " + proxy);
      // Only a proxy with a socket address can pre-fill the dialog; null (no proxy found) leaves
      // the dialog's static proxy settings untouched.
      if(proxy != null && proxy.address() instanceof InetSocketAddress) {
        if(TRACE) System.err.println("Initializing logon dialog with system-defined proxy: " + proxy);
        InetSocketAddress address = (InetSocketAddress)proxy.address();
        LogonDialog.setProxyHost(address.getHostName());
        // An unresolved address is looked up and its host name taken from the resulting
        // InetAddress; if the lookup fails the name already set is kept.
        if(address.isUnresolved()) {
          try {
            if(TRACE) System.err.println("Resolving proxy host name...");
            LogonDialog.setProxyHost(InetAddress.getByName(address.getHostName()).getHostName());
          } catch(IOException ioe) {
            if(TRACE) System.err.println("Failed to resolve proxy host name. Using IP address: " + ioe);
            ioe.printStackTrace();
          }
        }
        LogonDialog.setProxyPort(Integer.toString(address.getPort()));
        LogonDialog.setProxyUsed(true);
      }
      if(TRACE) System.err.println("Opening Logon Dialog...");
      // The method-wide loggedOn field is set from the dialog result, and isLoggedOn reports it
      // afterwards.
      loggedOn = dialogLogon(dlg);
      if(TRACE) System.err.println("Logon Dialog returned:" + loggedOn);
      if(!loggedOn) return false;
    }

    String urlPath;
    if (isSecureOnly())
    {
      //Use https:
      String server = serverName;
      if (server.indexOf(":") > 0)
      {
        //Remove :port from the name
        server = serverName.substring(0, serverName.indexOf(":"));
      }
      urlPath = "https://" + server + ":" + getSSLPort() + "/servlet/" + servletName;
    }
    else
    {
      //Use standard http
      urlPath = "http://" + serverName + "/servlet/" + servletName;
    }
    try 
    {
      // The session id from logon is put in the path so the servlet can tie later commands to the
      // logged-on session.
      supportURL = new URL(urlPath + ";jsessionid=" + sessionID);
      if(TRACE) System.err.println("Support URL now : " + supportURL);
      return true;
    } 
    catch (MalformedURLException mfu) 
    {
      mfu.printStackTrace();
    } 
    catch (IOException ioe) 
    {
      if(TRACE) ioe.printStackTrace();
    }
    return false;
  }


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#openConnection()
   */
  @Override
  public boolean openConnection()
  {
    return openConnection(true);
  }


  private boolean dialogLogon(LogonDialog dlg)
  {
    boolean loggedOn = false;
    logonError = false;
    // oneTime lets prefilled credentials be tried once without showing the dialog; any failure
    // clears it so the next pass shows the dialog.
    boolean oneTime = false;

    // If uid/pwd are prefilled, try them first without showing the login dialog.
    if (uid != null && pwd != null) {
      if (uid.length() > 0 && pwd.length() > 0) {
        oneTime = true;
      }
    }

    // Repeats until the server answers "success:", the user closes the dialog, or a connection
    // error occurs; a wrong password just loops back to the dialog.
    while(!loggedOn) {
      dlg.setUserIDString(uid);
      dlg.setPasswordString(pwd);

      // If prefilled, we do not want to request the login dialog
      if(oneTime == false) {
        // Any dialog close that is not a confirmation ends the logon with false; userCancel
        // records whether it was an explicit cancel, which cancelled() reports.
        if(!dlg.showModal()) {
          userCancel = dlg.getUserCancel();
          if (userCancel) {
            if (TRACE) System.err.println("dialogLogon: user cancel.");
            return false;
          }
          else return false;
        }
      }

      uid = dlg.getUserIDString();
      pwd = dlg.getPlainPasswordString();
      // Proxy choices are read from LogonDialog's static settings, which openConnection may have
      // pre-filled from the detected system proxy.
      setUsingProxy (LogonDialog.isProxyUsed());
      setProxyHost (LogonDialog.getProxyHost());
      setProxyPort (LogonDialog.getProxyPort());

      try
      {
        // A Throwable other than ConnectException is only printed, leaving logOnMess with its
        // previous value for the check below.
        logOnMess = logon();
      } catch (java.net.ConnectException ce)
      {
        logonError = true;
        logOnMess = ce.getMessage();
      } catch (Throwable th)
      {
        th.printStackTrace();
      }

      // Example: "success:AB12" sets loggedOn and stores "AB12" as the session id.
      if (logOnMess.startsWith("success:"))
      {
        loggedOn = true;
        sessionID = logOnMess.substring("success:".length());
        if (TRACE) System.err.println("Logged on with session id : " + sessionID);
      }
      else
      {
        // The server's failure text, or the connection error text, is shown to the user as is.
        JOptionPane.showMessageDialog(parent, logOnMess);
        // Prefilled credentials failed; ask the user from now on
        oneTime = false;
      }

      // A connection-level failure stops the loop after its message has been shown, rather than
      // asking for credentials again.
      if (logonError) return false;
    }

    // Writes the accepted user id back into the dialog so it is prefilled if the dialog is shown
    // again.
    dlg.setUserIDString(uid);
    return loggedOn;
  }


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#cancelled()
   */
  @Override
  public boolean cancelled()
  {
    if(TRACE) System.err.println("ServletConnection.cancelled() returns: " + userCancel);
    return userCancel;
  }


  /**
   * Logon using basic authentication by connecting to the CheckLogon servlet.
   * 
   * @return a message indicating success or failure. Failure messages can be
   *         displayed to the user. Success messages will begin with 'success:'.
   */
  private String logon() throws ConnectException {
    // Posts the "Logon" command to CheckLogonServlet on the same host and returns the servlet's
    // whole reply as text, mapping URL, port and I/O failures to ConnectException messages meant
    // for the user.
    HttpURLConnection con = null;
    String result = "";
    int len = 0;

    // These are JVM-wide system properties, so they also affect every later connection in the
    // process, including the support URL requests.
    if (isUsingProxy()) {
      if(TRACE) System.err.println("Proxy settings-> proxySet:"+isUsingProxy()+" proxyHost:"+getProxyHost()+" proxyPort:"+getProxyPort());
      System.setProperty("http.proxySet", "true");
      System.setProperty("http.proxyHost", getProxyHost());
      System.setProperty("http.proxyPort", getProxyPort());
      System.setProperty("https.proxyHost", getProxyHost());
      System.setProperty("https.proxyPort", getProxyPort());
    }
    
    try {
      URL logonURL = null;
      if (isSecureOnly()) {
        if(TRACE) System.err.println("Using servername: " + serverName);
        // Strip a port number that may already be part of the server name
        String server = serverName;
        // Drops a ":port" suffix from the server name; the port used is always the configured SSL
        // port.
        if(server.contains(":")) server = server.substring(0, server.indexOf(":"));
        // A non-numeric SSL port makes parseInt throw NumberFormatException, reported below as an
        // invalid ssl port.
        logonURL = new URL("https", server, Integer.parseInt(getSSLPort()), "//servlet/CheckLogonServlet");
      } else {
        logonURL = new URL("http://"+serverName+"//servlet/CheckLogonServlet");
      }
      if(TRACE) System.err.println("Using logon URL: " + logonURL.toString());
      con = openSupportConnection(logonURL);
      sendSupportCommand(con, "Logon");
      // readMessageString turns read errors into a text message, so a failed read comes back as a
      // non-success result, not an exception.
      result = readMessageString(con);
    } catch (MalformedURLException mfu) {
      if(TRACE) mfu.printStackTrace();
      // Each failure is rethrown as ConnectException so dialogLogon treats it as a connection
      // error and stops asking.
      throw new ConnectException("Invalid server name: " + serverName);
    } catch (NumberFormatException nfe) {
      if(TRACE) nfe.printStackTrace();
      throw new ConnectException("Invalid ssl port number: " + getSSLPort());
    } catch (IOException ioe) {
      if(TRACE) ioe.printStackTrace();
      throw new ConnectException("Unable to connect to update server." + " (" + ioe.getMessage() + ")");
    } finally {
      // The connection is released whether the logon succeeded or threw.
      if (con != null) con.disconnect();
    }
    return result;
  } // logon


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#getApplication()
   */
  @Override
  public Application getApplication() throws IOException
  {
    // Reads one Application block from a "getApp" response; any other content type means the
    // server sent an error text, which becomes the IOException message.
    Application application = null;
    HttpURLConnection con = null;
    String mess = "";

    if (TRACE) System.err.println("getApplication(): connecting to " + supportURL);
    //First make sure we know that version we want to get,
    // because the version string may need to be passed to the server.
    if((getVersion == null) || getVersion.isEmpty()){
      // With no version chosen, the version list is fetched and the entry marked current is
      // selected so the VER line goes out with the request.
      String[] vers = getVersions();
      for (int i = 0; i < vers.length; i++) {
        // Example: the line "2.3 <<--current" selects "2.3", the text before the first space; if
        // several lines are marked, the last one wins.
        if(vers[i].contains(" <<--current")){
          setGetVersion(vers[i].split(" ")[0]);
        }
      }
    }
    if (TRACE) System.err.println("getVersion = " + getVersion);

    // Opened only after the version has been settled, because sendSupportCommand writes VER from
    // the field at send time.
    con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("getApplication(): established connection.");
    sendSupportCommand(con, "getApp");

    String ct = con.getContentType();
    if (TRACE) System.err.println("getApplication(): ContentType=" + ct);
    // The content type is compared exactly, ignoring case, so a parameter such as a charset suffix
    // would send the reply down the error path.
    if (ct.equalsIgnoreCase("application/appentry")) {
      if (TRACE) System.err.println("getApplication(): connecting to servlet stream.");
      InputStream input = con.getInputStream();
      try {
        DataInputStream appStream = new DataInputStream(input);
        application = new Application();
        if (TRACE) System.err.println("getApplication(): preparing to read Application block.");
        // The response starts with three ints; only the third is used, as the length argument for
        // readBlock.
        int[] blockparm = new int[3];
        blockparm[0] = appStream.readInt();
        blockparm[1] = appStream.readInt();
        blockparm[2] = appStream.readInt();
        if (TRACE) System.err.println("getApplication():  blockparm=" + blockparm[0] + "," + blockparm[1] + "," + blockparm[2]);
        // readBlock reads the Application body from the stream after the three-int header.
        application.readBlock(appStream, blockparm[2]);
        if (TRACE) System.err.println("getApplication(): have Application block.");
        appStream.close();
      } finally {
        // Closing the raw stream again after appStream.close() is harmless, and the finally
        // ensures the connection is released even if reading fails.
        try{input.close();}catch(IOException ioe){}
        con.disconnect();
      }
      if (TRACE) System.err.println("getApplication(): dropped connection.");

      return application;
    } else {
      // A non-matching content type is read as text and thrown, so callers see the server's
      // message.
      mess = readMessageString(con);
      throw new IOException(mess);
    }
  }


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#listVersion()
   */
  @Override
  public void listVersion() throws IOException
  {
    // Writes each line of the version list to standard error; a reply that is not text/plain
    // prints nothing.
    HttpURLConnection con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("listVersion(): established connection.");
    sendSupportCommand(con, "getVersionList");
    String ct = con.getContentType();
    if (ct.toLowerCase().startsWith("text/plain")) {
      // crude display of plain text
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = br.readLine();
        while (line != null) {
          System.err.println(line);
          line = br.readLine();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    con.disconnect();
  }// listVersion
  /**
   * Returns the trimmed, non-empty lines of the "getVersionList" reply; a non-text reply or a read
   * error yields a shorter or empty array, not an exception.
   */
  public String[] getVersions() throws IOException
  {
    Vector versions = new Vector();
    HttpURLConnection con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("listVersion(): established connection.");
    sendSupportCommand(con, "getVersionList");
    String ct = con.getContentType();
    if (ct.toLowerCase().startsWith("text/plain")) {
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = br.readLine();
        while (line != null) {
          // Trimming keeps markers such as " <<--current" inside the line but removes leading and
          // trailing blanks, so getApplication's split on the first space finds the version.
          line = line.trim();
          if(!line.isEmpty()){
            versions.add(line);
          }
          line = br.readLine();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    con.disconnect();
    // The Vector is raw, so the cast to String[] depends on every element being a String, which
    // the loop above ensures.
    return (String[]) versions.toArray(new String[0]);
  }// getVersions


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#logDownload()
   */
  @Override
  public boolean logDownload() throws IOException
  {
    // True as soon as any reply line starts with "success"; a reply without such a line returns
    // false.
    boolean success = false;
    String line = null;
    HttpURLConnection con = openSupportConnection(supportURL);
    sendSupportCommand(con, "logDownload");
    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
    line = reader.readLine();
    while (line != null) {
      // startsWith means "successful" or "success:..." also count.
      if(line.startsWith("success")){
        success = true;
        break;
      }
      line = reader.readLine();
    }
    con.disconnect();
    if(TRACE) System.err.println("Retrieved sessionID: "+sessionID);
    return success;
  }


  @Override
  public boolean versionExists(String ver)
  {
    String line = null;
    boolean found = false;

    // Errors of any kind are printed and reported as "not found" rather than thrown.
    try
    {
      HttpURLConnection con = openSupportConnection(supportURL);
      if (TRACE) System.err.println("versionExists(): established connection.");
      // The version travels inside the command text, e.g. "exists:2.3", in addition to any VER
      // line from the getVersion field.
      sendSupportCommand(con, "exists:"+ver);
      String ct = con.getContentType();
      if (ct.toLowerCase().startsWith("text/plain"))
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        line = br.readLine();
        while (line != null)
        {
          if(line.startsWith("EXISTS"))
          {
            found = true;
            break; 
          }
          line = br.readLine();
        }
      }
      con.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return found;
  }// versionExists


  public boolean featSetVersionExists(String ver)
  {
    String line = null;
    boolean found = false;

    try
    {
      HttpURLConnection con = openSupportConnection(supportURL);
      if (TRACE) System.err.println("versionExists(): established connection.");
      // Sent as "featSetExists:" plus the version, alongside whatever FEATSET and FSVER lines the
      // current fields produce.
      sendSupportCommand(con, "featSetExists:"+ver);
      String ct = con.getContentType();
      if (ct.toLowerCase().startsWith("text/plain"))
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        line = br.readLine();
        while (line != null)
        {
          if(TRACE) System.err.println("featSetVersionExists(): "+line);
          if(line.startsWith("EXISTS"))
          {
            found = true;
            break; 
          }
          line = br.readLine();
        }
      }
      con.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return found;
  }// featSetVersionExists


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#retrieveFile(com.lanlaza.install.pib.FileDescription, java.io.File, com.lanlaza.install.common.InstallStepView)
   */
  @Override
  public void retrieveFile(FileDescription desc, File destination, InstallStepView stepView) throws IOException
  {
    // Decompression is used only for binary files marked for zip extraction; every other file is
    // written exactly as received.
    if (desc.getBinary() && desc.getZipExtract()) retrieveFile(desc, destination, stepView, true);
    else retrieveFile(desc, destination, stepView, false);
  }


  /**
   * Retrieves a file from the server, resuming the transfer after SSL
   * record errors. The file is optionally unzipped into the destination.
   * 
   * @param desc        - description of the file on the server
   * @param destination - local file where the contents will be stored
   * @param stepView    - needed to display progress during file transfer
   * @param decompress  - whether the received data must be unzipped
   */
  @Override
  public void retrieveFile(FileDescription desc, File destination, InstallStepView stepView, boolean decompress) throws IOException
  {
    // With decompress the download first goes to a temporary file whose first zip entry is then
    // written to destination; otherwise it goes straight to destination. Non-binary replies and
    // non-resumable errors remove the temporary file and throw.
    if (TRACE) System.err.println(
      "ServletConnection.retrieveFile: "+
      "Retrieving '"+desc.getName()+"' id "+desc.getFileID()+" decompress="+decompress);

    File targetFile;

    if (decompress) {
      // If we have to decompress it, first we will
      // write the compressed contents of the zip file to a temporary
      // file.
      targetFile = File.createTempFile("aptInst", ".f"+desc.getFileID());
      // deleteOnExit is a fallback; the finally blocks below delete the temporary file as soon as
      // it has been used.
      targetFile.deleteOnExit();
    }
    else {
      targetFile = destination;
    }

    // resumeLocation is the byte offset asked of the server, append keeps bytes already on disk,
    // and attempt counts retries that made no progress.
    boolean append = false;
    long resumeLocation = 0;
    int attempt = 1;
    HttpURLConnection con;
    // Each pass opens a new connection; only the two SSL record errors below lead to another pass.
    while(true) {
      con = openSupportConnection(supportURL);
      // Example: after 40960 bytes were saved the command becomes "getFile <id> 40960", asking the
      // server to continue from that offset.
      if (resumeLocation > 0) {
        sendSupportCommand(con, "getFile "+desc.getFileID() + " " + resumeLocation);
      }
      else {
        sendSupportCommand(con, "getFile "+desc.getFileID());
      }

      String ct = con.getContentType();
      if (ct.equalsIgnoreCase("application/binary")) {
        try {
          // copyStream closes both streams itself and advances the step view's progress by each
          // chunk written.
          copyStream(con.getInputStream(), new FileOutputStream(targetFile, append), true, stepView);
          con.disconnect();
        }
        catch(SSLException ssle) {
          // Only "bad record mac" and "invalid padding" are treated as transient; other SSL errors
          // remove the temporary file and are rethrown.
          String message = ssle.getMessage().trim().toLowerCase();
          if(message.equals("bad record mac") || message.equals("invalid padding")) {
            // An unchanged length means the last attempt added nothing; those attempts are
            // counted, and the eleventh failure in a row without progress throws.
            if(targetFile.length() == resumeLocation) {
              if (TRACE) System.err.println(
                        "ServletConnection.retrieveFile: "+
                        "Retrying file download for name '"+desc.getName()+"' id "+desc.getFileID()+
                        " at "+destination.length()+" bytes." +
                        "" + " (attempt = "+attempt+")");
              attempt++;
              // attempt starts at 1 and grows by one per stalled retry, so the throw comes once it
              // exceeds MAX_GET_FILE_RETRIES (10).
              if(attempt > MAX_GET_FILE_RETRIES) {
                if (TRACE) System.err.println(
                  "ServletConnection.retrieveFile: "+
                  "Error: Failed to retrieve file "+desc.getName()+" id "+desc.getFileID()+
                  " after "+MAX_GET_FILE_RETRIES+" attempts.");
                throw new IOException("Failed to retrieve file after " + MAX_GET_FILE_RETRIES + " attempts.", ssle);
              }
            }
            else {
              if (TRACE) System.err.println(
                "ServletConnection.retrieveFile: "+
                "Retrying file download for name '"+desc.getName()+"' id "+desc.getFileID()+
                " at "+destination.length()+" bytes.");
              // Any progress since the last attempt resets the counter, so a slow but advancing
              // transfer is never abandoned by the limit.
              attempt = 1;
            }
            // The next request resumes at the length actually on disk and appends to it instead of
            // truncating.
            resumeLocation = targetFile.length();
            append = true;
            continue;
          }
          else {
            // The destination itself is kept, only a temporary compressed copy is deleted.
            if (targetFile != destination) targetFile.delete();
            throw ssle;
          }
        }
        finally {
          con.disconnect();
        }

        try {
          // Without decompression the file is already in place and the method only returns.
          if(decompress) {
            ZipInputStream unZipper = new ZipInputStream(new FileInputStream(targetFile));
            // Only the first entry of the archive is extracted; any further entries are ignored.
            unZipper.getNextEntry();

            InputStream input = new BufferedInputStream(unZipper);
            FileOutputStream fos = new FileOutputStream(destination);

            // Progress is reset and its maximum set to the uncompressed size before the extraction
            // copy adds to it.
            if(stepView != null) {
              stepView.progressUpdate(0);
              stepView.progressReady(desc.getFileSize());
            }

            copyStream(input, fos, true, stepView);
          }
        }
        finally {
          // Runs on success and on failure of extraction, so the temporary archive never outlives
          // this call.
          if (targetFile != destination) targetFile.delete();
        }
        return;
      }
      else {
        // A non-binary reply is the server's error text, which becomes the IOException message.
        if (targetFile != destination) targetFile.delete();
        throw new IOException(readMessageString(con));
      }
    }
  }


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#retrieveTextFile(com.lanlaza.install.pib.FileDescription)
   */
  @Override
  public String retrieveTextFile(FileDescription desc) throws IOException
  {
    // Returns the text of the first zip entry of the file; a read error mid-stream returns an
    // error text instead of throwing, while a non-binary reply throws.
    HttpURLConnection con = null;
    StringBuilder message = new StringBuilder();
    con = openSupportConnection(supportURL);
    sendSupportCommand(con, "getFile "+desc.getFileID());

    if (con.getContentType().equalsIgnoreCase("application/binary")) 
    {
      int len = 0;
      byte[] resultbuffer = new byte[BUFFER_SIZE+1];
      try
      {
        // The reply is a zip archive and only its first entry is read.
        ZipInputStream unZipper = new ZipInputStream(con.getInputStream());
        unZipper.getNextEntry();
        BufferedInputStream input = new BufferedInputStream(unZipper);
        len = input.read(resultbuffer, 0, BUFFER_SIZE);
        while (len >= 0)
        {
          // Bytes are decoded with the platform default charset, one buffer at a time.
          message.append(new String(resultbuffer, 0, len));
          len = input.read(resultbuffer, 0, BUFFER_SIZE);
        }
      } 
      catch (IOException ex)
      {
        if (TRACE) ex.printStackTrace();
        // Any partial text is discarded so the caller receives only the error message.
        message.delete(0, message.length());
        message.append("Unable to read notification from server: ");
        message.append(ex.getMessage());
      }
      con.disconnect();
      return message.toString();
    }
    else
    {
      throw new IOException("Unable to read notification from server:" + readMessageString(con));
    }
  }



  /*
   * Send binary file associated with installation option to server for 
   * storage in its database as a multipart form upload.
   */
  @Override
  public String uploadDistribution(String filename, String distribution, String version)
  {
    // The boundary declared in the header and the delimiter written in the body differ by the two
    // leading dashes that multipart bodies put before each boundary.
    String contextTypeBoundary = "---------------------------7d12ce266f064a";
    String inputBoundary = "-----------------------------7d12ce266f064a";
    String mess = "";

    try
    {
      // openSupportConnection sets Content-Type to text/plain; it is replaced below with the
      // multipart type.
      final HttpURLConnection con = openSupportConnection(supportURL);
      // This static setting applies to connections created afterwards; openSupportConnection sets
      // it back to false for each new connection.
      HttpURLConnection.setFollowRedirects(true);
      // Chunked streaming must be chosen before the output stream is requested, and it lets the
      // file be sent without buffering the whole body.
      con.setChunkedStreamingMode(BUFFER_SIZE);
      con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + contextTypeBoundary);
      // Obtaining the output stream starts the request, so all header settings must come before
      // this line.
      final DataOutputStream output = new DataOutputStream(con.getOutputStream());

      // The text form fields are written on the calling thread; only the file part, which can be
      // large, runs inside the dialog.
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"CODE\"\n\n");
      output.writeBytes(distribution);
      output.writeBytes("\n" + inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"VERSION\"\n\n");
      output.writeBytes(version + "\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"DESCRIPTION\"\n\n");
      output.writeBytes("testdescription");
      output.writeBytes("\n" + inputBoundary);

      // run writes the file part and the closing fields, sets success, and hides the dialog; on
      // any exception success stays false and the caller returns "Upload Failed.".
      BlockingDialog uploaderDialog = new BlockingDialog(parent, true){
        @Override
        public void run() {
          try {
            output.writeBytes("\nContent-Disposition: form-data; name=\"file-to-upload-01\"; filename=\"testfile.pib\"\n");
            output.writeBytes("Content-Type: application/binary\n\n");
            InputStream fileInput = new FileInputStream(filename);
            try {
              // closeFiles is false so the request stream stays open for the trailing form fields.
              copyStream(fileInput, output, false, null);
            } finally {
              fileInput.close();
            }
            output.writeBytes("\n\n");
            output.writeBytes(inputBoundary);

            output.writeBytes("\nContent-Disposition: form-data; name=\"Submit\"\n\n");
            output.writeBytes("Submit\n");
            output.writeBytes(inputBoundary);

            // Closing the output stream completes the request body; the response can only be read
            // afterwards.
            output.close();
            success = true;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          setVisible(false);
        }
      };

      uploaderDialog.setTitle("Uploading Distribution");
      uploaderDialog.setText("Uploading Distribution to " + getServerName() + ":" + sslPort);
      uploaderDialog.addText("Please wait.");
      uploaderDialog.start();

      // A failed upload returns before any response is read.
      if(!uploaderDialog.succeeded()){
        return "Upload Failed.";
      }
      // Reads the first buffer of the server's reply into the dialog's data, or the exception text
      // if reading fails.
      BlockingDialog responseDialog = new BlockingDialog(parent, true){
        @Override
        public void run() {
          try
          {
            BufferedInputStream input = new BufferedInputStream(con.getInputStream());
            int len = 0;
            byte[] resultbuffer = new byte[BUFFER_SIZE];
            try
            {
              len = input.read(resultbuffer, 0, BUFFER_SIZE);
              if (len >= 0)
              {
                data = new String(resultbuffer, 0, BUFFER_SIZE).trim();
              }
            } 
            catch (IOException ioException)
            {
              ioException.printStackTrace();
              data = ioException.toString();
            }
            this.success = true;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          this.setVisible(false);
          // The builder's progress command is cleared only when the response dialog finishes, not
          // after the upload dialog.
          if(InstallBuilder != null) InstallBuilder.setProgessCmdInProgress(false);
        }
      };
      responseDialog.setTitle("Reading Response");
      responseDialog.setText("Uploading Distribution to " + getServerName() + ":" + sslPort);
      responseDialog.addText("Please wait.");
      responseDialog.start();
      // The response text read by the dialog becomes this method's return value.
      mess = (String) responseDialog.getData();
      con.disconnect();
    }
    catch (Exception generalException)
    {
      // Errors are returned as text instead of thrown, so callers get either the server reply or
      // an exception description.
      mess = generalException.toString();
      generalException.printStackTrace();
    }
    return mess;
  }


  /**
   * Copies input to output in chunks of at most CHUNK_FILE_SIZE bytes until end of stream, adding
   * each chunk to the step view's progress when one is given. With closeFiles true both streams
   * are closed on success and on failure; a read or write failure is rethrown after tracing the
   * byte counts.
   */
  private void copyStream(InputStream input, OutputStream output, boolean closeFiles, InstallStepView stepView) throws IOException {
    int len = 0;
    int totalRead = 0;
    int totalWritten = 0;
    try {
      // A read returning 0 bytes does not end the loop; only -1 does.
      byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
      len = input.read(resultbuffer, 0, CHUNK_FILE_SIZE);
      while(len >= 0) {
        totalRead += len;
        output.write(resultbuffer, 0, len);
        totalWritten += len;

        // Progress is cumulative: each chunk adds its length to whatever the view already shows.
        if(stepView != null)
          stepView.progressUpdate(stepView.getProgress() + len);

        len = input.read(resultbuffer, 0, CHUNK_FILE_SIZE);
      }
    }
    catch(IOException ioe) {
      if(TRACE) System.err.println(
        "ServletConnection.copyStream: "+
        "Failed to copy stream after "+totalRead+" bytes read and "+totalWritten+" written.");
      throw ioe;
    }
    finally {
      // Close failures are swallowed so they cannot hide the original exception or the successful
      // result.
      if(closeFiles) {
        try{output.close();} catch(Throwable t){}
        try{input.close();} catch(Throwable t){}
      }
    }
  }


  /**
   * Reads the whole reply body as text and never throws: a read failure returns "Unable to read
   * message from server: " plus the exception message instead.
   */
  private String readMessageString(URLConnection con)
  {
    int len = 0;
    byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
    StringBuilder message = new StringBuilder();

    try
    {
      BufferedInputStream input = new BufferedInputStream(con.getInputStream());
      len = input.read(resultbuffer, 0, BUFFER_SIZE);
      while (len >= 0)
      {
        // Each buffer is trimmed before being appended, so whitespace at buffer edges is removed
        // as well as at the ends of the message.
        message.append(new String(resultbuffer, 0, len).trim());
        len = input.read(resultbuffer, 0, BUFFER_SIZE);
      }
      input.close();
    } catch (IOException ioException)
    {
      if (TRACE) ioException.printStackTrace();
      message.delete(0, message.length());
      message.append("Unable to read message from server: ");
      message.append(ioException.getMessage());
    }
    return(message.toString());
  }


  /**
   * Writes the request body: an APP line, then VER, FEATSET and FSVER only for non-empty fields,
   * then "CMND:" with the command. Example: application "app", version "2.3" and command "getApp"
   * give "APP:app", "VER:2.3", "CMND:getApp".
   */
  private void sendSupportCommand(HttpURLConnection con, String command) throws IOException
  {
    //Pass the Application and version to the server.
    PrintWriter pw = new PrintWriter(con.getOutputStream());
    // APP is written even when applicationName is null, which gives the text "APP:null".
    pw.println("APP:" + applicationName);
    if(TRACE) System.err.println("ServletConnection APP:" + applicationName);
    if(getVersion != null && getVersion.length() > 0)
    {
      pw.println("VER:" + getVersion);
      if(TRACE) System.err.println("ServletConnection VER:" + getVersion);
    }
    if(featureSetName != null && featureSetName.length() > 0)
    {
      pw.println("FEATSET:" + featureSetName);
      if(TRACE) System.err.println("ServletConnection FEATSET:" + featureSetName);
    }
    if(getFeatSetVersion != null && getFeatSetVersion.length() > 0)
    {
      pw.println("FSVER:" + getFeatSetVersion);
      if(TRACE) System.err.println("ServletConnection FSVER:" + getFeatSetVersion);
    }
    pw.println("CMND:" + command);
    // Closing the writer closes the request body; reading the reply afterwards sends the request.
    pw.close();
  }// sendSupportCommand


  /**
   * Prepares, but does not send, a POST connection with caching off, redirects off and a
   * text/plain body; the caller must write the body before reading the reply.
   */
  private HttpURLConnection openSupportConnection(URL url) throws IOException
  {
    if (TRACE) System.err.println("openSupportConnection():" + url);
    String s = null;
    String encodedString = null;
    String authString = null;
    if (uid != null && pwd != null) {
      // Both parts are trimmed before encoding, so surrounding blanks in the user id or password
      // are not sent.
      s = uid.trim() + ":" + pwd.trim();
      encodedString = new String(Base64.encode(s.getBytes())); // Encode the String
      authString = "Basic " + encodedString;
    }

    if (TRACE) System.err.println("openSupportConnection(): authorization " + (authString != null ? "set" : "not set"));
    // openConnection on the URL applies the JVM's proxy settings, including any set by logon.
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    if (TRACE) System.err.println("openSupportConnection(): establising connection.");
    if (uid != null && pwd != null) {
      con.setRequestProperty("Authorization", authString);
    }
    // All commands are POSTs because the command text travels in the request body.
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setDoInput(true);
    con.setUseCaches(false);
    // Static setting: it turns redirect following off for every HttpURLConnection created after
    // this call in the JVM.
    HttpURLConnection.setFollowRedirects(false);
    con.setAllowUserInteraction(false);
    con.setRequestProperty("Content-Type", "text/plain");
    return con;
  }// openSupportConnection


  /**
   * Get the path of the server registered with this class
   * @return the server name
   */
  @Override
  public String getServerName()
  {
    return serverName;
  }// getServerName

  /**
   * Register the path for the server that will be addressed with this class
   * @param serverName 
   */
  @Override
  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  /**
   * Determine if this connection is a secure (https) update server connection
   */
  @Override
  public boolean isSecureOnly(){
    return secureOnly;
  }

  @Override
  public String getProxyHost()
  {
    return proxyHost;
  }// getProxyHost

  @Override
  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }// setProxyHost

  @Override
  public String getProxyPort()
  {
    return proxyPort;
  }// getProxyPort

  @Override
  public void setProxyPort(String proxyPort)
  {
    this.proxyPort = proxyPort;
  }// setProxyPort

  @Override
  public boolean isLoggedOn()
  {
    return loggedOn;
  }

  @Override
  public boolean isUsingProxy()
  {
    return usingProxy;
  }// isUsingProxy

  @Override
  public void setUsingProxy(boolean usingProxy)
  {
    this.usingProxy = usingProxy;
  }// setUsingProxy
  
  @Override
  public URL getSupportURL() {
    return supportURL;
  }


  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#getParent()
   */
  @Override
  public Frame getParent() {
    return parent;
  }

  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#setParent(java.awt.Frame)
   */
  @Override
  public void setParent(Frame parent) {
    this.parent = parent;
  }

  @Override
  public String getPwd() {
    return pwd;
  }

  @Override
  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  @Override
  public String getUid() {
    return uid;
  }

  @Override
  public void setUid(String uid) {
    this.uid = uid;
  }



  /**
   * Return the name of the application that is passed to the server
   * for version checking.
   * @return The application name.
   */
  @Override
  public String getApplicationName()
  {
    return applicationName;
  }// getApplicationName

  /**
   * Set the name of the application to be passed to the server for
   * version checking.
   * @param applicationName The application to check.
   */
  @Override
  public void setApplicationName(String applicationName)
  {
    this.applicationName = applicationName;
  }// setApplicationName


  @Override
  public void setServletName(String servletName)
  {
    this.servletName = servletName;
  }

  @Override
  public String getServletName()
  {
    return servletName;
  }
  
  
  
  @Override
  public String getGetVersion()
  {
    return getVersion;
  }

  /**
   * Set the desired version of the application to retrieve.
   * @param getVersion The version to retrieve.
   */
  @Override
  public void setGetVersion(String getVersion)
  {
    if(TRACE) System.err.println("ServletConnection.setGetVersion:"+getVersion);
    this.getVersion = getVersion;
  }
  
  
  /**
   * Read by sendSupportCommand as the FEATSET line, so setting it changes every following request
   * until cleared with null or an empty string.
   */
  public void setFeatureSetName(String featureSetName)
  {
    this.featureSetName = featureSetName;
  }
  
  
  public String getFeatureSetName()
  {
    return featureSetName;
  }

  /**
   * Returns the trimmed lines of the feature set list; checkValid chooses "getFeatSetList",
   * otherwise "getFeatSetFullList" is sent. A non-text reply gives an empty array.
   */
  private String[] listFeatureSet(boolean checkValid) throws IOException
  {
    ArrayList list = new ArrayList();
    HttpURLConnection con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("listFeatureSet(): established connection.");
    if(checkValid) {
      sendSupportCommand(con, "getFeatSetList");
    }
    else {
      sendSupportCommand(con, "getFeatSetFullList");
    }
    String ct = con.getContentType();
    if (ct.toLowerCase().startsWith("text/plain"))
    {
      try
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = br.readLine();
        while (line != null)
        {
          if(TRACE) System.err.println(line);
          // Unlike getVersions, blank lines are kept here as empty names.
          list.add(line.trim());
          line = br.readLine();
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    con.disconnect();
    return (String[])list.toArray(new String[list.size()]);
  }// listFeatureSet


  /**
   * Selects featSet as the current feature set, then returns its versions, or null when the server
   * lists none. The selection stays in force after the call.
   */
  public String[] getFeatureSetVersions(String featSet) throws IOException
  {
    String featSetVersions = "";
    HttpURLConnection con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("listFeatureSet(): established connection.");
    // Must be set before sending, since the FEATSET line is taken from this field.
    setFeatureSetName(featSet);
    sendSupportCommand(con, "getFeatSetVersionList");
    String ct = con.getContentType();
    if (ct.toLowerCase().startsWith("text/plain"))
    {
      try
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = br.readLine();
        while (line != null)
        {
          if(TRACE) System.err.println(line);
          // The server's "No versions available." line is dropped, leaving an empty result that is
          // returned as null.
          if(!line.trim().equalsIgnoreCase("No versions available."))
          {
            // Versions are joined with the platform path separator and split again below;
            // String.split drops the trailing empty piece, so "1.0:1.1:" gives {"1.0","1.1"}.
            featSetVersions += line.trim()+File.pathSeparator;
          }
          line = br.readLine();
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    con.disconnect();
    if(featSetVersions.length() == 0)
    {
      return null;
    }
    return (String[])featSetVersions.split(File.pathSeparator);
  }// getFeatureSetVersions

  /**
   * Fetches one FeatureSet per name in the valid list, using the FEATSET line to select each;
   * returns null when none were fetched. An error stops the loop, and the sets fetched so far are
   * still returned.
   */
  public FeatureSet[] getFeatureSets() throws IOException
  {
    LinkedList<FeatureSet> featSets = new LinkedList<FeatureSet>();
    try
    {
      for(String fsetName: listFeatureSet(true))
      {
        if(TRACE) System.err.println("getFeatureSets(): current feature set: "+fsetName);
        // getFeatureSet takes the set to fetch only from this field, so it must be set before each
        // call.
        setFeatureSetName(fsetName);
        FeatureSet temp = getFeatureSet();
        if(temp != null){
          featSets.add(temp);
        }
      }
      // Cleared so later commands stop sending a FEATSET line; an exception skips this and leaves
      // the last name set.
      setFeatureSetName(null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    // featSets is never null here, so only the size test matters; an empty list becomes null.
    if(featSets != null && featSets.size() > 0)
    {
      return featSets.toArray(new FeatureSet[0]);
    }
    else
    {
      return null;
    }
  }// getFeatureSets


  /**
   * Fetches every version of every feature set in the full list by setting the FEATSET and FSVER
   * fields before each getFeatureSet call, then prunes the list with removeGroupDuplicates.
   * Returns null when nothing was fetched.
   */
  public FeatureSet[] getAllFeatureSets() throws IOException
  {
    LinkedList<FeatureSet> featSets = new LinkedList<FeatureSet>();
    FeatureSet temp;
    String[] vers;
    try
    {
      for(String fsetName: listFeatureSet(false))
      {
        if(TRACE) System.err.println("getFeatureSets(): current feature set: "+fsetName);
        // getFeatureSetVersions itself sets featureSetName and sends whatever FSVER is still set
        // from the previous feature set.
        vers = getFeatureSetVersions(fsetName);
        if(vers != null)
        {
          for(String version: vers){
            // Both selector fields are set for each version because getFeatureSet reads them when
            // it sends its request.
            setFeatureSetName(fsetName);
            setGetFeatSetVersion(version);
            temp = getFeatureSet();
            if(temp != null){
              featSets.add(temp);
            }
          }
        }
      }
      // Both selectors are cleared so later requests carry neither line; an exception skips this.
      setFeatureSetName(null);
      setGetFeatSetVersion(null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    if(featSets != null && featSets.size() > 0)
    {
      // Drop duplicate feature sets before returning
      removeGroupDuplicates(featSets, null);
      return featSets.toArray(new FeatureSet[0]);
    }
    else
    {
      return null;
    }
  }// getAllFeatureSets


  /**
   * Reads one FeatureSet block from a "getFeatSet" reply, using the same three-int header as
   * getApplication; any other content type is shown to the user in two error dialogs and then
   * thrown.
   */
  @Override
  public FeatureSet getFeatureSet() throws IOException
  {
    FeatureSet featureSet = null;
    HttpURLConnection con = null;
    String mess = "";
    int len = 0;

    if (TRACE) System.err.println("getFeatureSet(): connecting to " + supportURL);

    con = openSupportConnection(supportURL);
    if (TRACE) System.err.println("getFeatureSet(): established connection.");
    sendSupportCommand(con, "getFeatSet");

    String ct = con.getContentType();
    if (TRACE) System.err.println("getFeatureSet(): ContentType=" + ct);
    if (ct.equalsIgnoreCase("application/appentry")) {
      if (TRACE) System.err.println("getFeatureSet(): connecting to servlet stream.");
      InputStream input = con.getInputStream();
      try {
        DataInputStream appStream = new DataInputStream(input);
        featureSet = new FeatureSet();
        if (TRACE) System.err.println("getFeatureSet(): preparing to read FeatureSet block.");
        // Only the third header int is used, as the length passed to readBlock.
        int[] blockparm = new int[3];
        blockparm[0] = appStream.readInt();
        blockparm[1] = appStream.readInt();
        blockparm[2] = appStream.readInt();
        if (TRACE) System.err.println("getFeatureSet():  blockparm=" + blockparm[0] + "," + blockparm[1] + "," + blockparm[2]);
        featureSet.readBlock(appStream, blockparm[2]);
        if (TRACE) System.err.println("getFeatureSet(): have FeatureSet block.");
        appStream.close();
      } finally {
        try{input.close();}catch(IOException ioe){}
        con.disconnect();
      }
      if (TRACE) System.err.println("getFeatureSet(): dropped connection.");
      return featureSet;
    }
    else
    {
      // Unexpected content type (e.g. server errors): report it to the user.
      mess = readMessageString(con);
      // Dialogs have no parent frame, and both appear before the exception reaches the caller.
      JOptionPane.showMessageDialog(null, "Content-type: "+ct, "Error", JOptionPane.ERROR_MESSAGE);
      JOptionPane.showMessageDialog(null, mess, "Error", JOptionPane.ERROR_MESSAGE);
      throw new IOException(mess);
    }
  }


  /*
  * Send the feature set file and its attributes to the server for
  * storage in its database as a multipart form upload.
  */
  @Override
  public String uploadFeatureSet(String filename, FeatureSet featSet)
  {
    // Boundaries follow the same multipart rule as in uploadDistribution: the body delimiter
    // carries two more leading dashes than the declared boundary.
    String contextTypeBoundary = "---------------------------7d12ce266f064a";
    String inputBoundary = "-----------------------------7d12ce266f064a";
    String mess = "";

    try
    {
      final HttpURLConnection con = openSupportConnection(supportURL);
      HttpURLConnection.setFollowRedirects(true);
      con.setChunkedStreamingMode(BUFFER_SIZE);
      con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + contextTypeBoundary);
      final DataOutputStream output = new DataOutputStream(con.getOutputStream());

      // Each attribute part ends with "\n" before the next delimiter, so the server gets name,
      // application, version range and description ahead of the file.
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"NAME\"\n\n");
      output.writeBytes(featSet.getName()+"\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"CODE\"\n\n");
      output.writeBytes(featSet.getAppName()+"\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"VERSION\"\n\n");
      output.writeBytes(featSet.getVersion()+"\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"MIN\"\n\n");
      output.writeBytes(featSet.getMinAppVersion()+"\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"MAX\"\n\n");
      output.writeBytes(featSet.getMaxAppVersion()+"\n");
      output.writeBytes(inputBoundary);
      output.writeBytes("\nContent-Disposition: form-data; name=\"DESCRIPTION\"\n\n");
      output.writeBytes(featSet.getDescription()+"\n");
      output.writeBytes(inputBoundary);

      // Same two-dialog flow as uploadDistribution: this one streams the file and closing fields,
      // the next one reads the reply.
      BlockingDialog uploaderDialog = new BlockingDialog(parent, true){
        @Override
        public void run() {
          try {
            output.writeBytes("\nContent-Disposition: form-data; name=\"file-to-upload-01\"; filename=\"testfile.pib\"\n");
            output.writeBytes("Content-Type: application/binary\n\n");
            InputStream fileInput = new FileInputStream(filename);
            try {
              copyStream(fileInput, output, false, null);
            } finally {
              fileInput.close();
            }
            output.writeBytes("\n\n");
            output.writeBytes(inputBoundary);

            output.writeBytes("\nContent-Disposition: form-data; name=\"Submit\"\n\n");
            output.writeBytes("Submit\n");
            output.writeBytes(inputBoundary);

            output.close();
            success = true;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          this.setVisible(false);
        }
      };

      uploaderDialog.setTitle("Uploading Distribution");
      uploaderDialog.setText("Uploading Distribution to " + getServerName() + ":" + sslPort);
      uploaderDialog.addText("Please wait.");
      uploaderDialog.start();

      // A failed file transfer returns before the reply is read.
      if(!uploaderDialog.succeeded()){
        return "Upload Failed.";
      }
      BlockingDialog responseDialog = new BlockingDialog(parent, true){
        @Override
        public void run() {
          try
          {
            BufferedInputStream input = new BufferedInputStream(con.getInputStream());
            int len = 0;
            byte[] resultbuffer = new byte[BUFFER_SIZE];
            try
            {
              len = input.read(resultbuffer, 0, BUFFER_SIZE);
              if (len >= 0)
              {
                data = new String(resultbuffer, 0, BUFFER_SIZE).trim();
              }
            } catch (IOException ioException)
            {
              ioException.printStackTrace();
              data = ioException.toString();
            }
            success = true;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          setVisible(false);
          if(InstallBuilder != null) InstallBuilder.setProgessCmdInProgress(false);
        }
      };
      responseDialog.setTitle("Reading Response");
      responseDialog.setText("Receiving Server Response.");
      responseDialog.addText("Please wait.");
      responseDialog.start();
      // The text captured by the response dialog is returned to the caller.
      mess = (String) responseDialog.getData();
      con.disconnect();
    }
    catch (Exception generalException)
    {
      mess = generalException.toString();
      generalException.printStackTrace();
    }
    return mess;
  }// uploadFeatureSet

  @Override
  public String getGetFeatSetVersion()
  {
    return getFeatSetVersion;
  }// getGetFeatSetVersion


  @Override
  public void setGetFeatSetVersion(String getFeatSetVersion)
  {
    this.getFeatSetVersion = getFeatSetVersion;
  }// setGetFeatSetVersion

  /**
   * Asks the server whether a newer installer exists for version; a text/plain reply means none.
   * Otherwise, after the user agrees, the reply body is saved to a temporary file, which is
   * returned. Returns null when there is no update, the user declines, or anything fails.
   */
  public File requestLatestInstaller(String version)
  {
    try
    {
      HttpURLConnection con = openSupportConnection(supportURL);
      // The application and version are sent inside the command text, e.g.
      // "updateInstaller=app:version=2.3".
      sendSupportCommand(con, "updateInstaller="+applicationName+":version="+version);
      String contentType = con.getContentType();
      // Any non-text reply is treated as installer data.
      if (contentType.toLowerCase().startsWith("text/plain"))
      {
        // Output is text...
        if(TRACE)
        {
          System.err.println("Request Latest Installer returned null and is up to date");
          System.err.println(readMessageString(con));
        }
        return null;
      }
      // The question is asked before any of the installer body is read, so declining leaves the
      // reply unread.
      int result =
        JOptionPane.showConfirmDialog(
          null,
          "There is an update available for\nthis installer application.\nWould you like to download it now?",
          "Update installer?",
          JOptionPane.YES_NO_OPTION
          );
      if (result != JOptionPane.YES_OPTION)
        return null;

      // The file is created before the download so its path is known to the dialog's run method.
      final File temp = File.createTempFile("installer", ".aptTemp");
      BlockingDialog responseDialog = new BlockingDialog(parent, true)
      {
        @Override
        public void run()
        {
          InputStream in = null;
          FileOutputStream fout = null;
          try{
            in = con.getInputStream();
            fout = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // The loop stops at end of stream, and also if a read returns 0 bytes.
            while ((len = in.read(buffer)) > 0)
            {
              fout.write(buffer, 0, len);
            }
            success = true;
          }
          catch(Exception e)
          {
            if(TRACE)
            {
              System.err.println("Error retrieving new installer to: "+temp);
              e.printStackTrace();
            }
          }
          finally
          {
            try{in.close();}catch(Exception e){}
            try{fout.close();}catch(Exception e){}
          }
          setVisible(false);
          if(InstallBuilder != null) InstallBuilder.setProgessCmdInProgress(false);
        }
      };
      responseDialog.setTitle("Reading Response");
      responseDialog.setText("Downloading Installer.");
      responseDialog.addText("Please wait.");
      responseDialog.start();
      // A failed download removes the partial temporary file and returns null.
      if(!responseDialog.succeeded()) {
        temp.delete();
        return null;
      }
      return temp;
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns false if the user cancelled, throws the dialog's stored IOException if the download
   * failed, and true otherwise.
   */
  public boolean downloadFile(File downloadDir, String fileName, boolean application) throws IOException{
    DownloadDialog downloadDialog = new DownloadDialog(downloadDir, fileName, application);
    downloadDialog.start();
    // Cancellation is checked first, because a cancelled download still ends with failure set to
    // false.
    if(downloadDialog.isCancelRequested()) {
      return false;
    }
    else if(downloadDialog.isFailure()) {  // Did not succeed
      // exception holds the error that ended the dialog's retry loop.
      throw downloadDialog.exception;
    }

    return true;
  }

  /**
   * Progress dialog that downloads the current application or feature set package into a file,
   * resuming after transient SSL errors in the same way as retrieveFile.
   */
  private class DownloadDialog extends BlockingProgressDialog{
    private final NumberFormat bytesFormat = NumberFormat.getNumberInstance();
    private final byte[] buf = new byte[BUFFER_SIZE];
    private final File downloadFile;
    private final boolean application;

    /**
     * Starts true so that any exit from run that does not reach the success line counts as a
     * failure and deletes the file.
     */
    private volatile boolean failure = true;
    private volatile IOException exception = null;

    /**
     * Resume state shared across retries: the offset asked of the server, whether to append, and
     * the count of retries without progress.
     */
    private long resumeLocation = 0;
    private boolean append = false;
    private int attempt = 1;

    public DownloadDialog(File downloadDir, String fileName, boolean application) {
      super(parent, true);
      this.application = application;

      // Without a file name the target is built from the current selectors, e.g. application "app"
      // and version "2.3" give "app_2.3"; feature sets get "name_version.fts".
      if(fileName == null) {
        if(application) {
          downloadFile = new File(downloadDir, getApplicationName()+"_"+getGetVersion());
        }
        else {
          downloadFile = new File(downloadDir, getFeatureSetName()+"_"+getGetFeatSetVersion()+".fts");
        }
      }
      else {
        downloadFile = new File(downloadDir, fileName);
      }

      setTitle("Package Download");
      if(application)
        setTopLabel("Downloading " + getApplicationName());
      else
        setTopLabel("Downloading " + getFeatureSetName());
      setProgressBarLabel("Waiting...");

      // Speeds and sizes are shown with at most one decimal digit.
      bytesFormat.setMaximumFractionDigits(1);
    }

    /**
     * Retries downloadFile until it succeeds, a non-transient error occurs, or eleven attempts in
     * a row make no progress; each error is stored in exception for the caller.
     */
    @Override
    public void run(){
      try {
        while(true) {
          try {
            downloadFile();
            failure = false;
            break;
          }
          catch(SSLException ssle) {
            String message = ssle.getMessage().trim().toLowerCase();
            if(message.equals("bad record mac") || message.equals("invalid padding")) {
              // An unchanged file length means the last attempt added nothing, so it counts toward
              // MAX_GET_FILE_RETRIES.
              if(downloadFile.length() == resumeLocation) {
                if (TRACE) System.err.println(
                          "ServletConnection.DownloadDialog: "+
                          "Retrying download for file '"+downloadFile.getName()+
                          "' at "+downloadFile.length()+" bytes." +
                          "" + " (attempt = "+attempt+")");
                attempt++;
                // With attempt starting at 1, the failure is recorded once ten retries without
                // progress have been used up.
                if(attempt > MAX_GET_FILE_RETRIES) {
                  if (TRACE) System.err.println(
                    "ServletConnection.DownloadDialog: "+
                    "Error: Failed to retrieve file '"+downloadFile.getName()+
                    "' after "+MAX_GET_FILE_RETRIES+" attempts.");
                  exception = ssle;
                  break;
                }
              }
              else {
                if (TRACE) System.err.println(
                  "ServletConnection.retrieveFile: "+
                  "Retrying file download for name '"+downloadFile.getName()+
                  "' at "+downloadFile.length()+" bytes.");
                // Progress was made since the last attempt, so the counter starts over.
                attempt = 1;
              }
              // The next attempt asks the server for the data after the bytes already saved and
              // appends to the file.
              resumeLocation = downloadFile.length();
              append = true;
              continue;
            }
            else {
              // Any other SSL error ends the download at once.
              if (TRACE) {
                System.err.println("ServletConnection.DownloadDialog: Error: Failed to retrieve file '"+downloadFile.getName()+"': "+ssle);
                ssle.printStackTrace();
              }
              exception = ssle;
              break;
            }
          }
          catch(IOException ioe) {
            if (TRACE) {
              System.err.println("ServletConnection.DownloadDialog: Error: Failed to retrieve file '"+downloadFile.getName()+"': "+ioe);
              ioe.printStackTrace();
            }
            exception = ioe;
            break;
          }
        }
      }
      finally {
        // The dialog is hidden on every exit, and a failed download deletes the partial file,
        // including resumed data.
        setVisible(false);
        if(isFailure()) {
          downloadFile.delete();
        }
      }
    }

    /**
     * Requests the package from resumeLocation and writes exactly the Content-Length bytes the
     * server reports, appending when resuming. Progress and labels count from the full file,
     * offset plus bytes already saved. A non-binary reply throws with the server's message.
     */
    private void downloadFile() throws IOException {
      DataInputStream in = null;
      OutputStream out = null;

      int contentLength = 0;
      try {
        HttpURLConnection con = openSupportConnection(supportURL);
        // The resume offset is part of the command text, e.g. "downloadApp 40960".
        if(application)
          sendSupportCommand(con, "downloadApp " + resumeLocation);
        else
          sendSupportCommand(con, "downloadFeatSet " + resumeLocation);

        String ct = con.getContentType();
        // The length is of the remaining part only; a missing length (-1) leaves the read loop
        // unentered.
        contentLength = con.getContentLength();
        // The bar's maximum covers the whole file, so a resumed download starts part way along.
        setProgressBarMax((int)(contentLength + resumeLocation));

        if(TRACE) System.err.println("downloadFile(): ContentType=" + ct);
        if(TRACE) System.err.println("downloadFile(): ContentLength=" + contentLength);

        // The expected type is compared exactly, ignoring case; anything else is treated as an
        // error message.
        if(ct.equalsIgnoreCase("binary/octet-stream")) {
          // append keeps bytes saved by earlier attempts instead of truncating the file.
          out = new BufferedOutputStream(new FileOutputStream(downloadFile, append), BUFFER_SIZE);
          in = new DataInputStream(new BufferedInputStream(con.getInputStream()));

          // offset counts bytes from this response only; resumeLocation is added whenever the
          // whole-file position is shown.
          int offset = 0;
          int count = 0;
          long beforeTime = System.currentTimeMillis();

          // Read exactly the bytes still expected, one chunk at a time.
          while(contentLength > offset && !isCancelRequested()) {
            int readLength;
            // Example: 40000 remaining bytes are read as 16384, 16384 and 7232.
            if(contentLength - offset < CHUNK_FILE_SIZE) readLength = contentLength - offset;
            else readLength = CHUNK_FILE_SIZE;
            // readFully blocks until the whole chunk arrives and throws EOFException if the stream
            // ends early.
            in.readFully(buf, 0, readLength);

            long afterTime = System.currentTimeMillis();

            count++;
            out.write(buf, 0, readLength);
            offset += readLength;

            // Update the progress display about once per second
            if((afterTime - beforeTime) >= 1000) {
              // The rate counts each chunk as BUFFER_SIZE bytes: 64 chunks in 1000 ms give
              // 64*16384/1024 = 1024 KB over one second, 1024 KB/s.
              String kbPerSec = bytesFormat.format((BUFFER_SIZE*count)/1024.0/(afterTime - beforeTime)*1000);
              setProgressBarValue((int)(offset + resumeLocation));
              setProgressBarLabel(String.format("%s / %s KB (%s KB/s)", bytesFormat.format((offset+resumeLocation)/1024.0), bytesFormat.format((contentLength+resumeLocation)/1024.0), kbPerSec));

              beforeTime = afterTime;
              count = 0;
            }
          }
          // The bar is set to the full size when the loop ends, including when it ended because of
          // a cancel request.
          setProgressBarValue((int)(contentLength + resumeLocation));
          setProgressBarLabel("Complete");
        }
        else {
          // failure is set before the throw; run then records the exception and deletes the file.
          failure = true;
          throw new IOException(readMessageString(con));
        }
      } finally{
        try{if(in!=null){in.close();}}catch(IOException ioe){}
        try{if(out!=null){out.close();}}catch(IOException ioe){}
      }
    }

    public boolean isFailure() {
      return failure;
    }
  }


  /**
   * Finds the first non-direct proxy from the system settings through which the update server
   * answers HTTP 200, or returns null. It replaces the JVM's default ProxySelector as a side
   * effect.
   */
  private Proxy getDefaultProxy() {
    // Tells the JDK's own selector to consult the operating system's proxy settings.
    System.setProperty("java.net.useSystemProxies", "true");

    URL updateUrl = null;
    try {
      if(!serverName.startsWith("https")) {
        updateUrl = new URL("https://" + serverName);
      }
      else {
        updateUrl = new URL(serverName);
      }
      if(TRACE) System.err.println("getDefaultProxy(): Using update server URL: " + updateUrl);
    } catch(MalformedURLException mfe) {
      if(TRACE) {
        System.err.println("getDefaultProxy(): Invalid update server URL: " + mfe);
        mfe.printStackTrace();
      }
      return null;
    }

    if(TRACE) {
      System.err.println("Attempting to detect proxy server using Proxy-Vole system.");
      Logger.setBackend(new MyLogger());
    }
    // The Proxy-Vole logger backend is installed only when tracing, so library messages go to
    // standard error only then.
    ProxySearch proxySearch = _getProxySearch();
    
    ProxySelector myProxySelector = proxySearch.getProxySelector();
    if(TRACE && myProxySelector == null) System.err.println("No valid proxy selector was found by the Proxy-Vole library.");
    // Installs the found selector, possibly null, as the JVM-wide default used by all later
    // connections.
    ProxySelector.setDefault(myProxySelector);

    ProxySelector selector = ProxySelector.getDefault();

    if(selector == null) {
      if(TRACE) System.err.println("getDefaultProxy(): No default proxy selector available.");
      return null;
    }

    // Get the proxy definitions for the update URL before trying to make a connection

    List list;
    try {
      // The list is ordered as the selector returns it, and the first proxy that works is chosen.
      list = selector.select(updateUrl.toURI());
    } catch(URISyntaxException ex) {
      if(TRACE) {
        System.err.println("getDefaultProxy(): Failed to retrieve proxy definition list: " + ex);
        ex.printStackTrace();
      }
      return null;
    }

    Proxy proxy;
    HttpURLConnection con;
    for(Iterator it = list.iterator(); it.hasNext(); ) {
      proxy = (Proxy)it.next();
      // A direct entry is skipped because openConnection only wants a real proxy to pre-fill.
      if(proxy.type() == Proxy.Type.DIRECT) {
        if(TRACE) System.err.println("getDefaultProxy(): Ignoring direct connection proxy definition: " + proxy);
        continue;
      }
      if(TRACE) System.err.println("getDefaultProxy(): Evaluating proxy definition: " + proxy);

      // Try to open a connection before assuming proxy is valid
      con = null;
      try {
        // A proxy that cannot even connect is skipped without further checks.
        con = (HttpURLConnection)updateUrl.openConnection(proxy);
        con.connect();
      } catch(Throwable t) {
        if(TRACE) {
          System.err.println("getDefaultProxy(): Failed to connect to update URL via proxy: " + proxy);
          t.printStackTrace();
        }
        continue;
      }

      // Query update URL through selected proxy
      try {
        // Only an HTTP 200 answer from the server URL through this proxy makes it acceptable.
        if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
          if(TRACE) System.err.println("getDefaultProxy(): Invalid response from update server: " + con.getResponseMessage());
          continue;
        }
        else {
          if(TRACE) System.err.println("getDefaultProxy(): Proxy connection OK: " + proxy);
          return proxy;     // Connection succeeded and looks OK.
        }
      }
      catch(Throwable t) {
        if(TRACE) {
          System.err.println("getDefaultProxy(): Update server inspection failed.");
          t.printStackTrace();
        }
      }
      finally {
        // The probe connection is released whether the proxy was accepted or not.
        try{con.disconnect();}catch(Throwable t){}
      }
    } // for Proxy.address  
    if(TRACE) System.err.println("getDefaultProxy(): No proxy definitions found.");
    return null;
  }

  /**
   * Figure out whether or not this ServletConnection class expects to construct SSL connections.
   * 
   * Currently it doesn't care what value is passed in.
   */
  public static boolean shouldUseSSL(String serverUrl){
    return true;
  }// shouldUseSSL

  /**
   * Static accessors, so the port is shared by all connections and used by openConnection, logon
   * and the upload dialogs.
   */
  public static String getSSLPort(){return sslPort;}
  public static void setSSLPort(String port){sslPort = port;}

  private ProxySearch _getProxySearch() {
    return ProxySearch.getDefaultProxySearch();
  }
  /**
   * Log backend for Proxy-Vole that prints every message, formatted with MessageFormat, to
   * standard error.
   */
  private class MyLogger implements Logger.LogBackEnd{
    @Override
    public void log(Class<?> type, Logger.LogLevel ll, String string, Object... params) {
      System.err.println("[Proxy-Vole]: " + MessageFormat.format(string, params));
      // Any Throwable among the parameters also gets its stack trace printed between banner lines.
      for(Object p : params)
        if(p instanceof Throwable) {
          System.err.println("[Proxy-Vole] ------------------------------Begin Stack Trace------------------------------");
          ((Throwable)p).printStackTrace(System.err);
          System.err.println("[Proxy-Vole] ------------------------------ End Stack Trace ------------------------------");
        }
    }
    /**
     * Reports every level as enabled, so all library messages are passed to log.
     */
    public boolean isLogginEnabled(Logger.LogLevel ll) {return true;}
  }
}// ServletConnection class
