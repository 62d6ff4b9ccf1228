/*
 * Reads an installer project out of a PibFile and turns it into the list of files the installer
 * has to carry. The static readFile builds an instance and calls readBlocks. readBlocks walks the
 * file's blocks and builds an object for each block type by reflection. It keeps the resulting
 * Application or FeatureSet, which sets fileType, and any Notification blocks. Paths read from
 * blocks are rewritten between the Windows and Unix project folder forms for the running platform.
 * getFileDescs and getFileGroups then gather entries from whichever object fileType selects, so
 * they return empty lists while fileType is still empty.
 */
package com.lanlaza.install.pib;

import com.lanlaza.install.builder.InstallBuilder;
import com.lanlaza.install.builder.ui.tree.FileNode;
import com.lanlaza.install.builder.util.FileTokenUtil;
import com.lanlaza.install.builder.util.FileType;
import com.lanlaza.xdr.PibFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.stream.Stream;

public class InstallerFile {

	private String filename;
	private String packageName;
	private PibFile pibFile;
	/**
	 * Set at the start of readBlocks, so any later call returns at once; the blocks can only be
	 * read again after setReadFile(false).
	 */
	private boolean readFile = false;
	/**
	 * Chooses which of application or featureSet the getters consult; both setters overwrite it,
	 * so the last Application or FeatureSet block read decides the type.
	 */
	public FileType fileType = FileType.empty;
	private Application application = null;
	private FeatureSet featureSet = null;
	/**
	 * Notification blocks found at the top level of the file, kept in file order.
	 */
	private final ArrayList<Notification> noteList = new ArrayList<>();

