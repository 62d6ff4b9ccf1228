/*
 * Holds a grid of ints in one flat row-major array and moves it to and from binary form.
 * MultiDimArray keeps the dimensions and turns index tuples into positions; element access through
 * it works for two to four dimensions. This subclass owns the values array, checks each computed
 * position against it, and adds int-typed getters, setters, reading, writing, text dump and
 * comparison. Reading and writing share one layout: dimension count, each dimension, element
 * count, then each element as a big-endian int.
 */
package com.lanlaza.xdr;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MdIntArray extends MultiDimArray {
	/**
	 * Flat storage in row-major order; the readers require its length to equal the product of the
	 * dimensions.
	 */
	int values[];

	public MdIntArray(RandomAccessFile raFile) throws Exception {
		read(raFile);
	}

	public MdIntArray(DataInputStream in) throws Exception {
		read(in);
	}

	/**
	 * Copies both arrays so later changes by the caller do not reach this object; vals is taken as
	 * is, with no check against the dimension product.
	 */
	public MdIntArray(int dimensions[], int vals[]) {
		int newDim[] = new int[dimensions.length];
		for (int i = 0; i < dimensions.length; i++) {
			newDim[i] = dimensions[i];
		}
		setDim(newDim);

		values = new int[vals.length];
		for (int i = 0; i < vals.length; i++) {
			values[i] = vals[i];
		}
	}

	public MdIntArray(int dimensions[]) {
		this(dimensions, 0);
	}

	/**
	 * Allocates the product of all dimensions, e.g. [2,3,4] gives 24 slots, each set to
	 * initialVal.
	 */
	public MdIntArray(int dimensions[], int initialVal) {
		int newDim[] = new int[dimensions.length];
		for (int i = 0; i < dimensions.length; i++) {
			newDim[i] = dimensions[i];
		}
		setDim(newDim);

		int numElements = 0;
		// An empty dimension list gives zero elements.
		if (getDim()!=null&&getNumDim()>0){
		   numElements = getDim(0);
		   for (int i = 1; i < newDim.length; i++) {
			numElements *= getDim(i);
		   }
		}

		values = new int[numElements];
		for (int i = 0; i < numElements; i++) {
			values[i] = initialVal;
		}
	}

	public String toString() {
		return "int" + getDimString();
	}

	/**
	 * Starts with at most 8192 slots and grows as ints actually arrive, so a huge count from
	 * corrupt input fails at end of input before it is all allocated; e.g. num 20000 grows 8192,
	 * 16384, 20000.
	 */
	private static int[] readInts(DataInput in, int num) throws IOException {
		if (num < 0)
			throw new IOException("negative array size " + num);
		int arr[] = new int[Math.min(num, 8192)];
		for (int i = 0; i < num; i++) {
			if (i == arr.length)
				arr = Arrays.copyOf(arr, (int) Math.min((long) num, arr.length * 2L));
			arr[i] = in.readInt();
		}
		return arr;
	}

	/**
	 * Multiplies in long and stops once the product passes Integer.MAX_VALUE, so the final cast is
	 * exact; a zero dimension gives 0 and an empty list gives 1.
	 */
	private static int countElements(int dim[]) throws IOException {
		long numVal = 1;
		for (int i = 0; i < dim.length; i++) {
			if (dim[i] < 0)
				throw new IOException("negative dimension " + dim[i]);
			numVal *= dim[i];
			if (numVal > Integer.MAX_VALUE)
				throw new IOException("array too large");
		}
		return (int) numVal;
	}

	public void read(RandomAccessFile raFile) throws Exception {
		try {
			int num = raFile.readInt();
			int dim[] = readInts(raFile, num);
			int numVal = countElements(dim);
			// setDim runs here so the cached strides match the new dimensions before values is
			// replaced.
			setDim(dim);

			num = raFile.readInt();
			// The stored element count must equal the dimension product, e.g. dimensions [2,3]
			// require exactly 6 values.
			if (num != numVal)
				throw new Exception(
						"MdIntArray.read: error reading array->> " + num
								+ "!=" + numVal);
			values = readInts(raFile, num);

		} catch (Exception e) {
			// Any failure, end of input included, is rethrown with this prefix; the original
			// exception survives only as text.
			throw new Exception("MdIntArray.read: " + e);
		}
	}

	public void write(RandomAccessFile raFile) throws Exception {
		try {
			int num = getNumDim();
			raFile.writeInt(num);
			for (int i = 0; i < num; i++) {
				raFile.writeInt(getDim(i));
			}
			// Writes the length of values as the element count, so read rejects the data if it
			// differs from the dimension product.
			num = values.length;
			raFile.writeInt(num);
			for (int i = 0; i < num; i++) {
				raFile.writeInt(values[i]);
			}
		} catch (Exception e) {
			throw new Exception("MdIntArray.write: " + e);
		}
	}

	public void read(DataInputStream in) throws Exception {
		try {
			int num = in.readInt();
			int dim[] = readInts(in, num);
			int numVal = countElements(dim);
			setDim(dim);

			num = in.readInt();
			if (num != numVal)
				throw new Exception(
						"MdIntArray.read: error reading array->> " + num
								+ "!=" + numVal);
			values = readInts(in, num);

		} catch (Exception e) {
			throw new Exception("MdIntArray.read: " + e);
		}
	}

	public void write(DataOutputStream out) throws Exception {
		try {
			int num = getNumDim();
			out.writeInt(num);
			for (int i = 0; i < num; i++) {
				out.writeInt(getDim(i));
			}
			num = values.length;
			out.writeInt(num);
			for (int i = 0; i < num; i++) {
				out.writeInt(values[i]);
			}
		} catch (Exception e) {
			throw new Exception("MdIntArray.write: " + e);
		}
	}

	public int getElementAt(int[] location) throws Exception {
		int pos = getLocation(location);
		// Only the flattened position is range-checked here; per-index checks happen in
		// getLocation and only while checkBounds is set.
		if (pos < 0 || pos >= values.length) {
			throw new Exception(
					"getElementAt(): Array indexes out of bounds.");
		}
		return values[pos];
	}

	public int getElementAt(int i, int j) throws Exception {
		// The -1 arguments make getLocation treat the call as two-dimensional, so it throws unless
		// the array has exactly two dimensions.
		return getElementAt(i, j, -1, -1);
	}

	public int getElementAt(int i, int j, int k) throws Exception {
		return getElementAt(i, j, k, -1);
	}

	public int getElementAt(int i, int j, int k, int l) throws Exception {
		int pos = getLocation(i, j, k, l);
		if (pos < 0 || pos >= values.length) {
			throw new Exception(
					"getElementAt(): Array indexes out of bounds.");
		}
		return values[pos];
	}

	public void setElementAt(int i, int j, int val) throws Exception {
		setElementAt(i, j, -1, -1, val);
	}

	public void setElementAt(int i, int j, int k, int val) throws Exception {
		setElementAt(i, j, k, -1, val);
	}

	public void setElementAt(int i, int j, int k, int l, int val)
			throws Exception {
		int pos = getLocation(i, j, k, l);
		if (pos < 0 || pos >= values.length) {
			throw new Exception(
					"setElementAt(): Array indexes out of bounds.");
		}
		values[pos] = val;
	}

	public void setElementAt(int[] location, int val) throws Exception {
		int pos = getLocation(location);

		if (pos < 0 || pos >= values.length) {
			throw new Exception(
					"setElementAt(): Array indexes out of bounds.");
		}
		values[pos] = val;
	}

	/**
	 * Any failure, such as a wrong number of indexes, yields Integer.MIN_VALUE instead of an
	 * exception, so that result cannot be told apart from a stored value.
	 */
	public Object getElement(int[] location) {
		int val;
		try {
			val = getElementAt(location);
		} catch (Exception e) {
			return new Integer(Integer.MIN_VALUE);
		}
		return new Integer(val);
	}

	/**
	 * A null or non-Integer val and any index error are caught and only printed to standard error,
	 * leaving the array unchanged.
	 */
	public void setElement(int[] location, Object val) {
		try {
			setElementAt(location, ((Integer) val).intValue());
		} catch (Exception e) {
			System.err.println("MdIntArray.setElement: " + e);
		}
	}

	/**
	 * Prints a header and then one line per element in row-major order; other ranks get a single
	 * error line, and an exception is written with its stack trace into the same writer.
	 */
	public void dumpArray(PrintWriter dumpFile, String varName) {
		try {
			switch (getNumDim()) {
			case 2:
				dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1)
						+ "]=");
				for (int i = 0; i < getDim(0); i++) {
					for (int j = 0; j < getDim(1); j++) {
						dumpFile
								.println("     " + varName + "[" + i + "," + j + "]="
										+ getElementAt(i, j));
					}
				}
				break;
			case 3:
				dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1)
						+ "," + getDim(2) + "]=");
				for (int i = 0; i < getDim(0); i++) {
					for (int j = 0; j < getDim(1); j++) {
						for (int k = 0; k < getDim(2); k++) {
							dumpFile.println("     " + varName + "[" + i + ","
									+ j + "," + k + "]="
									+ getElementAt(i, j, k));
						}
					}
				}
				break;
			case 4:
				dumpFile.println("   " + varName + "[" + getDim(0) + "," + getDim(1)
						+ "," + getDim(2) + "," + getDim(3) + "]=");
				for (int i = 0; i < getDim(0); i++) {
					for (int j = 0; j < getDim(1); j++) {
						for (int k = 0; k < getDim(2); k++) {
							for (int l = 0; l < getDim(3); l++) {
								dumpFile.println("     " + varName + "[" + i
										+ "," + j + "," + k + "," + l + "]="
										+ getElementAt(i, j, k, l));
							}
						}
					}
				}
				break;
			default:
				dumpFile.println("     Error: bad dimension array "
						+ getNumDim());
				break;
			}
		} catch (Exception e) {
			dumpFile.println("   Exception:" + e);
			e.printStackTrace(dumpFile);
		}
	}

	public boolean elementsEqual(MultiDimArray compArr) {
		if (compArr instanceof MdIntArray) {
			// Compares values only; isEqual in the base class checks dimensions first.
			return (Arrays.equals(values, ((MdIntArray) compArr).values));
		}
		return false;
	}

	public void compareElements(PrintWriter pw, String varName,
			MultiDimArray compArr) {
		// Set at the first mismatch so the header line prints once.
		boolean lab = false;
		if (compArr instanceof MdIntArray) {
			// Walks this array's length and indexes the other the same way, relying on compare
			// having matched the dimensions; each mismatch prints its flat index, this value after
			// < and the other after >.
			for (int i = 0; i < values.length; i++) {
				if (values[i] != ((MdIntArray) compArr).values[i]) {
                  if (!lab){
                      pw.println("  MultiDimArray, " + varName + " values do not match.");
                      lab=true;
                  }
              pw.println("    < [" +i+"] "+ values[i] + " > " + ((MdIntArray) compArr).values[i]);				}
			}
		}
	}

}
