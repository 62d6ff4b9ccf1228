/*
 * Reports whether a Java VM uses 64-bit addressing. With no arguments, main prints "64" or "32"
 * for the VM it is running in. is64BitVM starts this same class as a child process under another
 * VM executable and reads that first printed line, so the two parts rely on that exact output
 * format. Any failure while launching or reading counts as not 64-bit.
 */
package com.lanlaza.util;

import com.lanlaza.install.client.Updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class Is64BitCheck {

    public static void main(String[] args){
        //test command line args
        if( args.length > 0 ){
            // The first argument is taken as a path to a java executable, so the class can be run
            // by hand to test another VM.
            File testVM = new File(args[0]);
            System.err.println("Testing VM: "+testVM);
            System.err.println("64 bit = "+is64BitVM(testVM));
            System.exit(0);
        }
        if( is64() ){
            System.out.println("64");
        }else{
            System.out.println("32");
        }
        // The line must reach the parent process, which reads only the first line of this output.
        System.out.flush();
    }

    public static boolean is64BitVM(File jvmExec){
        try{
            //runs this class in the given VM and reads the word size it prints
            File loc = new File( Is64BitCheck.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
            // The classpath is the directory or jar this class was loaded from, so the child can
            // find the same class.
            String[] command = { jvmExec.getAbsolutePath(), "-cp", loc.getAbsolutePath(), "com.lanlaza.util.Is64BitCheck" };
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(command);
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                try{
                    String line = reader.readLine();
                    // If the child prints nothing, readLine returns null and the exception from
                    // equals is caught below, giving false.
                    return line.equals("64");
                }finally{
                    reader.close();
                }
            }finally{
                // These streams are closed and the process destroyed and awaited on every path, so
                // no child is left running.
                proc.getOutputStream().close();
                proc.getErrorStream().close();
                proc.destroy();
                proc.waitFor();
            }
        }catch( Exception e ){
            if( Updater.isTrace() ){
                System.err.println("Error: (Is64BitCheck) Failed to determine VM word size: "+e);
                e.printStackTrace();
            }
            return false;
        }
    }

    private static boolean is64(){
        //uses sun non-standard system property.
        String bits = System.getProperty("sun.arch.data.model", "?");
        if( bits.equals("64") ){
            return true;
        }else if( bits.equals("?") ){
          //check java.vm.name as a last ditch
          return (System.getProperty("java.vm.name").toLowerCase().indexOf("64") >= 0 );
        }else{
            return false;
        }
    }
}
