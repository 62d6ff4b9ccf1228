package com.lanlaza.xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A multi-dimensional array of 32-bit single-precision floating-point numbers.
 *
 */

public class MdFltArray extends MultiDimArray {
    float[] values;		// Storage for array data.

    /**
     * Constructor for a multi-dimensional float array, reading it from a file.
     *
     * @param raFile the file to read.
     * @exception Exception thrown if an error occurs when reading.
     */
    public MdFltArray(RandomAccessFile raFile) throws Exception {
	read(raFile);
    }

    /**
     * Constructor for a multi-dimensional float array, reading it from a data stream.
     *
     * @param in the data stream to read from.
     * @exception Exception thrown if an error occurs when reading.
     */
    public MdFltArray(DataInputStream in) throws Exception {
	read(in);
    }

    /**
     * Constructor for an array of float values with some initial values set.
     *
     * @param dimensions a list of the number of elements in each dimension.
     * @param vals the initial array of values.
     */
    public MdFltArray(int[] dimensions, float[] vals) {
	int[] newDim = new int[dimensions.length];
	for (int i=0; i<dimensions.length; i++) {
	    newDim[i] = dimensions[i];
	}
	setDim(newDim);
	values = new float[vals.length];
	for (int i=0; i<vals.length; i++) {
	    values[i] = vals[i];
	}
    }

    /**
     * Constructor for an array of float values set to zero.
     *
     * @param dimensions a list of the number of elements in each dimension.
     */
    public MdFltArray(int[] dimensions) {
	this(dimensions, 0.0F);
    }

    /**
     * Constructor for an array of float values with all elements set to an initial value.
     *
     * @param dimensions a list of the number of elements in each dimension.
     * @param initialVal the initial array value.
     */
    public MdFltArray(int[] dimensions, float initialVal) {
	int[] newDim = new int[dimensions.length];
	for (int i=0; i<dimensions.length; i++) {
	    newDim[i] = dimensions[i];
	}
	setDim(newDim);
	int numElements = 0;
	if (getDim() != null && getNumDim() > 0) {
	    numElements = getDim(0);
	    for (int i=1; i<getNumDim(); i++) {
		numElements *= getDim(i);
	    }
	}
	values = new float[numElements];
	for (int i=0; i<numElements; i++) {
	    values[i] = initialVal;
	}
    }

    public String toString() {
	return "float" + getDimString();
    }

    /**
     * Read the multi-dimensional array from a file.
     *
     * @param rafile file to read from.
     * @exception Exception thrown if an error occurs when reading.
     */
    public void read(RandomAccessFile rafile) throws Exception {
	try {
	    int num = rafile.readInt();
	    if (num < 0 || (long)num * 4 > rafile.length() - rafile.getFilePointer()) {
		throw new Exception("MdFltArray.read: bad dimension count " + num);
	    }
	    int[] dimArr = new int[num];
	    long numVal = 1;
	    for (int i=0; i<num; i++) {
		dimArr[i] = rafile.readInt();
		if (dimArr[i] < 0) {
		    throw new Exception("MdFltArray.read: bad dimension " + dimArr[i]);
		}
		numVal *= dimArr[i];
		if (numVal > Integer.MAX_VALUE) {
		    throw new Exception("MdFltArray.read: array too large");
		}
	    }
	    setDim(dimArr);
	    num = rafile.readInt();
	    if (num != numVal) {
		throw new Exception("MdFltArray.read: error reading array->> " + num + "!=" + numVal);
	    }
	    if ((long)num * 4 > rafile.length() - rafile.getFilePointer()) {
		throw new Exception("MdFltArray.read: array larger than file");
	    }
	    values = new float[num];
	    for (int i=0; i<num; i++) {
		values[i] = rafile.readFloat();
	    }
	} catch (Exception e) {
	    throw new Exception("MdFltArray.read: " + e);
	}
    }

