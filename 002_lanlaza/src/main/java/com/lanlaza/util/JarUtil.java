package com.lanlaza.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Some useful methods for handling jar files.
 *
 */
public class JarUtil {


    /**
     * Creates the specified jar file with entries specified by entryFiles and
     * the given manifest.
     * @param jarFile - the File to which the created Jar file will be written.
     * @param entryFiles - file entries in the jar file.
     * @param manifest - the manifest for the jar file.
     * @throws IOException - thrown if there is a problem writing the jar file.
     */
    public static void createJar(File jarFile, File[] entryFiles, File manifest)
            throws IOException {
    	// Without a manifest file an empty Manifest is written. A file that fails to read or add
    	// is printed and skipped, and the jar is still written with the rest.
    	FileInputStream manIn = manifest == null ? null : new FileInputStream(manifest);
    	JarOutputStream jos = null;    
    	if(manifest == null){
        	jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }
        else{
        	jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest(manIn));
        }    	
        try {
            byte[] buffer = new byte[1024];

            for (int i = 0; i < entryFiles.length; i++) {
                try {
                    FileInputStream file = new FileInputStream(entryFiles[i]);
                    try {
                        // Entries use only the file's own name, so two files with the same name in
                        // different directories collide as duplicate entries.
                        JarEntry entry = new JarEntry(entryFiles[i].getName());
                        jos.putNextEntry(entry);
                        int bytesRead;
                        while ((bytesRead = file.read(buffer)) != -1)
                            jos.write(buffer, 0, bytesRead);
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                    finally{file.close();}
                }
                catch (IOException ex) {ex.printStackTrace();}
            }
        }
        finally {
        	if (manIn != null) manIn.close();
        	// Closing the jar stream writes the archive's directory, so the jar is only complete
        	// after this.
        	jos.close();
        }
    }

    /**
     * Creates the specified jar file with entries specified by entryFiles and
     * the given manifest.
     * @param jarFile - the File to which the created Jar file will be written.
     * @param entryFiles - file entries in the jar file.
     * @param entryNames - the archive name of each entry file.
     * @param manifest - the manifest for the jar file.
     * @throws IOException - thrown if there is a problem writing the jar file.
     */
     public static void createJar(File jarFile, File[] entryFiles, String[] entryNames, File manifest)
        throws IOException
    {
        // entryNames is indexed in step with entryFiles and must be at least as long.
        FileInputStream manIn = manifest == null ? null : new FileInputStream(manifest);
        JarOutputStream jos = null;
        if(manifest == null){
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }
        else{
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest(manIn));
        }
        try {
            byte[] buffer = new byte[1024];

            for (int i = 0; i < entryFiles.length; i++) {
                try {
                    FileInputStream file = new FileInputStream(entryFiles[i]);
                    try {
                        JarEntry entry = new JarEntry(entryNames[i]);
                        jos.putNextEntry(entry);
                        int bytesRead;
                        while ((bytesRead = file.read(buffer)) != -1)
                            jos.write(buffer, 0, bytesRead);
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                    finally{file.close();}
                }
                catch (IOException ex) {ex.printStackTrace();}
            }
        }
        finally {
            if (manIn != null) manIn.close();
            jos.close();
        }
    }



    /**
     * creates a new jar file in <code>jarFile</code> containing
     * all the files listed in <code>entryFiles</code> plus
     * the class, image, executable, library, script and jar entries
     * stored in <code>oldJarFile</code>.
     * @param jarFile the file to store the new jar
     * @param entryFiles all the new files to add
     * @param entryNames the archive name of all the new files
     * @param manifest the manifest for the new jar.
     * @param oldJarFile the old jar to unpack and repackage
     */
     public static void createJar(File jarFile, File[] entryFiles, String[] entryNames, File manifest, File oldJarFile)
        throws IOException
    {
        byte[] buffer = new byte[1024];

        // A missing old jar is only reported here; opening it below then fails with an
        // IOException.
        if (! oldJarFile.exists()) {
            System.err.println("createJar Jar file: "+oldJarFile+" not found.");
        }

        FileInputStream manIn = manifest == null ? null : new FileInputStream(manifest);
        JarOutputStream jos = null;
        if(manifest == null){
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }
        else{
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest(manIn));
        }

