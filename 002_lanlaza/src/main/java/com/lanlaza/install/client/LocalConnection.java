/*
 * Reads installation data from one local install file in place of a remote connection. The
 * constructor stores the file as either the application file or the feature set file, and a later
 * call to setApplicationName or setFeatureSetName picks which of the two becomes file2Read and
 * creates a new reader for it. getApplication, getFeatureSet and retrieveFile each open that file,
 * walk its blocks in order, skip the ones that don't match and close it again. The logon, version
 * and logging calls don't touch any server: openConnection, logon, logDownload and versionExists
 * return fixed success values, and the upload methods only return a message.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.FileBlock;
import com.lanlaza.install.pib.FileIDBlock;
import com.lanlaza.install.pib.InstallFile_file;
import com.lanlaza.util.BlockingDialog;
import com.lanlaza.util.LogonDialog;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

/**
 * Install connection that reads applications, feature sets and files
 * from a local install file instead of a server.
 */
public class LocalConnection implements InstallConnection {

  /**
   * Static, so each constructor call sets tracing for every instance in the JVM, not just the new
   * one.
   */
  private static boolean TRACE = false;
  
  private String uid = null;
  private String pwd = null;
  private String logOnMess = "";
  private boolean logonError = false;
  /**
   * Starts true and openConnection sets it to true again; nothing here ever sets the field to
   * false.
   */
  private boolean loggedOn = true;
  private boolean secureOnly = false;
  private String sslPort = "443";
  private URL supportURL = null;
  private String certFileName = "";
  private File certFile = null;
  private String serverName = "";
  private boolean usingProxy = false;
  private String proxyHost = "";
  private String proxyPort = "";
  private Frame parent = null;
  private boolean userCancel = false;
  private String servletName = "UpdaterServlet";
  /**
   * featureSetFile and applicationFile are the two possible sources; file2Read holds whichever one
   * initInstallFile last chose.
   */
  private File featureSetFile = null;
  private String featureSetName = null;
  private String getFeatSetVersion = null;
  private String applicationName;
  private String getVersion;
  private File applicationFile = null;
  private File file2Read =  null;
  
  /**
   * Null until a name setter runs initInstallFile, so the read methods need setApplicationName or
   * setFeatureSetName to be called first.
   */
  private InstallFile_file pibFile = null;

  public LocalConnection(boolean trace, boolean sslonly) {
  
    TRACE = trace;
 
  }
  
  /**
   * isApp decides which field receives the file, and the other file field stays null.
   */
  public LocalConnection(boolean trace, boolean sslonly,File file, boolean isApp) {
  
    TRACE = trace;
    if (isApp) setApplicationFile(file);
    else setFeatureSetFile(file);
 
  }

  /**
   * Only whether featureSetName is null matters here. If setFeatureSetName has been called with a
   * non-null value, the feature set file is read; otherwise the application file is. A fresh
   * reader is created on every call, so no state carries over from the previous one.
   */
  private void initInstallFile(){
    if (featureSetName == null){
      if (TRACE) System.err.println("initInstallFile:"+getApplicationFile().getName());
        file2Read = getApplicationFile();
    } else {
      if (TRACE) System.err.println("initInstallFile:"+getFeatureSetFile().getName());
      file2Read = getFeatureSetFile();
    }
    pibFile = new InstallFile_file();
  }
  
  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#openConnection()
   */
  public boolean openConnection() {
    loggedOn = true;
    userCancel = false;
    return true;
    
  }

