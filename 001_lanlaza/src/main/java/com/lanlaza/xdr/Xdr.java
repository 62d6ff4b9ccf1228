package com.lanlaza.xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This class provides strictly typed exception-coded methods that handle
 * translation between XDR streams and java types.
 */
public class Xdr {

    /**
     * Upper bound on the first allocation for a length read from a stream; see initialCapacity.
     */
    private static final int INITIAL_CAPACITY = 1024;

    /**
     * Fails fast when a declared count of num elements, each at least elemSize bytes, would run
     * past the end of the file, so a corrupt count cannot force a huge allocation. A count of zero
     * or below passes; a negative count then fails at array creation.
     */
    private static void checkAvailable(RandomAccessFile rafile, int num, int elemSize)
            throws IOException {
        // The product is taken in long so a large count cannot overflow int and slip past the
        // check. For example, 1000 doubles need 8000 bytes left after the file pointer.
        if (num > 0 && (long) num * elemSize > rafile.length() - rafile.getFilePointer()) {
            throw new EOFException("length " + num + " exceeds remaining data");
        }
    }

    /**
     * Stream readers cannot know how much data is left, so they start with at most
     * INITIAL_CAPACITY slots and grow only as elements actually arrive. A negative count is
     * returned unchanged so the array allocation throws NegativeArraySizeException, which the
     * callers wrap.
     */
    private static int initialCapacity(int num) {
        return num < 0 ? num : Math.min(num, INITIAL_CAPACITY);
    }

    /**
     * Doubles the capacity but never past num, so the final array length equals num exactly. For
     * num 5000 the sizes go 1024, 2048, 4096, 5000. The long arithmetic keeps 2 * current from
     * overflowing.
     */
    private static int grownCapacity(int current, int num) {
        return (int) Math.min((long) num, 2L * current);
    }

    /**
     * This method reads a string whose length is given by the next integer in
     * the input stream (and which conforms to XDR padding requirements).
     *
     * @param rafile Input stream.
     * @return String obtained from input stream.
     * @throws Exception 
     */
    public static String readString(RandomAccessFile rafile)
            throws Exception {
        int inStrlen = -1;
        try {
            inStrlen = rafile.readInt();
            // Lengths above 100000 are rejected as corrupt before any allocation.
            if (inStrlen < 0 || inStrlen > 100000) {
                throw new Exception("Xdr.readString: invalid string length " + inStrlen);
            } else if (inStrlen == 0) {
                return "";
            }
            byte[] buffer = new byte[inStrlen];
            rafile.readFully(buffer, 0, inStrlen);
            // Skip padding (up to 3 bytes) if necessary
            if (inStrlen % 4 > 0) {
                byte[] dum = new byte[3];
                rafile.read(dum, 0, 4 - (inStrlen % 4));
            }
            String xdrstring = new String(buffer, 0, inStrlen, "us-ascii");
            // trim removes leading and trailing characters at or below space, including the zero
            // bytes that writeString adds when pad is set. Padded strings therefore read back at
            // their text length, but leading or trailing blanks in the text itself are lost too.
            return xdrstring.trim();
        } catch (Exception e) {
            // The original exception is kept only as text in the message, so its type and stack
            // trace do not reach callers.
            throw new Exception("Xdr.readString: " + e);
        }
    }