        JarFile oldJF = null;
        try {
        oldJF = new JarFile(oldJarFile);
        Enumeration jarEntries=oldJF.entries();
       while (jarEntries.hasMoreElements()) {
           ZipEntry ze = (ZipEntry) jarEntries.nextElement();

            // Only entries with these extensions are carried over; the old manifest and all other
            // resources are dropped.
            if (ze!=null && ze.getName().endsWith(".class")||ze.getName().endsWith(".gif")
                    ||ze.getName().endsWith(".png")||ze.getName().endsWith(".exe")
                    ||ze.getName().endsWith(".dll")||ze.getName().endsWith(".sh")
                    ||ze.getName().endsWith(".jar")  ) {
                JarEntry newEntry = (JarEntry)ze.clone();
                newEntry.setCompressedSize(-1);
                jos.putNextEntry(newEntry);
                // Copying stops after the recorded size or at end of stream, whichever comes
                // first.
                long numBytes=ze.getSize();
                InputStream is = oldJF.getInputStream(ze);
                int numRead;
                long totRead=0;

                while (totRead < numBytes) {
                    numRead = is.read(buffer);
                    if (numRead<=0) break;
                    jos.write(buffer,0,numRead);
                    totRead += numRead;
                }
            }

        }

       oldJF.close();

            // New files are added after the copied entries. A name that matches a copied entry
            // fails as a duplicate and is printed and skipped.
            for (int i = 0; i < entryFiles.length; i++) {
                try {
                    FileInputStream file = new FileInputStream(entryFiles[i]);
                    try {
                        JarEntry entry = new JarEntry(entryNames[i]);
                        jos.putNextEntry(entry);
                        int bytesRead;
                        while ((bytesRead = file.read(buffer)) != -1)
                            jos.write(buffer, 0, bytesRead);
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                    finally{file.close();}
                }
                catch (IOException ex) {ex.printStackTrace();}
            }
        }
        finally {
            if (oldJF != null) oldJF.close();
            if (manIn != null) manIn.close();
            jos.close();
        }
    }


    /** Creates the manifest file required for the creation of a good jar file. */
     public static File createManifestFile(File parent, String version, String mainClass, String createdBy)
            throws IOException
    {
       // Writes a file named "manifest" in parent, or in the working directory when parent is
       // null, overwriting any existing one. Null arguments are written as the text "null". The
       // caller sees only this message, not the original error.
       try{
           File man = null;
           //if a parent was specified create the manifest file in this
           //directory, otherwise create it in the current directory.
           if(parent != null){
               man = new File(parent, "manifest");
           }
           else{
               man = new File("manifest");
           }
           BufferedWriter out = new BufferedWriter(new FileWriter(man));
           try {
         out.write("Manifest-Version: 1.0");
         out.newLine();
         out.write("Installer-Version: "+version);
         out.newLine();
         out.write("Main-Class: "+mainClass);
         out.newLine();
         out.write("Created-By: "+createdBy);
         // The final line break matters, because the Manifest parser ignores an unterminated last
         // line.
         out.newLine();
           } finally {
         out.close();
           }
         return man;
       }
       catch(IOException ioe){
           throw new IOException("Unable to create manifest file. \n");
       }
    }


    //just for testing purposes
     public static void main(String[] args) {
        File test1 = new File("test1.tmp");
        File test2 = new File("test2.tmp");
        File []files = new File[2];
        File jarFileThingo = new File("jarFileThing");
        File man = new File("manifest");
        try{
            BufferedWriter scribble = new BufferedWriter(new FileWriter(test1));
            scribble.write("blah blah blah");
            scribble.newLine();
            scribble.write("testing thingo");
            scribble.newLine();
            scribble.close();
            System.err.println("length of test1 is: "+test1.length());
            scribble = new BufferedWriter(new FileWriter(test2));
            scribble.write("test2");
            scribble.newLine();
            scribble.write("yet another test");
            scribble.newLine();
            scribble.close();
            System.err.println("length of test2 is: "+test2.length());
            scribble = new BufferedWriter(new FileWriter(man));

            scribble.write("Manifest-Version: 1.0");
            scribble.newLine();
            scribble.write("Main-Class: Installer");
            scribble.newLine();
            scribble.write("Created-By: 1.3.1_01 (Sun Microsystems Inc.)");
            scribble.newLine();
            scribble.close();
            System.err.println("length of man is: "+man.length());
            files[0] = test1;
            files[1] = test2;
            createJar(jarFileThingo, files, man);
        }
        catch(IOException ioe){
            ioe.printStackTrace();
            return;
        }
        System.err.println("Finished executing :P");
        
    }

     /**
      * Returns a filename in a safe form to save to disk by replacing runs of characters not
      * in the set {/a-zA-Z0-9_.-} (plus space, if allowed) with a single underscore.
      * @param name the name to process.
      * @param allowSpaces whether spaces are kept.
      * @return a constrained file name.
      */
     public static String getConstrainedFileName(String name, boolean allowSpaces) {
         // Trims, replaces each run of disallowed characters with one underscore and then
         // collapses repeated underscores, e.g. "  my file?.txt " gives "my_file_.txt", or "my
         // file_.txt" with spaces allowed. Slashes are kept, so the result can contain path
         // separators.
         if (allowSpaces) {
             return name.trim().replaceAll("[^ /a-zA-Z0-9_.-]+","_").replaceAll("_+", "_");
         } else {
             return name.trim().replaceAll("[^/a-zA-Z0-9_.-]+","_").replaceAll("_+", "_");
         }     
     }


     /**
      * Returns the install info file for the given name in the given location.
      * @param location the directory containing the file.
      * @param name the name the info file is derived from.
      *
      * @return a file.
      */
     public static File getZipInfoFile(File location, String name) {
           // The name gets a leading dot and fixed prefix and suffix, e.g. "My App" gives
           // ".apt-My_App.inst". A slash in the name places the file in a subdirectory of
           // location.
           return new File(location,".apt-"+getConstrainedFileName(name, false)+".inst");
     }
}
