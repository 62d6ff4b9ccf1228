/*
 * Base for typed multidimensional arrays stored flat in row-major order. It keeps the dimension
 * array plus stride products cached by setDim, maps index tuples of two to four entries to flat
 * positions and back, and can check each index against its dimension. Subclasses own the element
 * storage and supply typed access, binary reading and writing, dumping and element comparison.
 * isEqual and compare match dimensions here before handing off to the subclass.
 */
package com.lanlaza.xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

public abstract class MultiDimArray {
    /**
     * Null until setDim is called; every index routine depends on it.
     */
    private int dim[] = null;
    /**
     * Cached products set by setDim: dim21 is dim[2]*dim[1], dim32 is dim[3]*dim[2], dim321 is
     * dim[3]*dim[2]*dim[1]; those a given rank does not use are 0.
     */
    private int dim21 = -1;
    private int dim32 = -1;
    private int dim321 = -1;
    /**
     * Off by default, so getLocation checks only the rank, not each index.
     */
    private boolean checkBounds = false;

// ------------------------------------------------------------
// dimesion routines
// ------------------------------------------------------------
    public void setDim(int newDim[]){
        // Keeps the caller's array itself, not a copy; for lengths other than two to four the
        // cached products keep their previous values.
        dim = newDim;
        if (dim!=null){
          switch (dim.length){
            case 2:
               dim21 = 0;
               dim32 = 0;
               dim321 = 0;
            break;
            case 3:
               // Stride of the first index in three dimensions, e.g. [2,3,4] gives 12.
               dim21 = dim[2]*dim[1];
               dim32 = 0;
               dim321 = 0;
            break;
            case 4:
               dim21 = dim[2]*dim[1];
               dim32 = dim[3]*dim[2];
               dim321 = dim[3]*dim[2]*dim[1];
            break;
            default:break;
          }
        }
    }

    /**
     * Returns the stored array, so changes made through it bypass the products cached by setDim.
     */
    public int [] getDim(){ return dim;}

    public int getNumDim(){
       if (dim!=null) return dim.length;
       else return 0;
    }

    public int getDim(int i){ return dim[i];}

    public String getDimString(){
      switch (dim.length){
      case 2: return "["+dim[0]+","+dim[1]+"]";
      case 3: return "["+dim[0]+","+dim[1]+","+dim[2]+"]";
      case 4: return "["+dim[0]+","+dim[1]+","+dim[2]+","+dim[3]+"]";
      default:return "[?]";
      }
    }

    public String toString(){return getDimString();}

// ------------------------------------------------------------
// access routines
// ------------------------------------------------------------
    int getLocation(int i, int j, int k, int l) throws Exception{
        // Rank comes from the trailing arguments: a negative k means two dimensions and a negative
        // l means three, so negative values there act as markers, not indexes.
        int numD = 4;
        if (k < 0)
            numD = 2;
        else {
            if (l < 0)
                numD = 3;
            else
                numD = 4;
        }
        // The inferred rank must equal the stored dimension count exactly.
        if (dim == null || dim.length < 1 || dim.length != numD){
            throw new Exception("MultiDimArray.getLocation(" + i + "," +
                           j + "," + k + "," + l + "): Invalid array indexes.");
        }

        if (checkBounds){
          switch (numD){
          case 2:
            if ((j < 0 || j >= dim[1]) ||
              (i < 0 || i >= dim[0]))
              throw new Exception("MultiDimArray.getLocation(" + i + "," +
                          j + "): Out of bounds ["+dim[0]+","+dim[1]+"].");
            break;
          case 3:
            if ((k < 0 || k >= dim[2]) ||
              (j < 0 || j >= dim[1]) ||
              (i < 0 || i >= dim[0]))
              throw new Exception("MultiDimArray.getLocation(" + i + "," +
                          j + "," + k + "): Out of bounds ["+
                          dim[0]+","+dim[1]+","+dim[2]+"].");
            break;
          case 4:
            if ((l < 0 || l >= dim[3]) ||
                (k < 0 || k >= dim[2]) ||
                (j < 0 || j >= dim[1]) ||
                (i < 0 || i >= dim[0]))
                throw new Exception("MultiDimArray.getLocation(" + i + "," +
                            j + "," + k + "," + l + "): Out of bounds ["+
                            dim[0]+","+dim[1]+","+dim[2]+","+dim[3]+"].");
            break;
          }
        }
        // Row-major flattening, e.g. for [2,3,4] the index (1,2,3) gives 3 + 2*4 + 1*12 = 23, the
        // last of 24 slots.
        int pos = 0;
        switch (numD){
          case 2:
            pos = j + i * dim[1];
          break;
          case 3:
            pos = k + j * dim[2] + i * dim21;
          break;
          case 4:
            pos = l+ k*dim[3]+j*dim32+i*dim321;
          break;
        }
        return pos;
    }

