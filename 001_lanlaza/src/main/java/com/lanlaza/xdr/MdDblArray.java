package com.lanlaza.xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A multi-dimensional array of 64-bit double-precision floating-point numbers.
 *
 */

public class MdDblArray extends MultiDimArray {
    protected double[] values;             // Storage for array data.

    /**
     * Constructor for a dbl array, reading it from a file.
     *
     * @param raFile the file to read it from.
     * @exception Exception if there's an error reading the file.
     */
    public MdDblArray(RandomAccessFile raFile) throws Exception {
	read(raFile);
    }

    /**
     * Constructor for a dbl array, reading it from a data stream.
     *
     * @param in the data stream to read it from.
     * @exception Exception if there's an error reading from the stream.
     */
    public MdDblArray(DataInputStream in) throws Exception {
	read(in);
    }

    /**
     * Constructor for a dbl array, set to initial values.
     *
     * @param dimensions a list of the number of elements in each dimension.
     * @param vals the beginning array values.
     */
    public MdDblArray(int[] dimensions, double[] vals) {
	int[] newDim = new int[dimensions.length];
	for (int i=0; i<dimensions.length; i++) {
	    newDim[i] = dimensions[i];
	}
	setDim(newDim);
	values = new double[vals.length];
	for (int i=0; i<vals.length; i++) {
	    values[i] = vals[i];
	}
    }

    /**
     * Constructor for an array a double values, set to zero.
     *
     * @param dimensions a list of the number of elements in each dimension.
     */
    public MdDblArray(int[] dimensions) {
	this(dimensions, 0.0);
    }

    /**
     * Constructor for an array a double values, set to an initial value.
     *
     * @param dimensions a list of the number of elements in each dimension.
     * @param initialVal value for elements in the array.
     */
    public MdDblArray(int[] dimensions, double initialVal) {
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
	values = new double[numElements];
	for (int i=0; i<numElements; i++) {
	    values[i] = initialVal;
	}
    }

    public String toString() {
	return "double" + getDimString();
    }

    /**
     * Read the array from a file.
     *
     * @param rafile the file to read.
     * @exception Exception thrown if an error occurs when reading the file.
     */
    public void read(RandomAccessFile rafile) throws Exception {
	try {
	    int num = rafile.readInt();
	    if (num < 0 || (long)num * 4 > rafile.length() - rafile.getFilePointer()) {
		throw new Exception("MdDblArray.read: bad dimension count " + num);
	    }
	    int[] dimArr = new int[num];
	    long numVal = 1;
	    for (int i=0; i<num; i++) {
		dimArr[i] = rafile.readInt();
		if (dimArr[i] < 0) {
		    throw new Exception("MdDblArray.read: bad dimension " + dimArr[i]);
		}
		numVal *= dimArr[i];
		if (numVal > Integer.MAX_VALUE) {
		    throw new Exception("MdDblArray.read: array too large");
		}
	    }
	    setDim(dimArr);
	    num = rafile.readInt();
	    if (num != numVal) {
		throw new Exception("MdDblArray.read: error reading array->> " + num + "!=" + numVal);
	    }
	    if ((long)num * 8 > rafile.length() - rafile.getFilePointer()) {
		throw new Exception("MdDblArray.read: array larger than file");
	    }
	    values = new double[num];
	    for (int i=0; i<num; i++) {
		values[i] = rafile.readDouble();
	    }
	} catch (Exception e) {
	    throw new Exception("MdDblArray.read: " + e);
	}
    }

    /**
     * Write the array to a file.
     *
     * @param rafile the file to write.
     * @exception Exception thrown if an error occurs when writing the file.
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
		rafile.writeDouble(values[i]);
	    }
	} catch (Exception e) {
	    throw new Exception("MdDblArray.write: " + e);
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
		throw new Exception("MdDblArray.read: bad dimension count " + num);
	    }
	    int[] dimArr = new int[num];
	    long numVal = 1;
	    for (int i=0; i<num; i++) {
		dimArr[i] = in.readInt();
		if (dimArr[i] < 0) {
		    throw new Exception("MdDblArray.read: bad dimension " + dimArr[i]);
		}
		numVal *= dimArr[i];
		if (numVal > Integer.MAX_VALUE) {
		    throw new Exception("MdDblArray.read: array too large");
		}
	    }
	    setDim(dimArr);
	    num = in.readInt();
	    if (num != numVal) {
		throw new Exception("MdDblArray.read: error reading array->> " + num + "!=" + numVal);
	    }
	    values = new double[num];
	    for (int i=0; i<num; i++) {
		values[i] = in.readDouble();
	    }
	} catch (Exception e) {
	    throw new Exception("MdDblArray.read: " + e);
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
		s.writeDouble(values[i]);
	    }
	} catch (Exception e) {
	    throw new Exception("MdDblArray.write: " + e);
	}
    }

    /**
     * Get the element from a two dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @return the element.
     * @exception Exception thrown if an error occurs.
     */
    public double getElementAt(int i, int j) throws Exception {
	return getElementAt(i, j, -1, -1);
    }