    /**
     * Write the multi-dimensional array to a file.
     *
     * @param rafile file to write to.
     * @exception Exception thrown if an error occurs when writing.
     */
    public void write(RandomAccessFile rafile) throws Exception {
	try {
	    int num = getNumDim();
	    rafile.writeInt(num);
	    for (int i=0; i<num; i++) {
		rafile.writeInt(getDim(i));
	    }
	    num = values.length;
	    rafile.writeInt(num);
	    for (int i=0; i<num; i++) {
		rafile.writeFloat(values[i]);
	    }
	} catch (Exception e) {
	    throw new Exception("MdFltArray.write: " + e);
	}
    }

    /**
     * Read the multi-dimensional array from an input stream.
     *
     * @param in the data stream to read the multi-dimensional array from.
     * @exception Exception thrown if an error occurs when reading.
     */
    public void read(DataInputStream in) throws Exception {
	try {
	    int num = in.readInt();
	    if (num < 0) {
		throw new Exception("MdFltArray.read: bad dimension count " + num);
	    }
	    int[] dimArr = new int[num];
	    long numVal = 1;
	    for (int i=0; i<num; i++) {
		dimArr[i] = in.readInt();
		if (dimArr[i] < 0) {
		    throw new Exception("MdFltArray.read: bad dimension " + dimArr[i]);
		}
		numVal *= dimArr[i];
		if (numVal > Integer.MAX_VALUE) {
		    throw new Exception("MdFltArray.read: array too large");
		}
	    }
	    setDim(dimArr);
	    num = in.readInt();
	    if (num != numVal) {
		throw new Exception("MdFltArray.read: error reading array->> " + num + "!=" + numVal);
	    }
	    values = new float[num];
	    for (int i=0; i<num; i++) {
		values[i] = in.readFloat();
	    }
	} catch (Exception e) {
	    throw new Exception("MdFltArray.read: " + e);
	}
    }

    /**
     * Write the multi-dimensional array to a data stream.
     *
     * @param s the destination data stream.
     * @exception Exception thrown if an error occurs when writing.
     */
    public void write(DataOutputStream s) throws Exception {
	try {
	    int num = getNumDim();
	    s.writeInt(num);
	    for (int i=0; i<num; i++) {
		s.writeInt(getDim(i));
	    }
	    num = values.length;
	    s.writeInt(num);
	    for (int i=0; i<num; i++) {
		s.writeFloat(values[i]);
	    }
	} catch (Exception e) {
	    throw new Exception("MdFltArray.write: " + e);
	}
    }

    /**
     * Get an array element in a two dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @return the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public float getElementAt(int i, int j) throws Exception {
	return getElementAt(i, j, -1, -1);
    }
    
    /**
     * Get an array element in a three dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @exception Exception if the array indexes are out of bounds.
     * @return the array element.
     */
    public float getElementAt(int i, int j, int k) throws Exception {
	return getElementAt(i, j, k, -1);
    }

