/*
 * Builds jar archives from lists of files and writes simple manifest files for them. Each
 * createJar overload opens a JarOutputStream with either an empty Manifest or one parsed from the
 * given file, copies every file into its own entry through a 1024-byte buffer, and closes the
 * output in a finally block. An IOException on a single file is printed and that file is skipped,
 * so the jar is still finished without it. The third overload first carries over selected entries
 * from an existing jar. Helpers also turn free text into safe file names.
 */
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

public class JarUtil {

    /**
     * Entry names come from each file's own name, so all entries sit at the root of the jar. Two
     * files called "a.txt" in different folders give a duplicate name, and the second putNextEntry
     * fails and is skipped.
     */
    public static void createJar(File jarFile,
                                 File[] entryFiles,
                                 File manifest)
                          throws IOException{

        FileInputStream manIn = null;
        JarOutputStream jos;

        // With no manifest file, an empty Manifest is still written as the jar's manifest entry.
        if(manifest == null){
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }else{
            manIn = new FileInputStream(manifest);
            jos =
                new JarOutputStream(new FileOutputStream(jarFile),
                                    new Manifest(manIn));
        }

        try{
            // Create a buffer for reading the files
            byte[] buffer = new byte[1024];

            // Compress the files
            for(File entryFile : entryFiles){
                // An entry that was started before a read error stays in the jar with only the
                // bytes written so far.
                try(
                    FileInputStream file = new FileInputStream(entryFile)){
                    // Add archive entry
                    JarEntry entry = new JarEntry(entryFile.getName());
                    jos.putNextEntry(entry);

                    // Transfer bytes from the file to the ZIP file
                    int bytesRead;

                    while((bytesRead = file.read(buffer)) != -1){
                        jos.write(buffer, 0, bytesRead);
                    }
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }finally{
            // Complete the JAR file
            if(manIn != null){
                manIn.close();
            }
            // Closing writes the jar's central directory. Exceptions thrown here, or while opening
            // the streams above, reach the caller.
            jos.close();

            // Exceptions are propogated automatically
        }
    }

    /**
     * entryNames[i] gives the name stored for entryFiles[i], and it may include a path such as
     * "lib/x.jar". If entryFiles has 3 items but entryNames only 2, the third index throws. That
     * exception is caught by the broad handler below, and the third file is left out.
     */
    public static void createJar(File jarFile,
                                 File[] entryFiles,
                                 String[] entryNames,
                                 File manifest)
                          throws IOException{

        FileInputStream manIn = null;
        JarOutputStream jos;

        if(manifest == null){
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }else{
            manIn = new FileInputStream(manifest);
            jos =
                new JarOutputStream(new FileOutputStream(jarFile),
                                    new Manifest(manIn));
        }

        try{
            // Create a buffer for reading the files
            byte[] buffer = new byte[1024];

            // Compress the files
            for(int i = 0; i < entryFiles.length; i++){
                try(
                    FileInputStream file = new FileInputStream(entryFiles[i])){

                    // Add archive entry
                    JarEntry entry = new JarEntry(entryNames[i]);
                    jos.putNextEntry(entry);

                    // Transfer bytes from the file to the ZIP file
                    int bytesRead;

                    while((bytesRead = file.read(buffer)) != -1){
                        jos.write(buffer, 0, bytesRead);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }finally{
            // Complete the JAR file
            if(manIn != null){
                manIn.close();
            }
            jos.close();

            // Exceptions are propogated automatically
        }
    }

    /**
     * Old entries are written before the new files. A new file named like a copied entry therefore
     * fails as a duplicate and is skipped, so the old content wins. The old jar's
     * META-INF/MANIFEST.MF matches none of the listed extensions, so only the manifest given here
     * ends up in the output.
     */
    public static void createJar(File jarFile,
                                 File[] entryFiles,
                                 String[] entryNames,
                                 File manifest,
                                 File oldJarFile)
                          throws IOException{

        // Create a buffer for reading the files
        byte[] buffer = new byte[1024];

        if(oldJarFile != null){
            if(oldJarFile.exists()){
            }
        }

        // Open the ZIP file
        FileInputStream manIn = null;
        JarOutputStream jos;

        if(manifest == null){
            jos = new JarOutputStream(new FileOutputStream(jarFile), new Manifest());
        }else{
            manIn = new FileInputStream(manifest);
            jos =
                new JarOutputStream(new FileOutputStream(jarFile),
                                    new Manifest(manIn));
        }

        try{
        // Extract the entries from the JAR file
        if(oldJarFile != null && oldJarFile.exists()){
        // Errors opening or reading the old jar are not caught here. They reach the caller after
        // the output is closed.
        try(JarFile oldJF = new JarFile(oldJarFile)){
            // Transfer the remaining entries
            Enumeration jarEntries = oldJF.entries();

            while(jarEntries.hasMoreElements()){
                ZipEntry ze = (ZipEntry) jarEntries.nextElement();

                if(ze != null){
                    // only entries with these extensions are copied from the old jar
                    if(ze.getName().endsWith(".class") ||
                           ze.getName().endsWith(".gif") ||
                           ze.getName().endsWith(".png") ||
                                   ze.getName().endsWith(".exe") ||
                           ze.getName().endsWith(".dll") ||
                           ze.getName().endsWith(".sh") ||
                                   ze.getName().endsWith(".jar")
                                   ){

                        // Clone the entry
                        JarEntry copy = (JarEntry) (ze.clone());
                        // The recompressed size can differ from the size in the old jar. Clearing
                        // it lets the stream compute its own, instead of failing with a size
                        // mismatch when the entry ends.
                        copy.setCompressedSize(-1);
                        jos.putNextEntry(copy);

                        // getSize returns -1 when the size is unknown. In that case the loop below
                        // copies nothing and the entry is left empty.
                        long numBytes = (long) ze.getSize();

                        // Transfer bytes from the JAR file to the output file
                        InputStream is = oldJF.getInputStream(ze);
                        long totRead = 0;

                        while(totRead < numBytes){
                            int numRead = is.read(buffer);

                            // A short or ended stream stops the copy early, so no negative count
                            // is ever written.
                            if(numRead <= 0){
                                break;
                            }

                            jos.write(buffer, 0, numRead);
                            totRead += numRead;
                        }
                    }
                }
            }
        }
        }

        // Compress the new files
            for(int i = 0; i < entryFiles.length; i++){
                try(
                    FileInputStream file = new FileInputStream(entryFiles[i])){

                    // Add archive entry
                    JarEntry entry = new JarEntry(entryNames[i]);
                    jos.putNextEntry(entry);

                    // Transfer bytes from the file to the ZIP file
                    int bytesRead;

                    while((bytesRead = file.read(buffer)) != -1){
                        jos.write(buffer, 0, bytesRead);
                    }
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }finally{
            // Complete the JAR file
            if(manIn != null){
                manIn.close();
            }
            jos.close();

            // Exceptions are propogated automatically
        }
    }


    /**
     * Writes a file named "manifest" into parent, or into the working directory if parent is null,
     * replacing any file already there. Each header ends with a line break. For example,
     * minJvmVersion 8 gives the line "Min-JVM-Version: 8". Any IOException is replaced by a new
     * one with a fixed message.
     */
    public static File createManifestFile(File parent,
                                   String version,
                                   String mainClass,
                                   String createdBy,
                                   int minJvmVersion)
                            throws IOException{
        try{
            File man;
            if(parent != null){
                man = new File(parent, "manifest");
            }else{
                man = new File("manifest");
            }

            try(BufferedWriter out = new BufferedWriter(new FileWriter(man))){
                out.write("Manifest-Version: 1.0");
                out.newLine();
                out.write("Installer-Version: "+version);
                out.newLine();
                out.write("Main-Class: " + mainClass);
                out.newLine();
                out.write("Created-By: " + createdBy);
                out.newLine();
                out.write("Min-JVM-Version: " + minJvmVersion);
                out.newLine();
            }
            return man;
        }catch( IOException ioe ){
            throw new IOException("Unable to create manifest file. \n");
        }
    }

    /**
     * Writes two small text files and a manifest into the working directory, then packs them into
     * "jarFileThing" with the first overload.
     */
    public static void main(String[] args){
        File test1 = new File("test1.tmp");
        File test2 = new File("test2.tmp");
        File[] files = new File[2];
        File jarFileThingo = new File("jarFileThing");
        File man = new File("manifest");

        try{
            // test file 1
            BufferedWriter scribble = new BufferedWriter(new FileWriter(test1));
            scribble.write("blah blah blah");
            scribble.newLine();
            scribble.write("testing thingo");
            scribble.newLine();

            // test file 2
            scribble.close();
            scribble = new BufferedWriter(new FileWriter(test2));
            scribble.write("test2");
            scribble.newLine();
            scribble.write("yet another test");
            scribble.newLine();

            // Manifest file
            scribble.close();

            scribble = new BufferedWriter(new FileWriter(man));
            scribble.write("Manifest-Version: 1.0");
            scribble.newLine();
            scribble.write("Main-Class: Installer");
            scribble.newLine();
            scribble.write("Created-By: 1.3.1_01 (Sun Microsystems Inc.)");
            scribble.newLine();
            scribble.close();

            // Array to add to the jar
            files[0] = test1;
            files[1] = test2;

            // create the jar file
            createJar(jarFileThingo, files, man);
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * First each run of disallowed characters becomes one "_", then repeated underscores collapse
     * into one. For example, "My App (v2)!" gives "My_App_v2_" without spaces allowed and "My App
     * _v2_" with them. The "/" character is always kept.
     */
    public static String getConstrainedFileName(String name, boolean allowSpaces) {
        if (allowSpaces) {
            return name.trim().replaceAll("[^ /a-zA-Z0-9_.-]+", "_").replaceAll("_+", "_");
        }
        return name.trim().replaceAll("[^/a-zA-Z0-9_.-]+", "_").replaceAll("_+", "_");
    }

    public static File getZipInfoFile(File location, String name) {
        // A name "My App" in location gives the file ".apt-My_App.inst" there.
        return new File(location, ".apt-"+getConstrainedFileName(name, false)+".inst");
    }

}
