package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.FileBlock;
import com.lanlaza.install.pib.FileDescription;
import com.lanlaza.install.pib.FileIDBlock;
import com.lanlaza.install.pib.InstallFile_file;
import com.lanlaza.util.LogonDialog;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

/**
 * This class is to install the file of the application or feature set to the local PC
 *
 */
public class LocalConnection extends InstallConnection {
    /**
     * Reads are capped at this many bytes, and the read buffers are allocated one byte larger.
     */
    private static final int BUFFER_SIZE=8192;
	/**
	 * Maps a file ID to the offset of its FileBlock header, just past the matching FileIDBlock.
	 * _indexFile fills it only while it is empty, so it is built on the first retrieval after each file selection.
	 */
	private final HashMap<Integer, Long> fileIndex = new HashMap<>();
    private String uid = null;
    private String pwd = null;
    private String logOnMess = "";
    private boolean logonError = false;
    /**
     * Starts true because a local connection needs no logon.
     */
    private boolean loggedOn = true;

    private boolean secureOnly = false;
    private String sslPort = "443";
    /**
     * The URL used for all support requests.
     */
    private URL supportURL = null;
    private String certFileName = "";
    private File certFile = null;
    private Frame parent = null;
    private boolean userCancel = false;
    private String applicationName;
    private String serverName="";
    private boolean usingProxy = false;
    private String proxyHost = "";
    private String proxyPort = "";
    private String getVersion;
    private File applicationFile = null;
    private String featureSetName = null;
    private File featureSetFile = null;
    private String getFeatSetVersion = null;
    private File file2Read = null;
    private InstallFile_file pibFile = null;

    /**
     * Creates a new instance of LocalConnection
     *
     * @param trace     trace
     * @param sslOnly   boolean
     */
    public LocalConnection(boolean trace, boolean sslOnly) {
        // TRACE is static, so this switches trace output for every instance, not only this one.
        this.TRACE = trace;
    }

    /**
     * Creates a new instance of LocalConnection
     *
     * @param trace     trace
     * @param file    file path of the application/featureSet file
     */
    public LocalConnection(boolean trace, boolean sslOnly, File file, boolean isApp) {
        this.TRACE = trace;
        // This only records the file. file2Read and pibFile stay null until setApplicationName or
        // setFeatureSetName runs initInstallFile, and every read below needs them.
        if (isApp)  setApplicationFile(file);
        else setFeatureSetFile(file);
    }

    /**
     * Whether trace output is written to stderr.
     */

    private static boolean TRACE = false;

    /**
     * init installation file
     */
    private void initInstallFile() {
        // A null feature set name selects the application file, so setFeatureSetName(null)
        // switches back to it. Each call replaces the reader with a fresh one.
        if (featureSetName == null) {
            if (TRACE) System.err.println("initInstallFile:" + getApplicationFile().getName());
            file2Read = getApplicationFile();
        }else {
            if (TRACE) System.err.println("initInstallFile:" + getFeatureSetFile().getName());
            file2Read = getFeatureSetFile();
        }
        pibFile = new InstallFile_file();
        fileIndex.clear();
    }


    /**
     * Open the local connection. No logon is needed.
     *
     * @return boolean always true
     */
    @Override
    public boolean openConnection() {
        // Clears any cancel left over from an earlier request, so cancelled() starts out false.
        loggedOn = true;// assume no need for logon dialog
        userCancel = false;
        return true;
    }

    /**
     * Show the logon dialog until the logon succeeds, the user cancels or an error occurs.
     *
     * @param dlg LogonDialog
     * @return boolean true when logged on
     */
    private boolean dialogLogon(LogonDialog dlg) {
        // This local shadows the field, so isLoggedOn() is not changed by this method.
        boolean loggedOn = false;
        logonError = false;
        boolean oneTime = false;
        // When both uid and pwd are already non-empty, the dialog is not shown and the stored
        // values are used.
        if (uid != null && pwd != null && uid.length() > 0 && pwd.length() > 0) oneTime = true;
        while (!loggedOn) {
            dlg.setUserIDString(uid);
            dlg.setPasswordString(pwd);
            // Returns false whether the dialog was cancelled or just dismissed. userCancel records
            // which one, for cancelled().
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
            // Only a message starting with "success:" counts as logged on. Any other message is
            // shown to the user.
            if (logOnMess.startsWith("success:")) {
                loggedOn = true;
            } else {
                JOptionPane.showMessageDialog(parent, logOnMess);
            }
            // An exception ends the attempt once its message has been shown. Other failures go
            // round the loop again.
            if (logonError) return false;
        }
        dlg.setUserIDString(uid);
        return loggedOn;
    }


