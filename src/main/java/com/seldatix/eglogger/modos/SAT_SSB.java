/*
 * Satellite SSB mode, keeping Modo's two-digit report rules and changing only the display name.
 */
package com.seldatix.eglogger.modos;

public class SAT_SSB extends Modo {
    private String name = "SAT SSB";

    @Override
    public String toString() {
        return name;
    }
}