    /**
     * This method writes a string to the output stream.
     *
     * @param rafile Output stream.
     * @param outStr String to write to output stream.
     * @param maxlen Maximum number of bytes in String.
     * @param pad Whether to pad out the string out to maxlen.
     * @return true if successful, false otherwise.
     */
    public static boolean writeString(RandomAccessFile rafile, String outStr,
            int maxlen, boolean pad) {
        try {
            // null is written the same as an empty string.
            if (outStr == null) {
                outStr = "";
            }
            // Characters outside US-ASCII become '?', one byte per character, so the byte count
            // matches the character count.
            byte[] textBytes = outStr.getBytes("us-ascii");

            int numBytes = 0;
            int extraBytes = 0;

            // With pad set, the declared length is maxlen itself, whatever the text length. Text
            // shorter than maxlen is zero-filled and longer text is cut to maxlen. maxlen must be
            // a multiple of 4; otherwise nothing is written and false is returned.
            if (pad) {
                numBytes = maxlen;
                if (numBytes % 4 != 0) {
                    return (false);
                }
            } else {
                // Without pad, the text is cut to maxlen bytes and padded to the next multiple of
                // 4. For example, "hello" with maxlen 8 writes length 5, then 5 text bytes and 3
                // zeros. A negative maxlen fails the allocation below and returns false.
                numBytes = Math.min(maxlen, textBytes.length);
                if (numBytes == 0) {
                    extraBytes = 4;
                } else if (numBytes % 4 != 0) {
                    extraBytes = 4 - (numBytes % 4);
                }
            }
            byte[] strBytes = new byte[numBytes + extraBytes];

            for (int i = 0; i < numBytes + extraBytes; i++) {
                if (i < textBytes.length) {
                    strBytes[i] = textBytes[i];
                } else {
                    strBytes[i] = 0;
                }
            }

            // The length word carries numBytes, not the padded size; the reader recomputes the
            // padding from it.
            rafile.writeInt(numBytes);
            // An empty string is written as the length word 0 alone, which readString turns back
            // into "".
            if (numBytes > 0) {
                rafile.write(strBytes, 0, numBytes + extraBytes);
            }

            return true;
        } catch (Exception e) {
            // The failure is printed to standard error and reported only as false.
            System.err.println("writeString exception e:" + e);
            return false;
        }
    }

    /**
     * Invokes the more complete writeString() method, setting pad = false.
     *
     * @param rafile Output stream.
     * @param outStr String to write to output stream.
     * @param maxlen Maximum number of bytes in String.
     * @return true if successful, false otherwise.
     */
    public static boolean writeString(RandomAccessFile rafile, String outStr, int maxlen) {
        return writeString(rafile, outStr, maxlen, false);
    }

    /**
     * This method reads an array of bytes whose length is given by the next
     * integer in the input stream (and which conforms to XDR padding
     * requirements).
     *
     * @param rafile Input stream.
     * @return Array of bytes from input stream.
     * @throws Exception 
     */
    public static byte[] readBytes(RandomAccessFile rafile)
            throws Exception {
        int inStrlen = -1;
        try {
            inStrlen = rafile.readInt();
            if (inStrlen < 0) {
                throw new Exception("Xdr.readBytes: invalid array length " + inStrlen);
            } else if (inStrlen == 0) {
                // A zero length reads back as null, not an empty array. writeBytes writes both
                // null and an empty array as length 0.
                return null;
            }
            // Guards the allocation below against a length larger than the rest of the file.
            checkAvailable(rafile, inStrlen, 1);
            byte[] buffer = new byte[inStrlen];
            rafile.read(buffer, 0, inStrlen);
            // Skip padding if necessary
            if (inStrlen % 4 > 0) {
                byte[] dum = new byte[3];
                rafile.read(dum, 0, 4 - (inStrlen % 4));
            }
            return buffer;
        } catch (Exception e) {
            throw new Exception("Xdr.readBytes: " + e);
        }
    }

    /**
     * This method writes an array of bytes to the output stream.
     *
     * @param rafile Output stream.
     * @param outBytes Array of bytes to write to output stream.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBytes(RandomAccessFile rafile, byte[] outBytes) {
        try {
            // null is written as length 0, which readBytes returns as null.
            if (outBytes == null) {
                outBytes = new byte[0];
            }

            int numBytes = outBytes.length;
            int extraBytes = 0;
            if (numBytes == 0) {
                extraBytes = 4;
            } else if (numBytes % 4 != 0) {
                extraBytes = 4 - (numBytes % 4);
            }
            byte[] strBytes = new byte[numBytes + extraBytes];

            for (int i = 0; i < numBytes + extraBytes; i++) {
                if (i < outBytes.length) {
                    strBytes[i] = outBytes[i];
                } else {
                    strBytes[i] = 0;
                }
            }
            rafile.writeInt(numBytes);
            if (numBytes > 0) {
                rafile.write(strBytes, 0, numBytes + extraBytes);
            }
            return true;
        } catch (Exception e) {
            System.err.println("writeString exception e:" + e);
            return false;
        }
    }

    /**
     * Reads an integer from the input stream. If the integer is not zero, it is
     * taken as a boolean true value.
     *
     * @param rafile Input stream.
     * @return Whether the integer read is true or false.
     * @throws Exception
     */
    public static boolean readBool(RandomAccessFile rafile)
            throws Exception {
        try {
            // Any non-zero value is true; writeBool writes only 1 or 0.
            return (rafile.readInt() != 0);
        } catch (Exception e) {
            throw new Exception("Xdr.readBool: " + e);
        }
    }

