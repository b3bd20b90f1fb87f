/*
 * FM mode, keeping Modo's two-digit report rules and changing only the display name.
 */
package com.seldatix.eglogger.modos;

public class FM extends Modo {
    private String name = "FM";

    @Override
    public String toString() {
        return name;
    }
}
