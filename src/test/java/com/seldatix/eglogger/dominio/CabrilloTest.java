/*
 * Checks the fixed-width Cabrillo QSO line that Cabrillo.generarQSO builds from ADIFTest's shared
 * QSO.
 */
package com.seldatix.eglogger.dominio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CabrilloTest {

    @Test
    public void reportsFmAsPhoneAndLeavesTheFrequencyBlankForABandWithoutDefault() {
        // FM is reported as PH. On 2M with an empty frequency, the frequency column stays blank.
        QSO qso = ADIFTest.qso("FM", "59", "1", "12");
        assertEquals("QSO:        PH 2026-12-16 1005 LU1ABC         59 1      EA4XYZ         59 12    \n",
                new Cabrillo("LU1ABC", RuntimeEnvironment.getApplication()).generarQSO(qso));

        // On 15M the same empty frequency becomes 21000, so only the first 14 characters are
        // compared.
        qso.setBanda("15M");
        qso.setModo("CW");
        assertEquals("QSO:  21000 CW", new Cabrillo("LU1ABC", RuntimeEnvironment.getApplication())
                .generarQSO(qso).substring(0, 14));
    }
}
