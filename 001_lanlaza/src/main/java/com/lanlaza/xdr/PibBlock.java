/*
 * Declares what each block type provides: writing itself to a PibFile, reading from a PibFile or
 * data stream, dumping as text, and exposing primary and foreign key values.
 */
package com.lanlaza.xdr;

import java.io.DataInputStream;
import java.io.PrintWriter;

public interface PibBlock {

    public boolean writeBlock(PibFile pibFile, boolean withId);

    public boolean readBlock(PibFile pibFile, int [] fkArrWanted);

    public boolean readBlock(DataInputStream in,int blockId);

    public boolean dumpBlock(PrintWriter dumpFile);

    public boolean hasPK();

    public int getPK();

    public String [] getFkNames();

    public int getFK(int fk);

    public String[] getChildFKs();

}
