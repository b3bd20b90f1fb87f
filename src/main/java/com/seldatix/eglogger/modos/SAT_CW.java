/*
 * Satellite CW mode, keeping CW's three-digit report rules and changing only the display name.
 */
package com.seldatix.eglogger.modos;

public class SAT_CW extends CW {
    private String name = "SAT CW";

    @Override
    public String toString() {
        return name;
    }
}