    /**
     * Get an array element in a four dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @param l the index for the fourth dimension.
     * @return the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public float getElementAt(int i, int j, int k, int l) throws Exception {
	int pos = getLocation(i, j, k, l);
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("getElementAt(): Array indexes out of bounds.");
	}
	return values[pos];
    }

    /**
     * Get an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @return the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public float getElementAt(int[] location) throws Exception {
	int pos = getLocation(location);	// Convert multiple indexes to single.
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("getElementAt(): Array indexes out of bounds.");
	}
	return values[pos];
    }
    
    /**
     * Set an array element in a two dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param val the new value for the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public void setElementAt(int i, int j, float val) throws Exception {
	setElementAt(i, j, -1, -1, val);
    }
    
    /**
     * Set an array element in a three dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @param val the new value for the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public void setElementAt(int i, int j, int k, float val) throws Exception {
	setElementAt(i, j, k, -1, val);
    }
    
    /**
     * Set an array element in a four dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @param l the index for the fourth dimension.
     * @param val the new value for the array element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public void setElementAt(int i, int j, int k, int l, float val) throws Exception {
	int pos = getLocation(i, j, k, l);
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("setElementAt(): Array indexes out of bounds.");
	}
	values[pos] = val;
    }

    /**
     * Set an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @param val the new element value.
     * @exception Exception if the array indexes are out of bounds.
     */
    public void setElementAt(int[] location, float val) throws Exception {
	int pos = getLocation(location);	// Convert multiple indexes to single.
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("setElementAt(): Array indexes out of bounds.");
	}
	values[pos] = val;
    }

    /**
     * Get an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @return the array element held in an object.
     */
    public Object getElement(int[] location) {
	float val;
	try {
	    val = getElementAt(location);
	} catch (Exception e) {
	    return new Float(Float.NaN);
	}
	return new Float(val);
    }

    /**
     * Set an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @param val the new element value as an object.
     */
    public void setElement(int[] location, Object val) {
	try {
	    setElementAt(location, ((Float)val).floatValue());
	} catch (Exception e) {
	    System.err.println("MdFltArray.setElement: " + e);
	}
    }
    
    /**
     * Dump the values of this array to a file.
     *
     * @param dumpFile the file to write the dump to.
     */
    public void dumpArray(PrintWriter dumpFile, String varName) {
	try {
	    switch (getNumDim()) {
	      case 2:
		dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1) + "]=");
		for (int i=0; i<getDim(0); i++) {
		    for (int j=0; j<getDim(1); j++) {
			dumpFile.println("     " + varName + "[" + i + "," + j + "]=" + getElementAt(i, j));
		    }
		}
		break;
	      case 3:
		dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1) + "," + getDim(2) + "]=");
		for (int i=0; i<getDim(0); i++) {
		    for (int j=0; j<getDim(1); j++) {
			for (int k=0; k<getDim(2); k++) {
			    dumpFile.println("     " + varName + "[" + i + "," + j + "," + k + "]=" + getElementAt(i, j, k));
			}
		    }
		}
		break;
	      case 4:
		dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1) + "," + getDim(2) + "," + getDim(3) + "]=");
		for (int i=0; i<getDim(0); i++) {
		    for (int j=0; j<getDim(1); j++) {
			for (int k=0; k<getDim(2); k++) {
			    for (int l=0; l<getDim(3); l++) {
				dumpFile.println("     " + varName + "[" + i + "," + j + "," + k + "," + l + "]=" + getElementAt(i, j, k, l));
			    }
			}
		    }
		}
		break;
	      default:
		dumpFile.println("     Error: bad dimension array " + getNumDim());
		break;
	    }
	} catch (Exception e) {
	    dumpFile.println("   Exception:" + e);
	    e.printStackTrace(dumpFile);
	}
    }

    /**
     * Check to see if the element values in this float array are the
     * as those in the passed in array.
     *
     * @param compArr the multi-dimensional array to compare against.
     * @return true if the contents of the arrays are the same, false it not.
     */
    public boolean elementsEqual(MultiDimArray compArr) {
	if (compArr instanceof MdFltArray) {	// Make sure it is float array.
	    return Arrays.equals(values, ((MdFltArray)compArr).values);
	}
	return false;
    }

    /**
     * Compare the contents of this float array to the one passed as a parameter.
     *
     * @param pw PrintWriter to write differences to.
     * @param varName name of this variable.
     * @param compArr array to compare against.
     */
    public void compareElements(PrintWriter pw, String varName, MultiDimArray compArr) {
	boolean lab = false;
	if (compArr instanceof MdFltArray) {	// Make sure it is float array.
	    for (int i=0; i<values.length; i++) {
		if (values[i] != ((MdFltArray)compArr).values[i]) {
		    if (!lab) {
			pw.println("  MultiDimArray, " + varName + " values do not match.");
			lab = true;
		    }
		    pw.println("    < [" + i + "] " + values[i] + " > " + ((MdFltArray)compArr).values[i]);
		}
	    }
	}
    }
}
