/*
 * CW mode with three-digit reports: the ideal report is "599", and a report is valid only in
 * 111–599 with no zero digit.
 */
package com.seldatix.eglogger.modos;

public class CW extends Modo {
    private String name = "CW";

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getRSTIdeal() {
        return "599";
    }

    @Override
    public boolean RSTValido(int rst) {
        if (rst >= 111 && rst <= 599) {
            // A zero digit fails the check even inside the range, so 509 and 150 are rejected
            // while 579 passes.
            if (String.valueOf(rst).contains("0")) {
                return false;
            }
            return true;
        }
        return false;
    }
}