    /**
     * Writes an integer to the output stream. If the boolean is true, the
     * integer has value 1. Otherwise it has value 0.
     *
     * @param rafile Output stream.
     * @param val Boolean value to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBool(RandomAccessFile rafile, boolean val) {
        try {
            if (val) {
                rafile.writeInt(1);
            } else {
                rafile.writeInt(0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an integer from an input stream.
     *
     * @param rafile Input stream.
     * @return Integer read from input stream.
     * @throws Exception
     */
    public static int readInt(RandomAccessFile rafile)
            throws Exception {
        try {
            return rafile.readInt();
        } catch (Exception e) {
            throw new Exception("Xdr.readInt: " + e);
        }
    }

    /**
     * Writes an integer to an output stream.
     *
     * @param rafile Output stream.
     * @param val Integer to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeInt(RandomAccessFile rafile, int val) {
        // Write failures are not thrown; the return value is the only sign of them.
        try {
            rafile.writeInt(val);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a float from an input stream.
     *
     * @param rafile Input stream.
     * @return float read from input stream.
     * @throws java.lang.Exception
     */
    public static float readFloat(RandomAccessFile rafile)
            throws Exception {
        try {
            return rafile.readFloat();
        } catch (Exception e) {
            throw new Exception("Xdr.readFloat: " + e);
        }
    }

    /**
     * Writes a float to an output stream.
     *
     * @param rafile Output stream.
     * @param val float to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeFloat(RandomAccessFile rafile, float val) {
        try {
            rafile.writeFloat(val);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a double from an input stream.
     *
     * @param rafile Input stream.
     * @return double read from input stream.
     * @throws Exception
     */
    public static double readDouble(RandomAccessFile rafile)
            throws Exception {
        try {
            return rafile.readDouble();
        } catch (Exception e) {
            throw new Exception("Xdr.readDouble: " + e);
        }
    }