    /**
     * Whether the user cancelled the current request.
     *
     * @return boolean
     *
     */
    @Override
    public boolean cancelled() {
        if (TRACE) System.err.println("ServletConnection.cancelled() returns: " + userCancel);
        return userCancel;
    }

    /**
     * Local logon always succeeds.
     *
     */
    private String logon() {
        return "success:";
    }

    /**
     * Display an error message.
     *
     * @param mess String
     */
    private void sendMessage(String mess) {
        // Errors go only to stderr. The user sees no dialog.
        System.err.println("ERROR: " + mess);
    }

    /**
     * getApplication
     *
     * @return Application
     * @throws java.io.IOException    exception
     */
    @Override
    public Application getApplication() throws IOException {
        Application application = null;
        if (TRACE) System.err.println("LocalConnection:getApplication reading:" + file2Read);
        if (!file2Read.exists()) {
            sendMessage("File:" + file2Read + " not found.");
            return null;
        }
        // A nonzero result means the open failed. Close is still called.
        if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0) {
            sendMessage("File: " + file2Read + " is not readable.");
            pibFile.Close(false);
            return null;
        }
        String[] blocktype = new String[1];
        int[] blockparm = new int[3];
        // Blocks are scanned in order. The first Application block wins, and the reader is closed
        // before returning. Type names are compared after trim().
        while (pibFile.getNextBlock(blocktype, blockparm)) {
            String type = blocktype[0].trim();
            if (type.equals("Application")) {
                RandomAccessFile ra = pibFile.getFile();
                long pos = ra.getFilePointer();
                application = new Application(pibFile,blockparm);
                pibFile.Close(false);
                return application;
            }
            // SkipBlock takes blockparm[0] to step over a block that does not match.
            pibFile.SkipBlock(blockparm[0]);
        }
        pibFile.Close(false);
        // With no Application block this returns null without a message, unlike getFeatureSet.
        return null;
    }

    /**
     * listVersion
     *
     * @throws java.io.IOException          exception
     */
    @Override
    public void listVersion() throws IOException {
    }


    /**
     * logDownload
     *
     * @return boolean
     */
    @Override
    public boolean logDownload() throws IOException {
        return true;
    }

    /**
     * versionExists
     *
     * @param ver
     * @return boolean
     */
    @Override
    public boolean versionExists(String ver) {
        return true;
    }

    @Override
    public void retrieveFile (FileDescription desc, File destination, InstallStepView stepView) throws IOException {
        // Only binary entries flagged for zip extraction go through the decompress path.
        // Everything else is copied as stored.
        if (desc.getBinary() && desc.getZipExtract()) {
            retrieveFile(desc, destination, stepView, true); // Get the zipped file and extract at the destination
        } else _retrieveFile(desc, destination, stepView);
    }
    /**
     * This copies a file stored in the installation file to the destination.
     *
     * @param desc FileDescription
     * @throws java.io.IOException IOException
     */
    private void _retrieveFile (FileDescription desc, File destination, InstallStepView stepView) throws IOException {
        if (!file2Read.exists()) {
            sendMessage("File:" + file2Read + " not found.");
            return;
        }
        if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0) {
            sendMessage("File: " + file2Read + " is not readable.");
            pibFile.Close(false);
            return;
        }
        // The index is built only while the map is empty, so later calls reuse it.
        if (fileIndex.isEmpty())  _indexFile();
        Long filePos = fileIndex.get(desc.getFileID());
        // An unknown ID returns without creating or writing destination.
        if (filePos == null) {
			if (TRACE) System.err.println("File '" + desc.getName() + "' ID " + desc.getFileID() + " was not found.");
			pibFile.Close(false);
			return;
		}
		try {
            FileOutputStream fos = null;
            BufferedOutputStream out = null;
            try {
                fos = new FileOutputStream(destination);
                out = new BufferedOutputStream(fos);
            }  catch(IOException ioe) {
                sendMessage("File: " + destination + " cannot be written.");
                if (Updater.TRACE) ioe.printStackTrace();
                throw ioe;
            }
            // After the seek, the next header read should be this file's FileBlock. Any other
            // block type means the stored offset does not match the file.
            pibFile.getFile().seek(filePos);
            try {
                String[] blocktype = new String[1];
                int[] blockparm = new int[3];
                pibFile.getNextBlock(blocktype, blockparm);
                String type = blocktype[0].trim();
                if (type.equals("FileBlock"))  FileBlock.readBlock(pibFile, blockparm, out, stepView);
                else {
					if (TRACE) System.err.println("Invalid file position stored for file '" + desc.getName() + "' ID " + desc.getFileID() + ".");
				}
            } finally {
                // The buffered stream is closed first so its pending bytes reach fos before fos
                // closes.
                try { out.close(); } catch (Throwable ignoreErrorsonClose) {}
                try { fos.close(); } catch (Throwable ignoreErrorsonClose) {}
            }
        } finally {
            // The reader is closed on every path once the open has succeeded.
            pibFile.Close(false);
        }
    }

	/**
	 * This indexes the InstallFile so that the offset of each file id block
	 * will be readily known by accessing the index.
	 */
	private void _indexFile() {
		fileIndex.clear();
		if (TRACE) System.err.println("Indexing file " + file2Read.getName() + ".");
		long begin = System.currentTimeMillis();

		String[] blocktype = new String[1];
		int[] blockparm = new int[3];
		while(pibFile.getNextBlock(blocktype, blockparm)) {
			String type = blocktype[0].trim();

			if (type.equals("FileIDBlock")) {
				FileIDBlock fid = new FileIDBlock(pibFile,blockparm);
				// The position is taken after the FileIDBlock has been read, so it points at the
				// FileBlock header that follows.
				long filePos = 0;
				try {
					filePos = pibFile.getFile().getFilePointer();
				} catch (IOException ioe) {
					sendMessage("Failed to read file: " + file2Read);
					if (TRACE)  ioe.printStackTrace();
					return;
				}
				// Each FileIDBlock must be directly followed by its FileBlock. Otherwise indexing
				// stops, and the entries found so far stay in the map.
				pibFile.getNextBlock(blocktype, blockparm);
				type = blocktype[0].trim();
				if (type.equals("FileBlock")) {
					fileIndex.put(fid.getFileID(), filePos);
					// Skipping the data keeps the scan on block boundaries.
					pibFile.SkipBlock(blockparm[0]);
				} else {
					if (TRACE) System.err.println("The file " + file2Read.getName() + " is corrupt: No FileBlock following FileIDBlock ID=" + fid.getFileID() + ".");
					sendMessage("Corrupt Installation File.");
					return;
				}
			} else {
				pibFile.SkipBlock(blockparm[0]);
			}
		}
		if (TRACE) System.err.println("File " + file2Read.getName() + " indexed in " + (System.currentTimeMillis() - begin) + "ms.");
	}

    @Override
    public void retrieveFile (FileDescription desc, File destination, InstallStepView stepView, boolean decompress)
            throws IOException{
        if (!decompress)  _retrieveFile(desc, destination, stepView);
        else {
			// The zipped bytes go to a temporary file first, and only the extracted contents reach
			// destination.
			final File tempFile = File.createTempFile("apt", "zo");
			tempFile.deleteOnExit();
			_retrieveFile(desc, tempFile,stepView);    // Retrieve the zipped file from the presumed binary file
			// createTempFile has already created the file, so its length shows whether _retrieveFile
			// wrote anything. The destination is only written when it did.
			if (tempFile.length() > 0) {
				FileOutputStream fos = null;
				BufferedOutputStream out = null;
				FileInputStream fis = null;
				ZipInputStream unZipper = null;
				BufferedInputStream input = null;
				try {
					fos = new FileOutputStream(destination);
					out = new BufferedOutputStream(fos);
					fis = new FileInputStream(tempFile);
					unZipper = new ZipInputStream(fis);
					// Only the first zip entry is extracted. Any further entries are ignored.
					unZipper.getNextEntry();
					input = new BufferedInputStream(unZipper);
					copyStream(input, out,stepView);// Extract to the actual Destination
				} finally {
					// copyStream already closes both of its streams. These closes cover a failure
					// before or during the copy.
					if (input != null)  try { input.close(); } catch (Throwable ignoreErrorsOnClose) {}
					if (unZipper != null) try { unZipper.close();  } catch (Throwable ignoreErrorsOnClose) {}
					if (input != null)  try { input.close(); } catch (Throwable ignoreErrorsOnClose) {}
					if (fis != null) try { fis.close();  } catch (Throwable ignoreErrorsOnClose) {}
					if (out != null)  try { out.close(); } catch (Throwable ignoreErrorsOnClose) {}
					if (fos != null) try { fos.close(); } catch (Throwable ignoreErrorsOnClose) {}
					// The temp file is deleted here as well as being marked for deletion on exit.
					tempFile.delete();
				}
			}
		}
	}

    /**
     * retrieveTextFile
     *
     * @param desc FileDescription
     * @return String
     * @throws java.io.IOException exception
     */
    @Override
    public String retrieveTextFile(FileDescription desc) throws IOException {
        if (TRACE) {
            System.err.println("retrieveTextFile [" + desc.getFileID() + "] " +
                    desc.getDestLocation() + desc.getName());
            System.err.println("Before errors");
        }
        // Retrieve the contents and return it as a String
        byte[] resultbuffer = new byte[BUFFER_SIZE+1];
        StringBuilder message = new StringBuilder();
        File tempFile = null;

        tempFile = File.createTempFile("apt", "zo");
        tempFile.deleteOnExit();
        // This always decompresses, so a text file must be stored zipped. A null stepView means no
        // progress updates.
        retrieveFile(desc, tempFile, null, true);
        if (tempFile.exists()) {
			BufferedReader fr = new BufferedReader(new FileReader(tempFile));
			boolean done = false;
			while ( ! done) {
				String line = fr.readLine();
				if (line != null) {
					// Every line is given "\n", so "a\r\nb" becomes "a\nb\n". FileReader decodes
					// with the platform default charset.
					message.append(line + "\n");
				} else  done = true;
			}
			fr.close();
			tempFile.delete();
		}
		return message.toString();
    }

    /**
     * Uploading a distribution is not supported locally.
     *
     * @param filename     String
     * @param distribution String
     * @param version      String
     * @return String
     */
    @Override
    public String uploadDistribution(String filename, String distribution, String version) {
        return "Not supported in LocalConnection";
    }

    /**
     * Uploading a FeatureSet file is not supported locally.
     *
     * @param filename     String
     * @param featSet FeatureSet
     * @return String
     */
    @Override
    public String uploadFeatureSet(String filename, FeatureSet featSet) {
        return "Not supported in LocalConnection";
    }

    /**
     * copy a stream
     *
     * @param input InputStream
     * @param output OutputStream
     * @param stepView InstallStepView
     * @throws java.io.IOException exception
     */
    private void copyStream(InputStream input, OutputStream output, InstallStepView stepView) throws IOException {
        int len = 0;
        int fileSize = 0;

        byte[] resultbuffer = new byte[BUFFER_SIZE+1];
        // Reads up to BUFFER_SIZE bytes at a time until read returns -1. stepView gets the running
        // total, so an 8292-byte file reports 8192 and then 8292.
        while ((len = input.read(resultbuffer, 0, BUFFER_SIZE)) >= 0) {
            output.write(resultbuffer, 0, len);
            fileSize += len;
            if (stepView != null) stepView.progressUpdate(fileSize);
        }
        // Both streams are closed here, so callers must not use them afterwards.
        output.close();
        input.close();
    }

    private void sendSupportCommand(HttpURLConnection con, String command) throws IOException {

    }

    @Override
    public String getServerName(){
        return this.serverName;
    }

    @Override
    public void setServerName(String serverName){
        this.serverName=serverName;
    }

    @Override
    public boolean isSecureOnly() {
        return secureOnly;
    }

    /**
     * getProxyHost
     *
     * @return String
     */
    @Override
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * setProxyHost
     *
     * @param proxyHost String
     */
    @Override
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * getProxyPort
     *
     * @return String
     */
    @Override
    public String getProxyPort() {
        return proxyPort;
    }

    /**
     * setProxyPort
     *
     * @param proxyPort String
     */
    @Override
    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * isLoggedOn
     *
     * @return boolean
     */
    @Override
    public boolean isLoggedOn() {
        return loggedOn;
    }

    /**
     * isUsingProxy
     *
     * @return boolean
     */
    @Override
    public boolean isUsingProxy() {
        return usingProxy;
    }

    /**
     * setUsingProxy
     *
     * @param usingProxy boolean
     */
    @Override
    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    /**
     * getSupportURL
     *
     * @return URL<br>
     */
    @Override
    public URL getSupportURL() {
        return supportURL;
    }

    /**
     * getParent
     *
     * @return Frame
     */
    @Override
    public Frame getParent() {
        return parent;
    }

    /**
     * setParent
     *
     * @param parent Frame
     */
    @Override
    public void setParent(Frame parent) {
        this.parent = parent;
    }

    /**
     * getPwd
     *
     * @return String
     */
    @Override
    public String getPwd() {
        return pwd;
    }

    /**
     * setPwd
     *
     * @param pwd String
     */
    @Override
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * getUid
     *
     * @return String
     */
    @Override
    public String getUid() {
        return uid;
    }

    /**
     * setUid
     *
     * @param uid String
     */
    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * getApplicationName
     *
     * @return String
     */
    @Override
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * setApplicationName
     *
     * @param applicationName String
     */
    @Override
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        // Setting the name reselects the file, replaces the reader and clears fileIndex.
        initInstallFile();
    }

    /**
     * The name of the Servlet to do the work.
     */
    private String servletName = "UpdaterServlet";

    @Override
    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    @Override
    public String getServletName() {
        return servletName;
    }

    /**
     * getAppVersion
     *
     * @return String
     */
    @Override
    public String getGetVersion() {
        return getVersion;
    }

    /**
     * setAppVersion
     *
     * @param getVersion String
     */
    @Override
    public void setGetVersion(String getVersion) {
        if (TRACE) System.err.println("ServletConnection.setGetVersion:" + getVersion);
        this.getVersion = getVersion;
    }

    /**
     * getFile2Read
     *
     * @return File
     */
    public File getFile2Read() {
        return file2Read;
    }

    public void setFeatureSetName(String featureSetName) {
        this.featureSetName = featureSetName;
        initInstallFile();
    }

    public String getFeatureSetName() {
        return featureSetName;
    }

    /**
     * getFeatureSet
     *
     * @return FeatureSet
     * @throws java.io.IOException    exception
     */
    @Override
    public FeatureSet getFeatureSet() throws IOException {
        FeatureSet featSet = null;
        if (TRACE)
            System.err.println("LocalConnection:getFeatureSet reading:" + file2Read);
        if (!file2Read.exists()) {
            sendMessage("File:" + file2Read + " not found.");
            return null;
        }
        if (pibFile.OpenImportFile(file2Read.getAbsolutePath()) != 0) {
            sendMessage("File: " + file2Read + " is not readable.");
            pibFile.Close(false);
            return null;
        }
        String[] blocktype = new String[1];
        int[] blockparm = new int[3];
        while (pibFile.getNextBlock(blocktype, blockparm)) {
            String type = blocktype[0].trim();
            if (type.equals("FeatureSet")) {
                RandomAccessFile ra = pibFile.getFile();
                long pos = ra.getFilePointer();
                featSet = new FeatureSet(pibFile, blockparm);
                pibFile.Close(false);
                return featSet;
            }
            pibFile.SkipBlock(blockparm[0]);
        }
        pibFile.Close(false);
        // Unlike getApplication, a missing block is reported before null is returned.
        sendMessage("Feature Set " + featureSetName + " not found.");
        return null;
    }

    public File getFeatureSetFile() {
        return featureSetFile;
    }

    public void setFeatureSetFile(File featureSetFile) {
        this.featureSetFile = featureSetFile;
    }

    /**
     * getFeatSetVersion
     *
     * @return String
     */
    @Override
    public String getGetFeatSetVersion() {
        return getFeatSetVersion;
    }

    /**
     * setFeatSetVersion
     *
     * @param getFeatSetVersion String
     */
    @Override
    public void setGetFeatSetVersion(String getFeatSetVersion) {
        this.getFeatSetVersion = getFeatSetVersion;
    }

    public File getApplicationFile() {
        return applicationFile;
    }

    public void setApplicationFile(File applicationFile) {
        this.applicationFile = applicationFile;
    }

}