  /**
   * Loops until logon() returns text starting with "success:". When non-empty uid and pwd are
   * already stored, oneTime skips the modal dialog and those values are used directly.
   */
  private boolean dialogLogon(LogonDialog dlg) {

    // This local shadows the loggedOn field, so a logon through this method leaves the field
    // unchanged.
    boolean loggedOn = false;
    logonError = false;
    boolean oneTime = false;

    if ((uid != null)
      && (pwd != null)
      && (uid.length() > 0)
      && (pwd.length() > 0)) {
      oneTime = true;
    }

    while (!loggedOn) {
      dlg.setUserIDString(uid);
      dlg.setPasswordString(pwd);

      //If user didn't press OK (i.e. he cancelled it, exit method call.
      if (!oneTime && !dlg.showModal()) {
        userCancel = dlg.getUserCancel();
        if (userCancel) {
          if (TRACE) System.err.println("dialogLogon: user cancel.");
          return false;
        }
        return false;

      }

      uid = dlg.getUserIDString();
      pwd = dlg.getPlainPasswordString();

      // The result check after start() reads logOnMess and logonError, which are set inside run(),
      // so it depends on run() having finished by then.
      BlockingDialog logonBlock = new BlockingDialog(parent, true) {

        public void run() {
          //start task in a background thread
          try {
            try {
              logOnMess = logon();
            } catch (Exception ce) {
              logonError = true;
              logOnMess = ce.getMessage();
            }
          } catch (Throwable th) {
            th.printStackTrace();
          }

          setVisible(false);
        } //run

      };

      logonBlock.setTitle("Connecting");
      logonBlock.setText("Connecting to Web Support Site.");
      logonBlock.addText("Please wait...");
      logonBlock.start();

      // A message without the prefix is shown to the user and the loop tries again, unless
      // logonError is set, which returns false right away.
      if (logOnMess.startsWith("success:")) {
        loggedOn = true;
      } else {
        JOptionPane.showMessageDialog(parent, logOnMess);
      }

      if (logonError) {
        return false;
      }

    }
    return loggedOn;

  }

  /**
   * Returns true if the user cancelled the logon dialog.
   * @return boolean
   */
  public boolean cancelled() {

    if (TRACE)
      System.err.println("ServletConnection.cancelled() returns: " + userCancel);
    return userCancel;

  }

  /**
   * Because this always returns "success:", an attempt in dialogLogon that doesn't throw succeeds
   * on the first pass.
   */
  private String logon() {

    return "success:";

  }

  /**
   * Errors only go to standard error, and callers see just a null or empty result.
   */
  private void sendMessage(String mess) {
    
    //TODO verify error reporting works
    System.err.println("ERROR: " + mess);
    
  }

  /**
   * Reads the Application block from the local install file. If found,
   * return an Application object.
   * @return Application
   */
  public Application getApplication() throws IOException{

    // Returns null in three cases: the file is missing, OpenImportFile returns nonzero, or no
    // Application block exists. The reader is closed on every path after it is opened.
    Application application = null;
    
    if (TRACE){
      System.err.println("LocalConnection:getApplication reading:"+file2Read);
    }
    
    if (!file2Read.exists()){
      sendMessage("File:"+file2Read+" not found.");
      return null;
    }
    
    if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0){
      sendMessage("File: "+file2Read+" is not readable.");
      pibFile.Close(false);
      return null;
    }
    
    //We do not expect more than one block of this type. Return first one and
		//return null if not found.
		String blocktype[] = new String[1];
		// getNextBlock fills blocktype[0] and blockparm in place, and blockparm[0] is what
		// SkipBlock uses to step past a block that doesn't match.
		int blockparm[] = new int[3];
    while (pibFile.getNextBlock(blocktype,blockparm)){
      
      // trim() removes surrounding spaces from the type, so padding doesn't prevent a match.
      if (blocktype[0].trim().equals("Application")){
        RandomAccessFile ra = pibFile.getFile();
        ra.getFilePointer();
        // The constructor reads from pibFile at its current position, so the file is closed only
        // after it returns.
        application = new Application(pibFile,blockparm);
        pibFile.Close(false);
        return application;
      }
      pibFile.SkipBlock(blockparm[0]);
    }
    