    /**
     * Writes a double to an output stream.
     *
     * @param rafile Output stream.
     * @param val double to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeDouble(RandomAccessFile rafile, double val) {
        try {
            rafile.writeDouble(val);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an array of booleans from an input stream.
     *
     * @param rafile Input stream.
     * @return Array of booleans read from input stream.
     * @throws Exception
     */
    public static boolean[] readBoolArr(RandomAccessFile rafile)
            throws Exception {
        try {
            int num = rafile.readInt();
            // The count is checked against the bytes left in the file before the array is
            // allocated. A negative count throws at allocation and is wrapped below.
            checkAvailable(rafile, num, 4);
            boolean[] arr = new boolean[num];
            for (int i = 0; i < num; i++) {
                arr[i] = (rafile.readInt() != 0);
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readBoolArr: " + e);
        }
    }

    /**
     * Writes an array of booleans to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Array of booleans to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBoolArr(RandomAccessFile rafile, boolean[] arr) {
        try {
            int num = arr.length;
            // The count comes first, then one 4-byte word per element; readBoolArr reads the same
            // layout.
            rafile.writeInt(num);
            for (int i = 0; i < num; i++) {
                if (arr[i]) {
                    rafile.writeInt(1);
                } else {
                    rafile.writeInt(0);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an array of strings from an input stream.
     *
     * @param rafile Input stream.
     * @return Array of strings read from input stream.
     * @throws Exception
     */
    public static String[] readStringArr(RandomAccessFile rafile)
            throws Exception {
        try {
            int num = rafile.readInt();
            // Each string takes at least its 4-byte length word, so 4 is the smallest per-element
            // size the check can assume.
            checkAvailable(rafile, num, 4);
            String[] arr = new String[num];
            for (int i = 0; i < num; i++) {
                arr[i] = Xdr.readString(rafile);
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readStringArr: " + e);
        }
    }

    /**
     * Writes an array of strings to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Array of strings to write.
     * @param maxlen Maximum number of bytes per string.
     * @return true if successful, false otherwise.
     */
    public static boolean writeStringArr(RandomAccessFile rafile,
            String[] arr, int maxlen) {
        try {
            int num = arr.length;
            rafile.writeInt(num);
            for (int i = 0; i < num; i++) {
                if (!Xdr.writeString(rafile, arr[i], maxlen, false)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an array of integers from an input stream.
     *
     * @param rafile Input stream.
     * @return Array of integer read from input stream.
     * @throws Exception
     */
    public static int[] readIntArr(RandomAccessFile rafile)
            throws Exception {
        try {
            int num = rafile.readInt();
            checkAvailable(rafile, num, 4);
            int[] arr = new int[num];
            for (int i = 0; i < num; i++) {
                arr[i] = rafile.readInt();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readIntArr: " + e);
        }
    }

    /**
     * Writes an array of integers to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Array of integers to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeIntArr(RandomAccessFile rafile, int[] arr) {
        try {
            int num = arr.length;
            rafile.writeInt(num);
            for (int i = 0; i < num; i++) {
                rafile.writeInt(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an array of floats from an input stream.
     *
     * @param rafile Input stream.
     * @return Array of floats read from input stream.
     * @throws Exception
     */
    public static float[] readFltArr(RandomAccessFile rafile)
            throws Exception {
        try {
            int num = rafile.readInt();
            checkAvailable(rafile, num, 4);
            float[] arr = new float[num];
            for (int i = 0; i < num; i++) {
                arr[i] = rafile.readFloat();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readFltArr: " + e);
        }
    }

    /**
     * Writes an array of floats to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Array of floats to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeFltArr(RandomAccessFile rafile, float[] arr) {
        try {
            int num = arr.length;
            rafile.writeInt(num);
            for (int i = 0; i < num; i++) {
                rafile.writeFloat(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an array of doubles from an input stream.
     *
     * @param rafile Input stream.
     * @return Array of double read from input stream.
     * @throws Exception
     */
    public static double[] readDblArr(RandomAccessFile rafile)
            throws Exception {
        try {
            int num = rafile.readInt();
            checkAvailable(rafile, num, 8);
            double[] arr = new double[num];
            for (int i = 0; i < num; i++) {
                arr[i] = rafile.readDouble();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readDblArr: " + e);
        }
    }

    /**
     * Writes an array of doubles to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Array of doubles to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeDblArr(RandomAccessFile rafile, double[] arr) {
        try {
            int num = arr.length;
            rafile.writeInt(num);
            for (int i = 0; i < num; i++) {
                rafile.writeDouble(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a multi-dimensional array of integers from an input stream.
     *
     * @param rafile Input stream.
     * @return Multi-dimensional array of integers read from input stream.
     * @throws Exception
     */
    public static MdIntArray readMdIntArray(RandomAccessFile rafile)
            throws Exception {
        try {
            // Layout and validation are left to the MdIntArray constructor; any failure is
            // rethrown with a prefixed message.
            return new MdIntArray(rafile);
        } catch (Exception e) {
            throw new Exception("Xdr.readIntArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of integers to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Multi-dimensional array of integers to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdIntArray(RandomAccessFile rafile, MdIntArray arr) {
        try {
            // Any failure in arr.write, including a null arr, is reported as false rather than
            // thrown.
            arr.write(rafile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a multi-dimensional array of floats from an input stream.
     *
     * @param rafile Input stream.
     * @return Multi-dimensional array of floats read from input stream.
     * @throws Exception
     */
    public static MdFltArray readMdFltArray(RandomAccessFile rafile)
            throws Exception {
        try {
            return new MdFltArray(rafile);
        } catch (Exception e) {
            throw new Exception("Xdr.readMdFltArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of floats to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Multi-dimensional array of floats to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdFltArray(RandomAccessFile rafile, MdFltArray arr) {
        try {
            arr.write(rafile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a multi-dimensional array of doubles from an input stream.
     *
     * @param rafile Input stream.
     * @return Multi-dimensional array of doubles read from input stream.
     * @throws Exception
     */
    public static MdDblArray readMdDblArray(RandomAccessFile rafile)
            throws Exception {
        try {
            return new MdDblArray(rafile);
        } catch (Exception e) {
            throw new Exception("Xdr.readMdDblArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of doubles to an output stream.
     *
     * @param rafile Output stream.
     * @param arr Multi-dimensional array of doubles to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdDblArray(RandomAccessFile rafile, MdDblArray arr) {
        try {
            arr.write(rafile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This method reads a string whose length is given by the next integer in
     * the input stream (and which conforms to XDR padding requirements).
     *
     * @param in Input stream.
     * @return String obtained from input stream.
     * @throws Exception
     */
    public static String readString(DataInputStream in) throws Exception {
        int inStrlen = -1;
        try {
            inStrlen = in.readInt();
            if (inStrlen < 0 || inStrlen > 100000) {
                throw new Exception("Xdr.readString: invalid string length " + inStrlen);
            } else if (inStrlen == 0) {
                return "";
            } else if (inStrlen <= 0) {
                return "";
            }
            byte[] buffer = new byte[inStrlen];
            // readFully throws EOFException if the stream ends early, so a short string is never
            // returned.
            in.readFully(buffer, 0, inStrlen);
            // Skip padding if necessary
            if (inStrlen % 4 > 0) {
                byte[] dum = new byte[3];
                // Padding is read and dropped so the stream is left at the next 4-byte aligned
                // item.
                in.readFully(dum, 0, 4 - (inStrlen % 4));
            }
            String xdrstring = new String(buffer, 0, inStrlen, "us-ascii");
            return xdrstring.trim();
        } catch (Exception e) {
            throw new Exception("Xdr.readString: " + e);
        }
    }

    /**
     * This method writes a string to the output stream.
     *
     * @param out Output stream.
     * @param outStr String to write to output stream.
     * @param maxlen Maximum number of bytes in String.
     * @param pad Whether to pad out the string out to maxlen.
     * @return true if successful, false otherwise.
     */
    public static boolean writeString(DataOutputStream out, String outStr,
            int maxlen, boolean pad) {
        try {
            if (outStr == null) {
                outStr = "";
            }
            byte[] textBytes = outStr.getBytes("us-ascii");

            int numBytes = 0;
            int extraBytes = 0;

            if (pad) {
                numBytes = maxlen;
                if (numBytes % 4 != 0) {
                    return (false);
                }
            } else {
                numBytes = Math.min(maxlen, textBytes.length);
                if (numBytes == 0) {
                    extraBytes = 4;
                } else if (numBytes % 4 != 0) {
                    extraBytes = 4 - (numBytes % 4);
                }
            }
            byte[] strBytes = new byte[numBytes + extraBytes];

            for (int i = 0; i < numBytes + extraBytes; i++) {
                if (i < textBytes.length) {
                    strBytes[i] = textBytes[i];
                } else {
                    strBytes[i] = 0;
                }
            }
            out.writeInt(numBytes);
            if (numBytes > 0) {
                out.write(strBytes, 0, numBytes + extraBytes);
            }

            return true;
        } catch (Exception e) {
            // Failures here return false without printing anything.
            return false;
        }
    }

    /**
     * Invokes the more complete writeString() method, setting pad = false.
     *
     * @param out Output stream.
     * @param outStr String to write to output stream.
     * @param maxlen Maximum number of bytes in String.
     * @return true if successful, false otherwise.
     */
    public static boolean writeString(DataOutputStream out, String outStr, int maxlen) {
        return writeString(out, outStr, maxlen, false);
    }

    /**
     * This method reads an array of bytes whose length is given by the next
     * integer in the input stream (and which conforms to XDR padding
     * requirements).
     *
     * @param in Input stream.
     * @return Array of bytes from input stream.
     * @throws Exception
     */
    public static byte[] readBytes(DataInputStream in)
            throws Exception {

        int arrLen = -1;
        try {
            arrLen = in.readInt();
            // Both zero and negative lengths give null here, while the RandomAccessFile variant
            // throws on a negative length.
            if (arrLen <= 0) {
                return null;
            }
            // The length read from the stream is not trusted for a single allocation. The buffer
            // grows only as readFully succeeds, so a false length ends in EOFException after
            // allocating at most about twice the bytes actually present, or INITIAL_CAPACITY.
            byte[] buffer = new byte[initialCapacity(arrLen)];
            int filled = 0;
            while (filled < arrLen) {
                if (filled == buffer.length) {
                    buffer = Arrays.copyOf(buffer, grownCapacity(buffer.length, arrLen));
                }
                // Each pass fills the buffer to its current length. readFully throws EOFException
                // rather than returning short, so filled can jump straight to buffer.length.
                in.readFully(buffer, filled, buffer.length - filled);
                filled = buffer.length;
            }

            // Skip padding if necessary
            if (arrLen % 4 > 0) {
                byte[] dum = new byte[3];
                in.readFully(dum, 0, 4 - (arrLen % 4));
            }

            return buffer;
        } catch (Exception e) {
            throw new Exception("Xdr.readBytes: " + e);
        }
    }

    /**
     * This method writes an array of bytes to the output stream.
     *
     * @param out Output stream.
     * @param outBytes Array of bytes to write to output stream.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBytes(DataOutputStream out, byte[] outBytes) {
        try {

            int numBytes = 0;
            int extraBytes = 0;

            // A null array throws here and is reported as false; null is not treated as empty in
            // this variant.
            numBytes = outBytes.length;
            if (numBytes == 0) {
                extraBytes = 4;
            } else if (numBytes % 4 != 0) {
                extraBytes = 4 - (numBytes % 4);
            }

            byte[] strBytes = new byte[numBytes + extraBytes];

            for (int i = 0; i < numBytes + extraBytes; i++) {
                if (i < outBytes.length) {
                    strBytes[i] = outBytes[i];
                } else {
                    strBytes[i] = 0;
                }
            }
            // Zero length writes only the length word, matching the other writers.
            out.writeInt(outBytes.length);
            if (outBytes.length > 0) {
                out.write(strBytes, 0, numBytes + extraBytes);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an integer from the input stream. If the integer is not zero, it is
     * taken as a boolean true value.
     *
     * @param in Input stream.
     * @return Whether the integer read is true or false.
     * @throws Exception
     */
    public static boolean readBool(DataInputStream in)
            throws Exception {
        try {
            return (in.readInt() != 0);
        } catch (Exception e) {
            throw new Exception("Xdr.readBool: " + e);
        }
    }

    /**
     * Writes an integer to the output stream. If the boolean is true, the
     * integer has value 1. Otherwise it has value 0.
     *
     * @param out Output stream.
     * @param val Boolean value to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBool(DataOutputStream out, boolean val) {
        try {
            if (val) {
                out.writeInt(1);
            } else {
                out.writeInt(0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an integer from an input stream.
     *
     * @param in Input stream.
     * @return Integer read from input stream.
     * @throws Exception
     */
    public static int readInt(DataInputStream in)
            throws Exception {
        try {
            return in.readInt();
        } catch (Exception e) {
            throw new Exception("Xdr.readInt: " + e);
        }
    }

    /**
     * Writes an integer to an output stream.
     *
     * @param out Output stream.
     * @param val Integer to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeInt(DataOutputStream out, int val) {
        try {
            out.writeInt(val);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads a float from an input stream.
     *
     * @param in Input stream.
     * @return float read from input stream.
     * @throws Exception
     */
    public static float readFloat(DataInputStream in)
            throws Exception {
        try {
            return in.readFloat();
        } catch (Exception e) {
            throw new Exception("Xdr.readFloat: " + e);
        }
    }

    /**
     * Writes a float to an output stream.
     *
     * @param out Output stream.
     * @param val float to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeFloat(DataOutputStream out, float val) {
        try {
            out.writeFloat(val);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads a double from an input stream.
     *
     * @param in Input stream.
     * @return double read from input stream.
     * @throws Exception
     */
    public static double readDouble(DataInputStream in)
            throws Exception {
        try {
            return in.readDouble();
        } catch (Exception e) {
            throw new Exception("Xdr.readDouble: " + e);
        }
    }

    /**
     * Writes a double to an output stream.
     *
     * @param out Output stream.
     * @param val double to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeDouble(DataOutputStream out, double val) {
        try {
            out.writeDouble(val);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads an array of booleans from an input stream.
     *
     * @param in Input stream.
     * @return Array of booleans read from input stream.
     * @throws Exception
     */
    public static boolean[] readBoolArr(DataInputStream in)
            throws Exception {
        try {
            int num = in.readInt();
            // Grows as values arrive, as described at initialCapacity. The result length equals
            // num, and a count of zero gives an empty array.
            boolean[] arr = new boolean[initialCapacity(num)];
            for (int i = 0; i < num; i++) {
                if (i == arr.length) {
                    arr = Arrays.copyOf(arr, grownCapacity(arr.length, num));
                }
                arr[i] = (in.readInt() != 0);
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readBoolArr: " + e);
        }
    }

    /**
     * Writes an array of booleans to an output stream.
     *
     * @param out Output stream.
     * @param arr Array of booleans to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeBoolArr(DataOutputStream out, boolean[] arr) {
        try {
            int num = arr.length;
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                if (arr[i]) {
                    out.writeInt(1);
                } else {
                    out.writeInt(0);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads an array of strings from an input stream.
     *
     * @param in Input stream.
     * @return Array of strings read from input stream.
     * @throws Exception
     */
    public static String[] readStringArr(DataInputStream in)
            throws Exception {
        try {
            int num = in.readInt();
            // Same growth scheme as readBoolArr. Each element is a full readString, so a failure
            // partway through discards the strings already read.
            String[] arr = new String[initialCapacity(num)];
            for (int i = 0; i < num; i++) {
                if (i == arr.length) {
                    arr = Arrays.copyOf(arr, grownCapacity(arr.length, num));
                }
                arr[i] = Xdr.readString(in);
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readStringArr: " + e);
        }
    }

    /**
     * Writes an array of strings to an output stream.
     *
     * @param out Output stream.
     * @param arr Array of strings to write.
     * @param maxlen Maximum number of bytes per string.
     * @return true if successful, false otherwise.
     */
    public static boolean writeStringArr(DataOutputStream out, String[] arr,
            int maxlen) {
        try {
            int num = arr.length;
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                if (!Xdr.writeString(out, arr[i], maxlen, false)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads an array of integers from an input stream.
     *
     * @param in Input stream.
     * @return Array of integer read from input stream.
     * @throws Exception
     */
    public static int[] readIntArr(DataInputStream in)
            throws Exception {
        try {
            int num = in.readInt();
            // Same growth scheme as readBoolArr; the result length equals num.
            int[] arr = new int[initialCapacity(num)];
            for (int i = 0; i < num; i++) {
                if (i == arr.length) {
                    arr = Arrays.copyOf(arr, grownCapacity(arr.length, num));
                }
                arr[i] = in.readInt();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readIntArr: " + e);
        }
    }

    /**
     * Writes an array of integers to an output stream.
     *
     * @param out Output stream.
     * @param arr Array of integers to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeIntArr(DataOutputStream out, int[] arr) {
        try {
            int num = arr.length;
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                out.writeInt(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads an array of floats from an input stream.
     *
     * @param in Input stream.
     * @return Array of floats read from input stream.
     * @throws Exception
     */
    public static float[] readFltArr(DataInputStream in)
            throws Exception {
        try {
            int num = in.readInt();
            float[] arr = new float[initialCapacity(num)];
            for (int i = 0; i < num; i++) {
                if (i == arr.length) {
                    arr = Arrays.copyOf(arr, grownCapacity(arr.length, num));
                }
                arr[i] = in.readFloat();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readFltArr: " + e);
        }
    }

    /**
     * Writes an array of floats to an output stream.
     *
     * @param out Output stream.
     * @param arr Array of floats to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeFltArr(DataOutputStream out, float[] arr) {
        try {
            int num = arr.length;
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                out.writeFloat(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads an array of doubles from an input stream.
     *
     * @param in Input stream.
     * @return Array of double read from input stream.
     * @throws Exception
     */
    public static double[] readDblArr(DataInputStream in)
            throws Exception {
        try {
            int num = in.readInt();
            double[] arr = new double[initialCapacity(num)];
            for (int i = 0; i < num; i++) {
                if (i == arr.length) {
                    arr = Arrays.copyOf(arr, grownCapacity(arr.length, num));
                }
                arr[i] = in.readDouble();
            }
            return arr;
        } catch (Exception e) {
            throw new Exception("Xdr.readDblArr: " + e);
        }
    }

    /**
     * Writes an array of doubles to an output stream.
     *
     * @param out Output stream.
     * @param arr Array of doubles to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeDblArr(DataOutputStream out, double[] arr) {
        try {
            int num = arr.length;
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                out.writeDouble(arr[i]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads a multi-dimensional array of integers from an input stream.
     *
     * @param in Input stream.
     * @return Multi-dimensional array of integers read from input stream.
     * @throws Exception
     */
    public static MdIntArray readMdIntArray(DataInputStream in)
            throws Exception {
        try {
            return new MdIntArray(in);
        } catch (Exception e) {
            throw new Exception("Xdr.readIntArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of integers to an output stream.
     *
     * @param out Output stream.
     * @param arr Multi-dimensional array of integers to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdIntArray(DataOutputStream out, MdIntArray arr) {
        try {
            arr.write(out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a multi-dimensional array of floats from an input stream.
     *
     * @param in Input stream.
     * @return Multi-dimensional array of floats read from input stream.
     * @throws Exception
     */
    public static MdFltArray readMdFltArray(DataInputStream in)
            throws Exception {
        try {
            return new MdFltArray(in);
        } catch (Exception e) {
            throw new Exception("Xdr.readMdFltArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of floats to an output stream.
     *
     * @param out Output stream.
     * @param arr Multi-dimensional array of floats to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdFltArray(DataOutputStream out, MdFltArray arr) {
        try {
            arr.write(out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a multi-dimensional array of doubles from an input stream.
     *
     * @param in Input stream.
     * @return Multi-dimensional array of doubles read from input stream.
     * @throws Exception
     */
    public static MdDblArray readMdDblArray(DataInputStream in)
            throws Exception {
        try {
            return new MdDblArray(in);
        } catch (Exception e) {
            throw new Exception("Xdr.readMdDblArr: " + e);
        }
    }

    /**
     * Writes a multi-dimensional array of doubles to an output stream.
     *
     * @param out Output stream.
     * @param arr Multi-dimensional array of doubles to write.
     * @return true if successful, false otherwise.
     */
    public static boolean writeMdDblArray(DataOutputStream out, MdDblArray arr) {
        try {
            arr.write(out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compress byte array using java.util.Deflater
     *
     * @param rawArray Byte array to compress.
     * @return Compressed byte array.
     */
    public static byte[] compress(byte[] rawArray) {
        // creates a new deflater
        Deflater deflater = new Deflater();
        // The output buffer is the input length plus 8000 bytes, so data that does not shrink
        // still has room in the single deflate call below.
        byte[] cmpArr = new byte[rawArray.length + 8000];

        deflater.setInput(rawArray);
        deflater.finish();

        // compress the byte array
        int len = deflater.deflate(cmpArr);
        deflater.end();
        // Only the len bytes produced are returned, so the result length is the compressed size.
        byte[] result = new byte[len];
        System.arraycopy(cmpArr, 0, result, 0, len);
        cmpArr = null;
        return result;
    }

    /**
     * Expand compressed byte array using java.util.Inflater
     *
     * @param cmpArr Byte array to expand.
     * @param rawLen Length of expanded byte array.
     * @return Expanded byte array.
     */
    public static byte[] expand(byte[] cmpArr, int rawLen) {

        // create a new inflater
        Inflater inflater = new Inflater();

        // create the output byte array
        byte[] rawArray = new byte[rawLen];

        // set the inflater to inflate the compressed array
        try {
            // The caller must supply the uncompressed size. The output array is allocated at
            // rawLen before this try, so a negative rawLen throws instead of returning null.
            inflater.setInput(cmpArr);

            // inflate into the output byte array
            int len = inflater.inflate(rawArray);
            // A short result is logged and gives null, like malformed data. Input that would
            // expand past rawLen is cut at rawLen.
            if (len != rawLen) {
                System.err.println("Xdr.expand error. " + len + "!=" + rawLen);
                return null;
            }

            return rawArray;
        } catch (Exception e) {
            System.err.println("Xdr.expand exception. " + e);
            // Malformed compressed data or a null input gives null instead of an exception.
            return null;
        } finally {
            inflater.end();
        }

    }
}