    /**
     * Get the element from a three dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @return the element.
     * @exception Exception thrown if an error occurs.
     */
    public double getElementAt(int i, int j, int k) throws Exception {
	return getElementAt(i, j, k, -1);
    }

    /**
     * Get the element from a four dimensional array.
     *
     * @param i the index for the first dimension.
     * @param j the index for the second dimension.
     * @param k the index for the third dimension.
     * @param l the index for the fourth dimension.
     * @return the element.
     * @exception Exception thrown if an error occurs.
     */
    public double getElementAt(int i, int j, int k, int l) throws Exception {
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
     * @return the element.
     * @exception Exception if the array indexes are out of bounds.
     */
    public double getElementAt(int[] location) throws Exception {
	int pos = getLocation(location);	// Convert multiple indexes to single.
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("getElementAt(): Array indexes out of bounds.");
	}
	return values[pos];
    }

    /**
     * Set the array element in a two dimensional array.
     *
     * @param i index for the first dimension.
     * @param j index for the second dimension.
     * @param val the new element value.
     * @exception Exception thrown if an error occurs.
     */
    public void setElementAt(int i, int j, double val) throws Exception {
	setElementAt(i, j, -1, -1, val);
    }

    /**
     * Set the array element in a three dimensional array.
     *
     * @param i index for the first dimension.
     * @param j index for the second dimension.
     * @param k index for the third dimension.
     * @param val the new element value.
     * @exception Exception thrown if an error occurs.
     */
    public void setElementAt(int i, int j, int k, double val) throws Exception {
	setElementAt(i, j, k, -1, val);
    }

    /**
     * Set the array element in a four dimensional array.
     *
     * @param i index for the first dimension.
     * @param j index for the second dimension.
     * @param k index for the third dimension.
     * @param l index for the fourth dimension.
     * @param val the new element value.
     * @exception Exception thrown if an error occurs.
     */
    public void setElementAt(int i, int j, int k, int l, double val) throws Exception {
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
    public void setElementAt(int [] location, double val) throws Exception {
	int pos = getLocation(location);	// Convert multiple indexes to single.
	if (pos < 0 || pos >= values.length) {
	    throw new Exception("setElementAt(): Array indexes out of bounds.");
	}
	values[pos] = val;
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
     * Get an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @return the element value as an object.
     */
    public Object getElement(int[] location) {
	double val;
	try {
	    val = getElementAt(location);
	} catch (Exception e) {
	    return new Double(Double.NaN);
	}
	return new Double(val);
    }

    /**
     * Set an array element at a specified location.
     *
     * @param location the index for each dimension.
     * @param val the new element value as an object.
     */
    public void setElement(int[] location, Object val) {
	try {
	    setElementAt(location, ((Double)val).doubleValue());
	} catch (Exception e) {
	    System.err.println("MdDblArray.setElement: " + e);
	}
    }

    /**
     * Check to see if the element values in this double array are the
     * as those in the passed in array.
     *
     * @param compArr the multi-dimensional array to compare against.
     * @return true if the contents of the arrays are the same, false it not.
     */
    public boolean elementsEqual(MultiDimArray compArr) {
	if (compArr instanceof MdDblArray) {	// Make sure it is double array.
	    return Arrays.equals(values, ((MdDblArray)compArr).values);
	}
	return false;
    }

    /**
     * Compare the contents of this double array to the one passed as a parameter.
     *
     * @param pw PrintWriter to write differences to.
     * @param varName name of this variable.
     * @param compArr array to compare against.
     */
    public void compareElements(PrintWriter pw, String varName, MultiDimArray compArr) {
	boolean lab = false;
	if (compArr instanceof MdDblArray) {	// Make sure it is double array.
	    for (int i=0; i<values.length; i++) {
		if (values[i] 
		    != ((MdDblArray)compArr).values[i]) {
		    if (!lab) {
			pw.println("  MultiDimArray, " + varName + " values do not match.");
			lab = true;
		    }
		    pw.println("    < [" + i + "] " + values[i] + " > " + ((MdDblArray)compArr).values[i]);
		}
	    }
	}
    }
}
