/*
 * Declares operations for a file of typed, numbered blocks: opening it for import, export or
 * dumping, closing it, moving between blocks, opening, closing and skipping them, and reporting
 * block types, file type, version and description.
 */
package com.lanlaza.xdr;

import java.io.RandomAccessFile;

public interface PibFile {

 
  public int OpenImportFile(String fileName);

 
  public boolean OpenExportFile(String fileName);

 
  public boolean OpenDumpFile(String fileName);

 
  public void Close(boolean readingOnly);

 
  public RandomAccessFile getFile();


  public boolean openblock(String blockType, int id);
 

  public boolean closeblock(int id);

  public  boolean closeblock(); 

 
  public boolean getNextBlock(String[] blockType, int[] id);

	public boolean SkipBlock(int id);

 
  public String[] getBlockTypes();

  public String getFileType();
 
  public String getFileVersion();

  public String getFileDescription();


}
