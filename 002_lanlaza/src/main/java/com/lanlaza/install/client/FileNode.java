package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.pib.FileBlock;
import com.lanlaza.install.pib.FileDescription;
import com.lanlaza.install.pib.FileGroup;
import com.lanlaza.util.JarUtil;
import com.lanlaza.xdr.PibFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The FileNode class will hold the in-memory file representation in
 * file describing type, name and location on the target
 * system. It will contain logic for setting up the file with the
 * appropriate line end conventions.
 */
public class FileNode {
	// The file description
	private FileDescription fileDesc = null;
	// The destination location for place the file/module.
	private String dest = null;
	// Was the file updated.
	private boolean updated = false;
	// Temporary file for holding either the ASCII or Binary file.
	private File tempFile = null;

	// Static shared objects
	private static CRC32 crc = new CRC32();
	/**
	 * Shared by every FileNode, so getCRC and copyBinaryFile must not run at the same time from
	 * different threads.
	 */
	private static byte[] fileBuffer = new byte[32768];

	/**
	 * Constructor for the FileNode class. Use the file
	 * description and group to set the File object up for
	 * the local file system.
	 *
	 * @param fileDesc the File Description object.
	 * @param group    the File Group object.
	 * @param engine   the Install Engine instance.
	 */
	public FileNode( FileDescription fileDesc, FileGroup group, InstallEngine engine ) {
		// Copy the reference over and set the the destination.
		this.fileDesc = fileDesc;
		// dest is normalised below to carry no leading '/', always end in a separator and use
		// platform separator chars.
		dest = fileDesc.getDestLocation();
		// If the destination location is not set then set the destination
		// location to the group's destination directory and name.
		if(group != null && dest.trim().length() <= 0) {
			// Only a blank destination is filled from the group; with a null group
			// (single-argument constructor) it stays blank.
			dest = group.getDestDirectory() + '/' + dest;
		}
		// If the path contains a substitution variable then run thru the substitution engine.
		if(dest.indexOf( ">" ) > 0) {
			// Only a '>' after the first character counts as a substitution marker, so a path
			// starting with '>' is left as is.
			dest = engine.substituteVariables( dest );
		}
		// Else, check if the path is absolute, if so, need to extract the root node out of the path.
		else if(dest.startsWith( "/" )) {
			// Remove the root part of the path, if just a root, then just make a null string.
			if(dest.length() > 1)
				dest = dest.substring( 1 );
			else
				dest = "";
		}
		// Else do nothing, it is a relative path.
		// Last, if the dest path does not have a trailing directory
		// separator then add one.
		if(!dest.endsWith( "/" ))
			dest = dest + "/";
		// Convert the path to use the path characters.
		dest = convertToPathChars( dest );
	}

	/**
	 * Constructor for the FileNode class. Use the file
	 * description set the File object up for the local file system.
	 *
	 * @param fileDesc the File Description object.
	 */
	public FileNode( FileDescription fileDesc ) {
		// With a null group the blank-destination fill above is skipped.
		this( fileDesc, null, null );
	}

	/**
	 * Check if this file is the same as the local file.
	 * This is done by checking the file length and then the
	 * CRC values of the file.
	 *
	 * @param targetDir the target directory.
	 *
	 * @return boolean True if the file is same, otherwise false.
	 */
	public boolean analyze( File targetDir, InstallStepView stepView ) {
		updated = false;
		// An extracted zip is judged only by the recorded info file, not by the extracted files on
		// disk.
		if(isBinary() && isZipExtract()) {
			// Compare the Zip file info object to the CRC and size
			// This will require the creation of a metadata file to be written
			// to the destination directory specifying the CRC and size of the
			// original zip file.
			File destination = fileDesc.getDestRelativeTo() ? new File( targetDir, dest ) : new File( dest );
			File zipInfoFile = JarUtil.getZipInfoFile( destination, getName() );
			updated = isZipUpToDate( fileDesc.crc32, fileDesc.fileSize, zipInfoFile );
			if( InstallEngine.TRACE) {
				if(updated) {
					System.err.println( "ZIP file (" + getName() + ") is up-to-date." );
				} else {
					System.err.println( "ZIP file (" + getName() + ") is NOT up-to-date." );
				}
			}
		} else {
			// Reuse variables to make things easier.
			String targetPath = dest + getName();
			// The size check runs first so the CRC pass is only paid for files whose length
			// already matches. The CRC is cast to int to match the stored 32-bit value.
			File targetFile;

			// Check if file is relative to the install or app server directory.
			if(fileDesc.getDestRelativeTo()) {
				// A relative destination is resolved under targetDir; otherwise dest is used
				// against the process working directory.
				targetFile = new File( targetDir, targetPath );
			} else {
				targetFile = new File( targetPath );
			}

			// Check if the file exists and the file length is the same.
			if ( targetFile.exists() && ( targetFile.length() == fileDesc.getFileSize() ) ) {
				// Set the progress bar's maximum assuming that it is same.
				stepView.progressReady( fileDesc.getFileSize() );
				// Then, check the CRC value of the file.
				int existingCRC = (int) getCRC( targetFile, fileDesc.getFileSize(), stepView );
				// Compare the CRC values to determine if it is up-to-date.
				updated = ( existingCRC == fileDesc.getCrc32() );
			}
		}

		// True means the target already matches and install can be skipped.
		return updated;
	}