	public InstallerFile(String name) {
		filename = name;
	}
	/**
	 * initialize has an empty body, so no blocks are read here; readBlocks or the static readFile
	 * must be called for that.
	 */
	public InstallerFile(String name, PibFile file) {
		filename = name;
		pibFile = file;
		initialize();
	}
	public FileType getType() {
		return fileType;
	}
	public boolean isEmpty() {
		return fileType == FileType.empty;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public PibFile getPibFile() {
		return pibFile;
	}
	public void setPibFile(PibFile pibFile) {
		this.pibFile = pibFile;
	}
	public boolean isReadFile() {
		return readFile;
	}
	public void setReadFile(boolean readFile) {
		this.readFile = readFile;
	}
	public Application getApplication() {
		return application;
	}
	public void setApplication(Application app) {
		application = app;
		fileType = FileType.application;
	}
	public FeatureSet getFeatureSet() {
		return featureSet;
	}
	public void setFeatureSet(FeatureSet fSet) {
		featureSet = fSet;
		fileType = FileType.featureSet;
	}
	public int getNotificationCount() {
		return noteList.size();
	}
	public Notification getNotification(int index) {
		return noteList.get(index);
	}
	public Stream<Notification> getNotifications() {
		return noteList.stream();
	}
	/**
	 * Delegates to whichever object fileType selects; an empty file gives "".
	 */
	public String getVersionJar() {	
		if (getType() == FileType.featureSet)
			return getFeatureSet().getVersionJar();
		if (getType() == FileType.application)
			return getApplication().getVersionJar();
		return "";
	}
	/**
	 * Only a feature set supplies an application jar; applications and empty files give "".
	 */
	public String getApplicationJar() {
		if (getType() == FileType.featureSet)
			return getFeatureSet().getApplicationJar();
		return "";
	}
	public static String getVersionJar (FileNode node) {
		return node.getInstallerFile().getVersionJar();
	}
	public static String getApplicationJar (FileNode node) {
		return node.getInstallerFile().getApplicationJar();
	}		
	/**
	 * Blocks are pulled one at a time by getNextBlock, which fills blocktype[0] with the block's
	 * type name and blockparm with three ints. blockparm[0] is what SkipBlock is given to pass
	 * over a block, and the whole array goes to the block's constructor.
	 */
	public void readBlocks() throws IOException { 
		if (readFile) {
			return;
		}
		try {
			// The flag is set before the null check and the loop, so a missing PibFile, or a
			// failure part way through, still leaves the file marked as read.
			readFile = true;
			PibFile pibFile = getPibFile();
			if (pibFile == null)
				return;
			// Block classes are looked up in the same package as the concrete PibFile class, so a
			// block named X resolves to that package's class X.
			packageName = pibFile.getClass().getPackage().getName();
			Class<?> blockClass = null;
			String[] blocktype = new String[1];
			int[] blockparm = new int[3];
			while (pibFile.getNextBlock(blocktype, blockparm)) {
				// These block types are passed over whole, without creating any object for them.
				if (blocktype[0].equals("FileIDBlock") || blocktype[0].equals("FileBlock")) { // skip FileIDBlock/FileBlock blocks
					pibFile.SkipBlock(blockparm[0]);
					continue;
				}
				if (blocktype[0].equals("EOF")) { // No more blocks found
					return;
				}
				try {
					String className = packageName + "." + blocktype[0];
					blockClass = Class.forName(className);
				} catch (ClassNotFoundException ex) {
					blockClass = null;
					pibFile.SkipBlock(blockparm[0]);
					ex.printStackTrace();
				}
				if (blockClass != null) {
					// Each block class needs a public (PibFile, int[]) constructor, which reads
					// the block body itself; a missing one ends the read as an IOException.
					Constructor<?> con = blockClass.getConstructor(PibFile.class, int[].class);
					Object obj = con.newInstance(new Object[] { pibFile, blockparm });
					if (obj instanceof Application) {
						Application app = (Application)obj;
						app.image = convertPathByPlatform(app.image);
						setApplication(app);
					}
					else if (obj instanceof FeatureSet) {
						FeatureSet feature = (FeatureSet)obj;
						feature.image = convertPathByPlatform(feature.image);
						// For a feature set, path conversion also reaches every feature's file
						// groups, launcher icons and notification files, and it happens before the
						// set is stored.
						updateFeatureDefinitions(feature.getFeatures());				 
						setFeatureSet(feature);
					}
					else if (obj instanceof Notification) {
						noteList.add((Notification)obj);
					}
				}
			}
		}
		catch (IllegalAccessException | IllegalArgumentException | InstantiationException | 
				NoSuchMethodException | SecurityException | InvocationTargetException t) {
			// Reflection failures, including exceptions thrown inside a block constructor, are
			// printed and rethrown as IOException, ending the read.
			t.printStackTrace();
			throw new IOException("Error creating block", t);
		}
	}
	/**
	 * IOExceptions are printed and rethrown as they are; any other Throwable, such as an
	 * IllegalArgumentException from a block reader, is wrapped in an IOException.
	 */
	public static InstallerFile readFile (String name, PibFile file) throws IOException {
		try {
			InstallerFile ifile = new InstallerFile(name, file);
			ifile.readBlocks();
			return ifile;
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		catch (Throwable t) {
			throw new IOException ("Error reading PibFile", t);
		}
	}
	/**
	 * An empty file returns an empty list.
	 */
	public ArrayList<FileDescription> getFileDescs() {
		ArrayList<FileDescription> fileDescs = new ArrayList<>();
		if (fileType == FileType.application) {
			fileDescs.addAll(getFileDescs(getApplication()));
		}
		else if (fileType == FileType.featureSet) {
			fileDescs.addAll(getFileDescs(getFeatureSet()));
		}
		return fileDescs;
	}
	/**
	 * Each non-blank image, background graphic or texture path becomes the source location of its
	 * description. The pre- and post-install class files are also marked binary and relative to
	 * the destination. Each is named after the last element of its token-expanded path. Bundled VM
	 * files and licences come next, then every feature's entries from the helper at the end.
	 */
	public ArrayList<FileDescription> getFileDescs(Application app) {
		ArrayList<FileDescription> fileDescs = new ArrayList<>();
		FileTokenUtil fileTokenUtil = new FileTokenUtil(InstallBuilder.getInstance());
		String fn = app.getImage();
		if (fn != null && fn.trim().length() > 0) {
			app.getImageFile().setSrcLocation(fn);
			fileDescs.add(app.getImageFile());
		}
		fn =  app.getBgWinGraphic();
		if (fn != null && fn.trim().length() > 0) {
			app.getBgWinGraphicFile().setSrcLocation(fn);
			fileDescs.add(app.getBgWinGraphicFile());
		}
		fn = app.getBgWinTexture();
		if (fn != null && fn.trim().length() > 0) {
			app.getBgWinTextureFile().setSrcLocation(fn);
			fileDescs.add(app.getBgWinTextureFile());
		}
		fn = app.getPreInstallClassName();
		if (fn != null && fn.trim().length() > 0) {
			app.getPreInstallClassFile().setSrcLocation(fn);
			app.getPreInstallClassFile().setBinary(true);
			// The description keeps the unexpanded text as its source, but its name comes from the
			// expanded path; if expansion yields /p/lib/Pre.class, the name is Pre.class.
			String fileName = fileTokenUtil.expandLocation(app.getPreInstallClassName());
			app.getPreInstallClassFile().setName(extractFileName(fileName));
			app.getPreInstallClassFile().setDestRelativeTo(true);
			fileDescs.add(app.getPreInstallClassFile());
		}
		fn = app.getPostInstallClassName();
		if (fn != null && fn.trim().length() > 0) {
			app.getPostInstallClassFile().setSrcLocation(fn);		
			app.getPostInstallClassFile().setBinary(true);
			String fileName = fileTokenUtil.expandLocation(app.getPostInstallClassName());
			app.getPostInstallClassFile().setName(extractFileName(fileName));
			app.getPostInstallClassFile().setDestRelativeTo(true);
			fileDescs.add(app.getPostInstallClassFile());
		}
		for (BundledJavaVM vm:app.getBundledVMs()) {
			fileDescs.add(vm.getFile());
			fileDescs.add(vm.getLicense());
		}
		for (FeatureDefinition fd:app.getFeatures()) {
			getFileDescs(fileDescs, fd);
		}		
		return fileDescs;
	}
	/**
	 * Works like the application variant, but it has no bundled VMs. A blank image, graphic or
	 * texture path also resets that description to an empty source and file ID 0, so no earlier
	 * source or ID stays on it.
	 */
	public ArrayList<FileDescription> getFileDescs(FeatureSet featSet) {
		ArrayList<FileDescription> fileDescs = new ArrayList<>();
		FileTokenUtil fileTokenUtil = InstallBuilder.getTokenUtil();
		String fn = featSet.getImage();
		if (fn != null && fn.trim().length() > 0) {
			featSet.getImageFile().setSrcLocation(fn);
			fileDescs.add(featSet.getImageFile());
		}
		else {
			featSet.getImageFile().setSrcLocation("");
			featSet.getImageFile().setFileID(0);
		}			
		fn = featSet.getBgWinGraphic();
		if (fn != null && fn.trim().length() > 0) {
			featSet.getBgWinGraphicFile().setSrcLocation(fn);
			fileDescs.add(featSet.getBgWinGraphicFile());
		}
		else {
			featSet.getBgWinGraphicFile().setSrcLocation("");
			featSet.getBgWinGraphicFile().setFileID(0);
		}
		fn = featSet.getBgWinTexture();
		if (fn != null && fn.trim().length() > 0) {
			featSet.getBgWinTextureFile().setSrcLocation(fn);
			fileDescs.add(featSet.getBgWinTextureFile());
		}
		else {
			featSet.getBgWinTextureFile().setSrcLocation("");
			featSet.getBgWinTextureFile().setFileID(0);
		}
		fn = featSet.getPreInstallClassName();
		if (fn != null && fn.trim().length() > 0) {
			featSet.getPreInstallClassFile().setSrcLocation(fn);
			featSet.getPreInstallClassFile().setBinary(true);
			String fileName = fileTokenUtil.expandLocation(featSet.getPreInstallClassName());
			featSet.getPreInstallClassFile().setName(extractFileName(fileName));
			featSet.getPreInstallClassFile().setDestRelativeTo(true);
			fileDescs.add(featSet.getPreInstallClassFile());
		}
		fn = featSet.getPostInstallClassName();
		if (fn != null && fn.trim().length() > 0) {
			featSet.getPostInstallClassFile().setSrcLocation(fn);
			featSet.getPostInstallClassFile().setBinary(true);
			String fileName = fileTokenUtil.expandLocation(featSet.getPostInstallClassName());
			featSet.getPostInstallClassFile().setName(extractFileName(fileName));
			featSet.getPostInstallClassFile().setDestRelativeTo(true);
			fileDescs.add(featSet.getPostInstallClassFile());
		}			
		for (FeatureDefinition fd:featSet.getFeatures()) { 
			getFileDescs(fileDescs, fd);
		}
		return fileDescs;
	}
	/**
	 * File.getName gives the last path element, so "/a/b/icon.ico" yields "icon.ico". The
	 * existence test changes nothing, and "noname" comes back only when an exception is thrown, as
	 * new File(null) does.
	 */
	protected final String extractFileName(String fullPath) {
		try {
			File testFile = new File(fullPath);
			if (!testFile.exists()) { 
			}
			return testFile.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "noname";
	}
	/**
	 * Flattens the groups of every feature, in feature order, and drops null entries.
	 */
	public ArrayList<FileGroup> getFileGroups() {
		ArrayList<FileGroup> fileGrps = new ArrayList<>();
		if (fileType == FileType.application) {
			for (FeatureDefinition fd:getApplication().getFeatures()) {
				for (FileGroup fileGroup:fd.getFiles()) {
					if (fileGroup != null)
						fileGrps.add(fileGroup);
				}
			}
		}
		if (fileType == FileType.featureSet) {
			for (FeatureDefinition fd:getFeatureSet().getFeatures()) {
				for (FileGroup fileGroup:fd.getFiles()) {
					if (fileGroup != null)
						fileGrps.add(fileGroup);
				}
			}
		}
		return fileGrps;
	}
	/**
	 * Rewrites paths in place on the objects just read, so callers see platform paths without a
	 * further step.
	 */
	private void updateFeatureDefinitions(final FeatureDefinition[] features) {
		for (FeatureDefinition feature:features) {
			// Convert srcDirectory and srcLocation paths to the current platform
			for (FileGroup group:feature.getFiles()) {
				group.srcDirectory = convertPathByPlatform(group.srcDirectory);
				for (FileDescription file:group.getFileList()) {
					file.srcLocation = convertPathByPlatform(file.srcLocation);
				}
			}
			for (Launcher launcher:feature.getLaunchers()) {
				launcher.windowsIconFilename = convertPathByPlatform(launcher.windowsIconFilename);
				launcher.windowsIcon.srcLocation = convertPathByPlatform(launcher.windowsIcon.srcLocation);	
			}
			for (Notification notification:feature.getNotifications()) {
				notification.fileDesc.srcLocation = convertPathByPlatform(notification.fileDesc.srcLocation);
			}         
		}
	}
	/**
	 * Only paths that start with the other platform's prefix change. On Unix with user.home
	 * /home/u, "C:\SNAP_PROJECTS\app\img.png" becomes "/home/u/SNAP_PROJECTS/app/img.png". Any
	 * other path comes back as it was, separators included.
	 */
	private String convertPathByPlatform(String path) {
		String home = System.getProperty("user.home");
		// Makes sure exactly one separator sits between the home folder and SNAP_PROJECTS.
		if (!home.endsWith("/")) {
			home = home + "/";
		}
		String PREFIX_UNIX = home + "SNAP_PROJECTS/";
		String PREFIX_WINDOWS = "C:\\SNAP_PROJECTS\\";
		if (File.separatorChar == '/') { // unix or linux
			// Replace C:\SNAP_PROJECTS\ with ~/SNAP_PROJECTS/ and \ with / 
			if (path.startsWith(PREFIX_WINDOWS)) {
				path = PREFIX_UNIX + path.substring(PREFIX_WINDOWS.length());  
				path = path.replace('\\','/'); 
			}
		}
		else if (File.separatorChar == '\\'){ // windows
			// Replace ~/SNAP_PROJECTS/ with C:\SNAP_PROJECTS\ and / with \ 
			if (path.startsWith(PREFIX_UNIX)) {
				path = PREFIX_WINDOWS + path.substring(PREFIX_UNIX.length()); 
				path = path.replace('/','\\');
			}
		}
		return path;
	}
	/**
	 * Called only by the two-argument constructor.
	 */
	private void initialize() {

	}
	/**
	 * Appends to the caller's list rather than returning a new one. It adds every notification's
	 * file, tolerating a null array, then the Windows icon of each launcher that generates a menu
	 * entry, then each custom action jar with a non-blank name.
	 */
	public void getFileDescs(final ArrayList<FileDescription> fileDescs,final FeatureDefinition fd) {
		FeatureDefinition feature = fd;
		Notification[] notes = feature.getNotifications();
		for (int i=0;notes !=null &&  i<notes.length;i++) {
			fileDescs.add(notes[i].getFileDesc());
		}
		for (Launcher launcher:feature.getLaunchers()) {
			if (launcher.getGenerateMenuEntry()) {
				// Unlike the pre- and post-install class files, the icon's source location is set
				// to the expanded path. Its destination is the launcher's destination.
				String windowIconFile = InstallBuilder.getTokenUtil().expandLocation(launcher.getWindowsIconFilename());
				launcher.getWindowsIcon().setSrcLocation(windowIconFile);
				launcher.getWindowsIcon().setDestRelativeTo(true);
				launcher.getWindowsIcon().setDestLocation(launcher.getDestination());
				launcher.getWindowsIcon().setBinary(true);
				launcher.getWindowsIcon().setName(extractFileName(windowIconFile));
				fileDescs.add(launcher.getWindowsIcon());	
			}
		}
		for (CustomAction custAct:feature.getCustomActions()) {
		     String fn = custAct.getJarFileName();
		     if (fn != null && fn.trim().length() > 0) {
		    	 FileDescription jar = custAct.getJarFile();
		    	 jar.setSrcLocation(fn);
		    	 fileDescs.add(custAct.getJarFile());
		     }
		}
	}

}
