/*
 * Satellite FM mode, keeping Modo's two-digit report rules and changing only the display name.
 */
package com.seldatix.eglogger.modos;

public class SAT_FM extends Modo {
    private String name = "SAT FM";

    @Override
    public String toString() {
        return name;
    }
}