	/**
	 * Go check to see if the zip file is up-to-date by looking at the zipfile.info
	 * metadata file created during installation to record the state of the zip file.
	 *
	 * @param newCRC the new zip file's CRC.
	 * @param newSize the new zip file's size.
	 * @param zipInfoFile the metadata file.
	 *
	 * @return boolean If true, then the zip file is up-to-date, otherwise it needs
	 *                 to be updated.
	 */
	private boolean isZipUpToDate( int newCRC, long newSize, File zipInfoFile ) {
		if(!zipInfoFile.exists()) {
			return false;
		}
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			Integer oldCRC = null;
			Long oldSize = null;
			fileReader = new FileReader( zipInfoFile );
			reader = new BufferedReader( fileReader );
			String line;
			while((line = reader.readLine()) != null) {
				if(line.startsWith( "CRC:" ) ) {
					// The info file lines look like "CRC: 123", so the value starts after the
					// fixed prefix and is trimmed.
					oldCRC = new Integer(line.substring(4).trim());
				} else if(line.startsWith( "SIZE:" ) ) {
					oldSize = new Long(line.substring(5).trim());
				}
				// As soon as the required values are found, break out and move on.
				if(oldCRC != null && oldSize != null) {
					// Stops at the first CRC and SIZE pair; later lines such as FILE: and DIR:
					// entries are not needed here.
					break;
				}
			}
			// The info file ended before both values were found.
			if(oldCRC == null || oldSize == null) {
				return false;
			}
			if( InstallEngine.TRACE) {
				System.err.printf( "Comparing zip info crc/size old[%d/%d] new[%d/%d]: %s%n", oldCRC, oldSize, newCRC,newSize,zipInfoFile.getName());
			}

			// Each boxed value is unboxed against a primitive, so this compares values, not
			// references.
			return oldCRC == newCRC && oldSize == newSize;
		} catch( IOException ex ) {
			if(InstallEngine.TRACE) {
				System.err.println("Failed to read ZIP Info file: " + zipInfoFile );
			}
			return false;
		} finally {
			// Either reader may still be null if opening failed; the catch-all absorbs that.
			try{ reader.close(); }catch(Throwable t){}
			try{ fileReader.close(); }catch(Throwable t){}
		}
	}

    /**
     * Go check to see if the file can be overwritten. If the file's parent folder
     * has a write permission issue, then it will fail renaming the file. Since the
     * renaming should fail, it will be performed on files prior to the start of
     * the installation. Then, if a failure takes place, it can be reported at the
     * beginning without having to unwind any previous work done.
     *
     * @param targetDir the folder where the file will be installed.
     * @return ArrayList If non-null then the target file is locked or may not be
     *         updated. If null then then file can be renamed if needed during
     *         the upgrade process.
     */
    public ArrayList checkWrite( File targetDir, InstallStepView stepView ) {
        // Returns null, not an empty list, when nothing is locked.
        ArrayList lockedFileNames = new ArrayList();

        // Reuse variables to make things easier.
        String targetPath = dest + getName();
        File targetFile;

        // Check if file is relative to the install or app server directory.
        if(fileDesc.getDestRelativeTo()) {
            targetFile = new File( targetDir, targetPath );
        } else {
            targetFile = new File( targetPath );
        }

        // check for a possible directory.
        if( targetFile.isDirectory() ) {
            // If the target is a directory then check all files in the directory.
            // This will make sure that all hidden files can be checked too.
            File[] files = targetFile.listFiles();
            // Setup for each file test.
            if(stepView != null ) {
                stepView.progressReady( files.length );
            }

            // Only direct children are checked, not the contents of nested folders.
            for(int i = 0; i < files.length; i++) {
                // Update the step view for each test.
                if( stepView != null ) {
                    stepView.progressUpdate(i + 1);
                }

                // Add to the list if the file exists but is locked.
                if(files[i].exists() && !canRename( files[i] ) ) {
                    lockedFileNames.add( files[i].getPath() );
                }
            }

        } else {
            // If the target file exists but cannot be renamed then it is locked, so add the locked file name.
            if(targetFile.exists() && !canRename( targetFile )) {
                lockedFileNames.add( targetFile.getPath() );
            }
        }

        // Finally, if no locked files were found then just return null.
        if(lockedFileNames.isEmpty()) {
            // Callers treat null as "everything can be replaced".
            return null;
        }
        return lockedFileNames;
    }

    /**
     * Check if a file can be renamed.
     * This is done by acquiring and releasing the lock on the file
     * and then if it succeeds, rename the file and if it fails
     * then just move on and return false.
     *
     * Return false If either the operations fail.
     * Return true If both the lock and rename succeed.
     * Note: This should not leave any cleanup files on the file system.
     *
     * @param file the Java File object to use for locking and renaming.
     * @return boolean If true then the file can be renamed. Otherwise it should
     *         not be renamed.
     */
    public static boolean canRename( File file ) {
        if( file.exists() && file.canRead() && file.canWrite() ) {
            // First, try to acquire the file lock.
            FileOutputStream out = null;
            FileLock lock = null;
            try {
                // Append mode opens the file for the lock without truncating its contents.
                out = new FileOutputStream(file, true);
                // tryLock throws if this JVM already holds an overlapping lock; the catch below
                // turns that into false.
                lock = out.getChannel().tryLock();
                if(lock == null) {
                    return false;
                }
            } catch(Throwable t) {
                return false;
            } finally {
                // The lock and stream are released before the rename, since an open handle can
                // make the rename fail on some platforms.
                try{ lock.release(); }catch(Throwable t){}
                try{ out.close(); }catch(Throwable t){}
            }

            // Second, try to rename the file to a temporary name.
            File newFile = new File( file.getParentFile(), file.getName() + ".rename_check" );
            boolean success = false;

            try {
                // renameTo reports most failures by returning false rather than throwing.
                success = file.renameTo( newFile );
            } catch(Throwable t) {
                // The file is not renameable.
                if(Updater.TRACE) {
                    System.err.println( "FileNode.canRename: Failed to rename file '" + file + "': " + t );
                    t.printStackTrace();
                }

                return false;
            } finally {
                // if the original file is no longer available then restore it to its original name.
                if( newFile.exists() && !file.exists() ) {
                    try{ newFile.renameTo( file ); }catch(Throwable t){}
                }
            }

            return success;
        }

        // The file is not renameable.
        return false;
    }

	/**
	 * Install the file onto the system. It takes the downloaded temporary file and
	 * writes it into the target location.
	 *
	 * @param targetDir target directory.
	 * @param stepView install step instance.
	 *
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void install( File targetDir, InstallStepView stepView ) throws IOException, FileNotFoundException {
		// Pass the max bar value such that it can be updated.
		stepView.progressReady( fileDesc.getFileSize() );

		// Reuse variables to make things easier.
		String targetPath = convertToPathChars( dest + '/' + getName() );
		// dest already ends in a separator, so dest + '/' + name yields a doubled separator that
		// convertToPathChars collapses. For example, "lib//a.jar" becomes "lib/a.jar", and on
		// Windows "lib\" + "/a.jar" becomes "lib\a.jar".
		File targetFile;

		// Check if file is relative to the install or app server directory.
		if( fileDesc.getDestRelativeTo() ) {
			targetFile = new File( targetDir, targetPath );
		} else {
			targetFile = new File( targetPath );
		}

		// First, remove the file if it exists, however ignore
		// any return value since the file does not exist on
		// the file system or if the file could not be deleted
		// then it still needs to be there. Just create the parent
		// directories prior to continuing.
		targetFile.delete();
		// Parent folders must exist before the copy opens its output stream.
		InstallEngine.mkdirs( targetFile.getParentFile() );

		// Second, install the temp file, based on if it is a binary or ascii file.
		if( isBinary() ) {

			if(isZipExtract()) {
				// Extract the zip file contents into the destination folder.
				File targetFolder;
				if(fileDesc.getDestRelativeTo()) {
					targetFolder = new File( targetDir, convertToPathChars( dest ) );
				}else{
					targetFolder = new File( convertToPathChars( dest ) );
				}

				// This will require the creation of a metadata file to be written
				// to the destination directory specifying the CRC and size of the
				// original zip file. The format of the zip info file is:
				//  CRC: <number>
				//  SIZE: <number>
				//
				File zipInfoFile = JarUtil.getZipInfoFile( targetFolder, getName() );
				// Removes what the previous extraction recorded before extracting again, so
				// entries dropped from the new archive do not linger. extractZipFile then rewrites
				// the info file.
				uninstallZipFile( zipInfoFile );
				extractZipFile( tempFile, targetFolder, zipInfoFile );
			} else {
				copyBinaryFile( tempFile, targetFile, stepView );
				// Zip extraction logs its own ZIPFILE entry, so only plain copies are logged here.
				InstallEngine.logAction( "FILE:" + targetFile.getAbsolutePath() );
			}

		} else {
			copyAsciiFile( tempFile, targetFile, stepView );
			InstallEngine.logAction( "FILE:" +  targetFile.getAbsolutePath());
		}

		// Update the flag such that it is marked as updated.
		updated = true;
	}

	/**
	 * Pull the installer file out of the PIB file.
	 *
     * @param tempDir the temporary directory.
	 * @param blockparm the file byte block number, offset and length.
	 * @param pibfile the install PIB file.
	 *
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void retrieve( File tempDir, int[] blockparm, PibFile pibfile ) throws IOException, FileNotFoundException {
		tempFile = createTemp( tempDir );
		BufferedOutputStream out = null;
		try{
			out = new BufferedOutputStream(new FileOutputStream( tempFile ));
			FileBlock.readBlock( pibfile, blockparm, out, null );
		}finally {
			// out is still null if the temp file could not be opened; the catch-all absorbs that.
			try{ out.close(); }catch(Throwable t){}
		}
	}

	/**
	 * Clean up the temporary file
	 */
	public void cleanup() {
		if( tempFile != null && tempFile.exists() ) {
			if(!tempFile.delete()) {
				// A file that cannot be deleted now, for example while still open, is removed when
				// the JVM exits.
				tempFile.deleteOnExit();
			}
		}
	}

	/**
	 * Retrieve the file from the install server.
	 *
     * @param tempDir the temporary directory.
	 * @param connection the Install Connection instance.
     * @param stepView the install step instance.
     *
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void retrieve( File tempDir, InstallConnection connection, InstallStepView stepView ) throws IOException, FileNotFoundException {
		tempFile = createTemp( tempDir );
		connection.retrieveFile( fileDesc, tempFile, stepView );
	}

	/**
	 * Create a temporary file.
	 *
     * @param tempDirectory the temporary directory.
	 *
	 * @return File the new temporary file.
     *
	 * @throws IOException
	 */
	private File createTemp( File tempDirectory ) throws IOException {
        File f = File.createTempFile("apt", ".Zi", tempDirectory);
		// The temp file is also scheduled for deletion at exit, in case cleanup is never called.
		f.deleteOnExit();
		return f;
	}

	/**
	 * Get the file ID for the file.
	 *
	 * @return int the File ID.
	 */
	public int getFileID() {
		return fileDesc.getFileID();
	}

	/**
	 * Get the file's compressed size.
	 *
	 * @return int the File's compressed size.
	 */
	public int getCompressedSize() {
		return fileDesc.getCompressedSize();
	}

	/**
	 * Get the file's uncompressed size.
	 *
	 * @return int the File's uncompressed size.
	 */
	public int getFileSize() {
		return fileDesc.getFileSize();
	}

	/**
	 * Return the file's name.
	 *
	 * @return String File's name.
	 */
	public String getName() {
		return fileDesc.getName();
	}

	/**
	 * Get the destination path.
	 *
	 * @return String Destination Path.
	 */
	public String getDestination() {
		return dest;
	}

	/**
	 * Convert the PIB file path characters.
	 *
	 * @param s String containing the PIB path characters.
	 * @return String containing the platform path characters.
	 */
	protected final String convertToPathChars( String s ) {
		return convertChars( s, '/', File.separatorChar );
	}

	/**
	 * Convert the platform files path to the PIB path characters.
	 *
	 * @param s String containing the platform path characters.
	 * @return String containing the PIB path characters.
	 */
	protected final String convertFromPathChars( String s ) {
		return convertChars( s, File.separatorChar, '/' );
	}

	/**
	 * Convert the character sequence to the given path seperator.
	 *
	 * @param s the String containing the file path.
	 * @param find The char to be located.
	 * @param replace The char to replace the seperatorChar.
	 * @return String containing the new path.
	 */
	private String convertChars(String s, char find, char replace) {
		String path = s.replace( find , replace );
		// fixSeperators is only called when a doubled separator exists, so its input always has at
		// least two chars.
		int index = path.indexOf( "" + replace + replace);
		if(index == -1) {
			return path;
		}
		return fixSeperators( path, replace );
	}

	/**
	 * Fix the seperators with the correct one.
	 *
	 * @param path The path to examine for double seperator chars.
	 * @param seperator The seperator char.
	 *
	 * @return String The new path with a single seperator character.
	 */
	private String fixSeperators( String path, char seperator ) {
		// Need to loop thru the string and remove double seperators.
		char[] in = path.toCharArray();
		StringBuilder out = new StringBuilder();

		// First char should be added, so go ahead and do so.
		out.append(in[0]);

		// Loop thru the end of the array, if any part of the character
		// is not a seperator or the previous char was not a seperator then
		// add that character to the output.
		for( int i = 1; i < in.length; i++) {

			// Keeps a separator only if the previous char was not one. For example, "a//b///c"
			// becomes "a/b/c".
			if ( in[i] != seperator || in[i-1] != seperator ) {
				out.append(in[i]);
			}

		}

		return out.toString();
	}

	/**
	 * Get the CRC for a file.
	 *
	 * @param file the Java File object to reference the file.
	 * @param fileSize the file's size in bytes.
	 * @param stepView the task step instance.
	 *
	 * @return long the file's CRC32 value.
	 */
	private long getCRC( File file, long fileSize, InstallStepView stepView ) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			int progress = 0;
			int n;

			// The shared CRC must be reset, or the previous file's bytes would be folded into this
			// value.
			crc.reset();

			while((n = is.read( fileBuffer, 0, fileBuffer.length - 1 )) >= 0) {
				crc.update( fileBuffer, 0, n );

				// Set the progress.
				progress += n;
				// Updates only when progress has moved more than 1% of fileSize past what is
				// shown. For a 1,000,000-byte file, that means after more than 10,000 new bytes.
				if( stepView != null && ( progress - stepView.getProgress() ) / (double)fileSize > 0.01) {
					stepView.progressUpdate( progress );
				}
			}

			return crc.getValue();
		} catch( IOException e ) {
			try {
				// Long.MAX_VALUE lies outside the 0..2^32-1 range of a CRC32 value and marks a
				// read failure.
				return Long.MAX_VALUE;
			}finally {
				try {
					is.close();
				} catch( Exception ex ){ }
			}
		}finally {
			try {
				is.close();
			} catch( Exception ex ){ }
		}
	}

	/**
	 * Copy the binary file to the target file.
	 *
	 * @param inputFile the temporary file.
	 * @param outputFile the target file.
	 * @param stepView the install step instance.
	 *
	 * @throws IOException
	 */
	private void copyBinaryFile( File inputFile, File outputFile, InstallStepView stepView ) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream( new FileInputStream(inputFile) );
			out = new BufferedOutputStream( new FileOutputStream(outputFile) );

			// The downloaded temp file is a zip whose first entry holds the file content; later
			// entries are ignored.
			ZipInputStream inflater = new ZipInputStream( in );
			inflater.getNextEntry();
			int progress = 0;
			int n;
			while((n = inflater.read( fileBuffer, 0, fileBuffer.length )) >= 0 ) {
				out.write( fileBuffer, 0, n );

				// Set the progress.
				progress += n;
				if( stepView != null ) {
					stepView.progressUpdate( progress );
				}
			}

			inflater.close();
		} finally {
			try{ in.close(); }catch(Throwable t){}
			try{ out.close(); }catch(Throwable t){}
		}
	}

	/**
	 * Copy the ASCII file to the target file.
	 *
	 * @param inputFile the temporary file.
	 * @param outputFile the target file.
	 * @param stepView the install step instance.
	 *
	 * @throws IOException
	 */
	private void copyAsciiFile( File inputFile, File outputFile, InstallStepView stepView ) throws IOException {
		// The InputStream used to read the ZIP file.
		FileInputStream fileIn = null;
		BufferedReader reader = null;
		// The FileWriter is used to write to the destination file.
		FileWriter fileWriter = null;
		PrintWriter writer = null;

		int progress = 0;

		try {
			// Open the steam to read the ZIP file.
			fileIn = new FileInputStream( inputFile );
			// As in copyBinaryFile, only the first zip entry is read.
			ZipInputStream zipIn = new ZipInputStream( fileIn );
			// Move to the first ASCII file.
			zipIn.getNextEntry();
			// Now, get the file and set it on the writer and output.
			reader = new BufferedReader(new InputStreamReader(zipIn));
			fileWriter = new FileWriter( outputFile );
			writer = new PrintWriter( fileWriter, false );
			// Now, read all lines and write them with the platform line ending.
			String line;
			while((line = reader.readLine()) != null) {
				// println writes the platform line separator; this is where line endings are
				// converted. The output always ends with a line separator, even if the input's
				// last line had none.
				writer.println(line);

				// Set the progress.
				progress += line.length() + 1; //Add one for the new-line char.
				// Progress counts characters plus one per line, so it only approximates the byte
				// size passed to progressReady.
				if( stepView != null ) {
					stepView.progressUpdate( progress );
				}
			}
		} finally {
			// Close the file streams.
			try{ reader.close(); }catch(Throwable t){}
			try{ fileIn.close(); }catch(Throwable t){}
			try{ writer.close(); }catch(Throwable t){}
			try{ fileWriter.close(); }catch(Throwable t){}
		}
	}

	/**
	 * Extract a zip file.
	 *
     * @param archive the Zip file to extract.
	 * @param targetFolder the folder to extract the zip file into.
	 * @param zipInfoFile the log file.
	 *
	 * @throws IOException
	 */
	private void extractZipFile( File archive, File targetFolder, File zipInfoFile ) throws IOException {
		final byte[] buffer = new byte[16 * 1024];

		// Need to create a log to undo the zip file installation if any failure occurs.
		InstallEngine.logAction( "ZIPFILE:" + zipInfoFile.getAbsolutePath() );
		// Create the zipinfo file prior to writing anything into it.
		PrintWriter zipInfoWriter = new PrintWriter( zipInfoFile );
		// The ZIPFILE action is logged and the info file is opened before any entry is written, so
		// a failed extraction can still be undone from its record.
		zipInfoWriter.println( "#ZIPFILE: " + fileDesc.getName() );
		zipInfoWriter.println( "CRC: " + fileDesc.getCrc32() );
		zipInfoWriter.println( "SIZE: " + fileDesc.getFileSize() );

		// Extract the zip file into the folder.
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile( archive );

			// Extract all elements of the zip.
			Enumeration<? extends ZipEntry> e = zipFile.entries();

			while(e.hasMoreElements()){
				ZipEntry entry = e.nextElement();
				File file = new File( targetFolder, entry.getName() );
				// Rejects entries whose names resolve outside targetFolder, such as "../x". The
				// throw leaves already extracted entries listed in the info file.
				if(!isWithinFolder( targetFolder, file )) {
					throw new IOException( "Zip entry is outside of the target folder: " + entry.getName() );
				}
				if(entry.isDirectory()) {
					zipInfoWriter.println( "DIR:" + file.getAbsolutePath() );
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				if(file.exists() || file.createNewFile()) {
					// Each path is recorded before its content is written, so a partly written
					// file is still listed for removal.
					zipInfoWriter.println("FILE:" + file.getAbsolutePath() );
					InputStream input = zipFile.getInputStream( entry );
					BufferedOutputStream output = null;
					try {
						output = new BufferedOutputStream( new FileOutputStream( file ) );
						int read;
						while((read = input.read( buffer )) != -1) {
							output.write( buffer, 0, read );
						}
					} finally {
						try{ input.close(); }catch(Throwable t){}
						if(output != null)
							output.close();
					}
				}
			}

		} finally {
			// Close the zip file stream before leaving.
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch( IOException ex ) {
					// Close quietly when not able to close the file channel.
				}
			}

			if(zipInfoWriter != null) {
				zipInfoWriter.close();
			}
		}
	}

	/**
	 * Check that a file resolves to a location inside the given folder.
	 *
	 * @param folder the base folder.
	 * @param file the file to check.
	 *
	 * @return boolean True if the file is the folder or lies within it.
	 *
	 * @throws IOException
	 */
	private static boolean isWithinFolder( File folder, File file ) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		if(path.equals( base )) {
			return true;
		}
		// The trailing separator stops "/opt/app2/x" from counting as inside "/opt/app".
		if(!base.endsWith( File.separator )) {
			base = base + File.separator;
		}
		return path.startsWith( base );
	}

	/**
	 * Uninstall a zip file using the zip info file.
	 *
	 * @param zipInfoFile the metadata file.
	 */
	private void uninstallZipFile( File zipInfoFile ) {
		if(!zipInfoFile.exists()) {
			return;
		}
		if(InstallEngine.TRACE) {
			System.err.println("Uninstalling ZIP file (" + getName() + ") using ZIP info file: " + zipInfoFile );
		}
		// Initial capacity guesses about 60 characters per info line; it is only a sizing hint.
		ArrayList<String> commands = new ArrayList<String>( (int)(zipInfoFile.length() / 60L) );

		// Read the zip info file and add all files and directories to be deleted.
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader( zipInfoFile );
			reader = new BufferedReader(fileReader);
			String line;
			while((line = reader.readLine()) != null) {
				// Add the file.
				if(line.startsWith("FILE:") || line.startsWith("DIR:")) {
					// Only FILE: and DIR: lines are kept; the header, CRC and SIZE lines are
					// skipped.
					commands.add(line);
				}
			}
		} catch( IOException ex ) {
			if(InstallEngine.TRACE) {
				System.err.println("Failed to read ZIP Info file: " + zipInfoFile );
			}
		} finally {
			try{ reader.close(); }catch(Throwable t){}
			try{ fileReader.close(); }catch(Throwable t){}
		}

		// Now, process the installation commands in reverse order and remove the
		// previously extracted files and folders.
		for(int i = commands.size() - 1; i >= 0 ; i--) {
			// Walks the entries in reverse so files go before their folders. A folder is only
			// removed once empty, and one still holding other files is left alone.
			String line = commands.get( i );
			// Need to remove a file, so get the associated file name and then remove the file.
			if ( line.startsWith( "FILE:" ) ) {
				File delFile = new File( line.substring( 5 ) );
				if ( delFile.exists() ) {
					if(InstallEngine.TRACE) {
						System.err.println( "Uninstalling file for zip (" + getName() + "): " + delFile );
					}
					// Attempt to delete the file.
					if(!delFile.delete()) {
						if(InstallEngine.TRACE) {
							System.err.println( "Failed to delete file for zip (" + getName() + "): " + delFile );
						}
					}
				}
			}
			// Need to remove a folder, so get the associated folder name
			// and then remove the folder if it is empty. Else, leave it alone.
			else if ( line.startsWith( "DIR:" ) ) {
				File delDir = new File( line.substring( 4 ) );
				if ( delDir.exists() ) {
					if(InstallEngine.TRACE) {
						System.err.println( "Uninstalling folder for zip (" + getName() + "):" + delDir );
					}
					// Attempt to delete the folder.
					if(!delDir.delete()) {
						// Do nothing, just a folder that has other files installed in it.
						if(InstallEngine.TRACE) {
							System.err.println( "Failed to delete folder for zip (" + getName() + "): " + delDir );
						}
					}
				}
			}
		}
	}

	/**
	 * Get the file name.
	 *
	 * @return String File name.
	 */
	@Override
	public String toString() {
		return fileDesc.getName();
	}

	/**
	 * Check if the file was updated.
	 *
	 * @return boolean True if the file was updated, otherwise false.
	 */
	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Check if the file is line end sensitive.
	 *
	 * @return boolean True if ascii based file, otherwise false.
	 */
	public boolean isAscii() {
		// Any file not flagged binary is treated as text and gets line-end conversion.
		return !fileDesc.getBinary();
	}

	/**
	 * Check if the file is not line end sensitive.
	 *
	 * @return boolean True if binary based file, otherwise false.
	 */
	public boolean isBinary() {
		return fileDesc.getBinary();
	}

	/**
	 * Check if the file is zip file that needs to be extracted.
	 *
	 * @return boolean True if a zip extract, otherwise false.
	 */
	public boolean isZipExtract() {
		return fileDesc.getZipExtract();
	}
}