    int getLocation(int [] location) throws Exception{
      // Fewer than two entries fail with an array index exception; entries after the fourth are
      // ignored.
      if (dim==null||location==null||dim.length < 1)
        throw new Exception("getLocation(): Invalid array indexes.");
      int k=-1;
      int l=-1;
      if (location.length>2) k=location[2];
      if (location.length>3) l=location[3];
      return getLocation(location[0],location[1],k,l);
    }

    /**
     * Relies on the cached products, so it returns 0 for ranks other than two to four.
     */
    public int getNumElements(){
      if (dim==null||dim.length<1) return 0;
      switch (dim.length){
      case 2:return dim[1]*dim[0];
      case 3:return dim21*dim[0];
      case 4:return dim321*dim[0];
      default: return 0;
      }
    }

    /**
     * Inverse of getLocation, with unused slots left at -1; e.g. for [2,3,4], pos 23 gives
     * i=23/12=1, j=(23-12)/4=2, k=23-12-8=3.
     */
    int [] getLocationArray(int pos){
      int i=-1;
      int j=-1;
      int k=-1;
      int l=-1;
      if (dim!=null)
        switch (dim.length){
        case 2:
          i = pos/dim[1];
          j = pos-i*dim[1];
          break;
        case 3:
          i = pos/dim21;
          j = (pos-i*dim21)/dim[2];
          k = pos-i*dim21-j*dim[2];
          break;
        case 4:
          i = pos/dim321;
          j = (pos-i*dim321)/dim32;
          k = (pos-i*dim321-j*dim32)/dim[3];
          l = pos-i*dim321-j*dim32-k*dim[3];
          break;
        default:
          break;
        }
      int [] arr = {i,j,k,l};
      return arr;
    }

    /**
    * Description: Test for equality of MultiDimArray objects.
    * @param compArr MultiDimArray
    * @return boolean
    **/
    public boolean isEqual(MultiDimArray compArr){
      if (compArr==null) return false;
      // Arrays.equals counts two null dimension arrays as equal.
      if (!Arrays.equals(dim, compArr.getDim())) return false;
      if (!elementsEqual(compArr)) return false;
      return true;
    }

    /**
     * Prints a line and stops at a null array or differing dimensions; only when dimensions match
     * are elements handed to compareElements.
     */
    public void compare(PrintWriter pw,String varName,MultiDimArray compArr){
      if (compArr==null) {
        pw.println("  MultiDimArray, "+varName+" comparing to null array.");
        return;
      }
      if (!Arrays.equals(dim, compArr.getDim())) {
        pw.println("  MultiDimArray, "+varName+" dimensions do not match.");
        pw.println("   <"+Arrays.toString(dim));
        pw.println("   >"+Arrays.toString(compArr.getDim()));
        return;
      }
      compareElements(pw, varName, compArr);
      return;
    }

    public void setCheckBounds(boolean b){checkBounds=b;}
    public boolean isCheckBounds(){return checkBounds;}

// ------------------------------------------------------------
// abstract routines
// ------------------------------------------------------------
    public abstract Object getElement(int[] location);

    public abstract void setElement(int[] location, Object val);

    public abstract boolean elementsEqual(MultiDimArray compArr);

    public abstract void compareElements(PrintWriter pw,String varName,MultiDimArray compArr);

    public abstract void read(RandomAccessFile raFile) throws Exception;

    public abstract void write(RandomAccessFile raFile) throws Exception;

    public abstract void read(DataInputStream in) throws Exception;

    public abstract void write(DataOutputStream out) throws Exception;

    public abstract void dumpArray(PrintWriter dumpFile,String varName);

}