    pibFile.Close(false);
    return null; 
  }

  public void listVersion() throws IOException {

  }

  /* (non-Javadoc)
   * @see com.lanlaza.install.common.InstallConnection#logDownload()
   */
  public boolean logDownload() throws IOException {
      return true;
  }
 
 /**
   * Always returns true for a local install file.
   * @param ver String
   * @return boolean
   */
  public boolean versionExists(String ver) {
    
    return true;
  }


  /**
   * Looks for the FileIDBlock whose id equals fileID and requires the very next block to be a
   * FileBlock, whose content readBlock writes into destination. If the next block is of any other
   * type, the file is reported as corrupt.
   */
  public void retrieveFile(int fileID, File destination, InstallStepView stepView) throws
      IOException {
    
    if (!file2Read.exists()){
      sendMessage("File:"+file2Read+" not found.");
      return;
    }
    
    if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0){
      sendMessage("File: "+file2Read+" is not readable.");
      pibFile.Close(false);
      return;
    }

    // The early returns above come before this line, so a missing or unreadable install file
    // leaves destination untouched. A fileID that is never found leaves it created but empty.
    FileOutputStream fos = new FileOutputStream(destination);

    String[] blocktype = new String[1];
    int[] blockparm = new int[3];
    while (pibFile.getNextBlock(blocktype, blockparm)) {
      if (blocktype[0].trim().equals("FileIDBlock")) {
        FileIDBlock fid = new FileIDBlock(pibFile, blockparm);
        
        if (fid.getFileID() == fileID) {
          pibFile.getNextBlock(blocktype, blockparm);
          if (blocktype[0].trim().equals("FileBlock")) {
            FileBlock fb = new FileBlock();
            fb.readBlock(pibFile,blockparm, fos, stepView);
            pibFile.Close(false);
            return;
            
          } else {
            sendMessage("Corrupt Installation File.");
            fos.close();
            pibFile.Close(false);
            return;
          }
        }
        // A FileIDBlock that doesn't match is not passed to SkipBlock; the loop relies on building
        // the FileIDBlock having already read past it.
        continue;
      }
      pibFile.SkipBlock(blockparm[0]);
    }
    fos.close();
    pibFile.Close(false);
  }

  public void retrieveFile(int fileID, File destination,
                           InstallStepView stepView,
                           boolean decompress) throws IOException {

    if (!decompress) {
      retrieveFile(fileID, destination, stepView);

    } else {
      // The temp file holds the raw zip data. deleteOnExit is a fallback, since the finally block
      // deletes it directly.
      File tempFile = File.createTempFile("apt", "zo");
      tempFile.deleteOnExit();
      retrieveFile(fileID, tempFile, stepView);
      
      if (tempFile.exists()) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        ZipInputStream unZipper = null;
        BufferedInputStream input = null;
        try {
          fos = new FileOutputStream(destination);
          fis = new FileInputStream(tempFile);
          unZipper = new ZipInputStream(fis);
          // Only the first zip entry is copied; any further entries are ignored.
          unZipper.getNextEntry();
          input = new BufferedInputStream(unZipper);
          copyStream(input, fos, stepView);
        }
        finally {
          try {input.close(); } catch (Throwable t) {}
          try {unZipper.close(); } catch (Throwable t) {}
          try {input.close(); } catch (Throwable t) {}
          try {fis.close(); } catch (Throwable t) {}
          try {fos.close(); } catch (Throwable t) {}
          tempFile.delete();
        } 
      }
    }

  }

    /**
     * Always decompresses and rebuilds the text line by line, adding "\n" after each line. For
     * example, content "a\r\nb" comes back as "a\nb\n". A fileID that isn't found gives "".
     */
    public String retrieveTextFile(int fileID) throws IOException {

    if (TRACE) {
      System.err.println("retrieveTextFile "+fileID);
    }

    byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
    StringBuffer message = new StringBuffer();
    
    File tempFile = File.createTempFile("apt","zo");
    tempFile.deleteOnExit();
    // Passes a null stepView, which copyStream checks for, so no progress is reported.
    retrieveFile(fileID,tempFile,null,true);
    if (tempFile.exists()){
      BufferedReader fr = new BufferedReader(new FileReader(tempFile));
      boolean done = false;
      while (!done){
        String line = fr.readLine();
        if (line != null) {
          message.append(line + "\n");
        }else{
          done = true;
        }
      }
      fr.close();
      tempFile.delete();
    }
    return message.toString();
    
  }

  /**
   * Not supported for local connections.
   * @param filename String
   * @param distribution String
   * @param version String
   * @return String
   */
  public String uploadDistribution(String filename, String distribution,
                                   String version) {

    return "Not supported in LocalConnection";

  }

  /**
   * Not supported for local connections.
   * @param filename String
   * @param featSet FeatureSet
   * @return String
   */
  public String uploadFeatureSet(String filename, FeatureSet featSet) {

    return "Not supported in LocalConnection";
    
  }

  /**
   * Copies in chunks of at most BUFFER_SIZE bytes and reports the running total after each write.
   * For example, a 10000-byte stream read in full chunks reports 4096, 8192, then 10000. Both
   * streams are closed when the copy ends.
   */
  private void copyStream(InputStream input, OutputStream output,
                          InstallStepView stepView) throws IOException {

    int len;
    int fileSize = 0;
    byte[] resultbuffer = new byte[BUFFER_SIZE + 1];

    while (true) {
      len = input.read(resultbuffer, 0, BUFFER_SIZE);
      if (len < 0)break;
      output.write(resultbuffer, 0, len);
      fileSize = fileSize + len;
      if (stepView != null) {
        stepView.progressUpdate(fileSize);
      }

    }
    output.close();
    input.close();

  }


  private void sendSupportCommand(HttpURLConnection con, String command) throws
      IOException {

    return;

  }

  /**
   * Chunk size for copyStream; the buffers are allocated one byte larger than this.
   */
  private static final int BUFFER_SIZE = 4096;

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public boolean isSecureOnly() {
    return secureOnly;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(String proxyPort) {
    this.proxyPort = proxyPort;
  }

  public boolean isLoggedOn() {
    return loggedOn;
  }

  public boolean isUsingProxy() {
    return usingProxy;
  }

  public void setUsingProxy(boolean usingProxy) {
    this.usingProxy = usingProxy;
  }

  public URL getSupportURL() {
    return supportURL;
  }

  public Frame getParent() {
    return parent;
  }

  public void setParent(Frame parent) {
    this.parent = parent;
  }

  public String getPwd() {
    return pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
    // The name itself is never used to choose a block; the call only reselects file2Read and
    // resets the reader. Once featureSetName is non-null, this still picks the feature set file.
    initInstallFile();
  }

  /**
   * Sets the name of the servlet to connect to.
   * @param servletName
   */
  public void setServletName(String servletName) {
    this.servletName = servletName;
  }

  public String getServletName() {
    return servletName;
  }

  public String getGetVersion() {
    return getVersion;
  }

  public void setGetVersion(String getVersion) {
    if (TRACE)
      System.err.println("ServletConnection.setGetVersion:"+getVersion);
      this.getVersion = getVersion;
  }

  public File getFile2Read(){
    return file2Read;
  }
  
  public void setFeatureSetName(String featureSetName) {
    this.featureSetName = featureSetName;
    // A non-null name switches file2Read to the feature set file; passing null switches back to
    // the application file.
    initInstallFile();
  }

  public String getFeatureSetName() {
    return featureSetName;
  }

  /**
   * Reads the FeatureSet block from the local install file. If found,
   * return a FeatureSet object.
   * @return FeatureSet
   */
  public FeatureSet getFeatureSet() throws IOException {

    FeatureSet featSet = null;
    
    if (TRACE){
      System.err.println("LocalConnection:getFeatureSet reading:"+file2Read);
    }
    
    if (!file2Read.exists()){
      sendMessage("File:"+file2Read+" not found.");
      return null;
    }
    
    if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0){
      sendMessage("File: "+file2Read+" is not readable.");
      pibFile.Close(false);
      return null;
    }
    
    //We do not expect more than one block of this type. Return first one and
		//return null if not found.
		String blocktype[] = new String[1];
		int blockparm[] = new int[3];
    while (pibFile.getNextBlock(blocktype,blockparm)){
      
      if (blocktype[0].trim().equals("FeatureSet")){
        RandomAccessFile ra = pibFile.getFile();
        ra.getFilePointer();
        featSet = new FeatureSet(pibFile,blockparm);
        pibFile.Close(false);
        return featSet;
      }
      pibFile.SkipBlock(blockparm[0]);
    }
    
    pibFile.Close(false);
    sendMessage("Feature Set " + featSet + " not found.");
    return null; 
  }

  
  public File getFeatureSetFile() {
    return featureSetFile;
  }

  /**
   * Changing the file here doesn't update file2Read; a name setter has to run afterwards for reads
   * to use the new file.
   */
  public void setFeatureSetFile(File featureSetFile) {
    this.featureSetFile = featureSetFile;
  }

  public String getGetFeatSetVersion() {
    return getFeatSetVersion;
  }

  public void setGetFeatSetVersion(String getFeatSetVersion) {
    this.getFeatSetVersion = getFeatSetVersion;
  }

  public File getApplicationFile() {
    return applicationFile;
  }

  /**
   * As with setFeatureSetFile, file2Read is only updated by the next setApplicationName or
   * setFeatureSetName call.
   */
  public void setApplicationFile(File applicationFile) {
    this.applicationFile = applicationFile;
  }
}
