/*
 * Stores one file's contents in a pib block. In the uncompressed path the bytes in cmpfile are
 * written through Xdr between openblock and closeblock. In the compressing path an input stream is
 * passed through a single zip entry straight into the pib file, and the entry's size, CRC and
 * compressed size are recorded. Instance readers fill cmpfile, first expanding the data with
 * Xdr.expand when blockparm[1] is positive and using blockparm[2] as the version. The static
 * reader instead copies the block's bytes straight to an output stream and reports progress as it
 * goes.
 */
package com.lanlaza.install.pib;

import com.lanlaza.install.common.InstallProgress;
import com.lanlaza.xdr.PibBlock;
import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Java Class for: Block used to store files in the pib.
*/
public class FileBlock
  implements PibBlock
{
  public byte[] cmpfile;

  private static final String[] fkNames = null;
  private static final String[] childFKs = null;
  public static final int BLOCKVER = 0;
  /**
   * These stay -1 unless the compressing writeBlock succeeds, because only it assigns them.
   */
  long fileSize = -1;
  long fileCRC32 = -1;
  long fileCmpSize = -1;


  public long getFileSize()
  {
    return fileSize;
  }

  public long getFileCRC32()
  {
    return fileCRC32;
  }

  public long getFileCmpSize()
  {
    return fileCmpSize;
  }

  public FileBlock(PibFile pibFile, int[] blockparm)
  {
    // constructor for block: FileBlock
    readBlock(pibFile, blockparm);
  }

  public FileBlock()
  { //empty constructor
  }

  public String getBlockType() { return "FileBlock"; }


  public void setCmpfile(byte[] val) { cmpfile = val; }

  public byte[] getCmpfile() { return cmpfile; }
  /**
   * Overrides (from PibBlock interface)
   */
  public boolean hasPK() { return false; }
  /**
   * Overrides (from PibBlock interface)
  */
  public int getPK() { return -1; }
  /**
   * Overrides (from PibBlock interface)
  */
  public String[] getFkNames() { return fkNames; }
  /**
   * Overrides (from PibBlock interface)
  */
  public int getFK(int i) { return 0; }
  public String[] getChildFKs() { return childFKs; }


  public boolean writeBlock(PibFile pibFile, boolean compress)
  {
    return false;
  }

  public boolean writeBlock (PibFile pibFile, boolean compress, String entryName, BufferedInputStream fin) {
    boolean rc;
    // Opens the block, then streams the compressed bytes directly into the pib file rather than
    // building the whole block in memory first.
    if (compress) {
        rc = pibFile.openblock("FileBlock", BLOCKVER);
        if (rc) {
            int sz = 0;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
                ZipOutputStream zout = new ZipOutputStream(baos);
                try {
                ZipEntry ze = new ZipEntry(entryName);
                zout.putNextEntry(ze);
                byte[] buffer = new byte[4096];
                int len;
                // After each chunk, whatever compressed bytes the zip stream has produced so far
                // are copied into the pib file and the buffer is reset, so memory stays near one
                // chunk whatever the file size. The loop ends only when read returns -1.
                while ((len = fin.read(buffer, 0, 4096)) >= 0) {
                    zout.write(buffer, 0, len);
                    if (baos.size() > 0) {
                        pibFile.getFile().write(baos.toByteArray());
                        baos.reset();
                    }
                }
                // closeEntry finishes the compressed data for the entry; the bytes it produces are
                // copied by the check that follows.
                zout.closeEntry();

                zout.flush();

                if (baos.size() > 0) {
                    pibFile.getFile().write(baos.toByteArray());
                    baos.reset();
                }

                // ZipOutputStream fills in the entry's size, CRC and compressed size once
                // closeEntry has run, so these values are read only after it.
                fileSize = ze.getSize();
                fileCRC32 = ze.getCrc();
                fileCmpSize = ze.getCompressedSize();
                } finally {
                    zout.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            rc = pibFile.closeblock(sz);
        }
    } else {
      // The && chain stops at the first failing step, and in that case the block is not closed.
      rc = pibFile.openblock("FileBlock", BLOCKVER)
         && Xdr.writeBytes(pibFile.getFile(),cmpfile)
         && pibFile.closeblock();
    }
    return rc;
  }

  public boolean writeBlock(PibFile pibFile)
  {
    return writeBlock(pibFile, false);
  }
  

  /**
   * Copies blockparm[0] minus 40 bytes from the file's current position to fout, in reads of at
   * most 4096 bytes, and reports the running total after each read. Example: blockparm[0]=10040
   * gives 10000 bytes, read as 4096, 4096 and 1808, with progress 4096, 8192 and 10000.
   */
  public static boolean readBlock(PibFile pibFile, int[] blockparm, OutputStream fout, InstallProgress progress)
  {
    try {
      RandomAccessFile ra = pibFile.getFile();
      byte[] buffer = new byte[4096];
      int zeSize = blockparm[0] - 40;
      int len = 0;
      int numRead=0;
      int num2Read=0;
      while (numRead < zeSize) {
          num2Read = Math.min(buffer.length, zeSize - numRead);
          len = ra.read(buffer, 0, num2Read);
          fout.write(buffer, 0, len);
          numRead += len;
          if (progress != null) {
              progress.progressUpdate(numRead);
          }
      }
      return true;
    }catch(Exception e) {
      InstallFile_file.showError("FileBlock","readBlock Error: ",e);
      return false;
    }
  }


  /**
   * Read method.
   */
  public boolean readBlock(PibFile pibFile, int[] blockparm)
  {
    // A positive blockparm[1] means an int length and that many bytes are read, expanded with
    // Xdr.expand, and parsed from memory by the stream reader with version blockparm[2]. Otherwise
    // the bytes are read directly from the file.
    if (blockparm[1] > 0) {
      try {
          int len = pibFile.getFile().readInt();
          byte[] arr = new byte[len];
          pibFile.getFile().read(arr, 0, len);
          byte[] rawData = Xdr.expand(arr, blockparm[1]);

          ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
          DataInputStream stream = new DataInputStream(bais);
          return readBlock(stream,blockparm[2]);

      } catch(Exception ioe) {
        InstallFile_file.showError("FileBlock","readBlock Error: ",ioe);
        return false;
      }
    }
    try {
      // Only version 0 is read; any other version is reported and the method returns false.
      switch(blockparm[2]) {
        case 0:
          cmpfile = Xdr.readBytes(pibFile.getFile());
	        return true;

	      default:
	       InstallFile_file.showError("FileBlock", "readBlock Error version " + blockparm[2] + " not supported.",null);
         break;
      }
      return false;

    } catch(Exception e) {
      InstallFile_file.showError("FileBlock","readBlock Error: ",e);
      return false;
    }
  }

  /**
   * Read method with DataInputStream as parm.
   */
  public boolean readBlock(DataInputStream in, int ver)
  {
    // Same version rule as the file reader, used here on data that has already been expanded.
    try {
      switch(ver) {
        case 0:
          cmpfile = Xdr.readBytes(in);
          return true;

	      default:
	       InstallFile_file.showError("FileBlock", "readBlock Error version " + ver + " not supported.",null);
         break;
      }
      return false;

    } catch(Exception e) {
      InstallFile_file.showError("FileBlock","readBlock Error: ",e);
      return false;
    }
  }

  public boolean dumpBlock(PrintWriter dumpFile)
  {
    try {
       dumpFile.println("Dumping Block: FileBlock");
       // Prints a placeholder instead of the bytes.
       dumpFile.println("   cmpfile= [RAW DATA]");
       return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }



}
