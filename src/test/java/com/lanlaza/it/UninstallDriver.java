package com.lanlaza.it;

/** Runs the written uninstaller's main (class path: Uninstall_<APP>.jar) and answers it. */
public class UninstallDriver {
    public static void main(String[] args) throws Exception {
        Gui.on("Uninstall", w -> Gui.click(w, "OK"));
        Gui.on("UnInstall was Successful", w -> Gui.click(w, "OK"));
        Gui.start("UnInstaller", args);
    }
}
