/*
 * Base for operating modes, holding the default two-digit report rules that subclasses inherit or
 * override.
 */
package com.seldatix.eglogger.modos;

public abstract class Modo {
    private String name;

    @Override
    public String toString() {
        return name;
    }

    public String getRSTIdeal() {
        return "59";
    }

    public boolean RSTValido(int rst) {
        // A value is valid only in 11–59 with no zero digit, so 57 passes and 50 fails.
        if (rst >= 11 && rst <= 59) {
            if (String.valueOf(rst).contains("0")) {
                return false;
            }
            return true;
        }
        return false;
    }
}
