/*
 * DV mode, keeping Modo's two-digit report rules and changing only the display name.
 */
package com.seldatix.eglogger.modos;

public class DV extends Modo {
    private String name = "DV";

    @Override
    public String toString() {
        return name;
    }
}
