/*
 * Checks the exact ADIF record that ADIF.generarQSO writes for a QSO. Robolectric supplies the
 * Android application context that ADIF needs. The qso helper builds the shared QSO, which
 * CabrilloTest also reuses.
 */
package com.seldatix.eglogger.dominio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADIFTest {

    @Test
    public void writesDigitalVoiceAndTheSerialsOfAContestQso() {
        // DV is written as DIGITALVOICE. Serials of "0" give no STX or SRX tags, and the empty
        // frequency, comments, name and QTH give no tags either. 16/12/2026 10:05:00 becomes
        // QSO_DATE 20261216 and TIME_ON 1005.
        QSO qso = qso("DV", "59", "0", "0");
        assertEquals("<STATION_CALLSIGN:6>LU1ABC<CALL:6>EA4XYZ<MODE:12>DIGITALVOICE<BAND:2>2M<RST_SENT:2>59"
                + "<RST_RCVD:2>59<QSO_DATE:8>20261216<TIME_ON:4>1005<EOR>\n", adif().generarQSO(qso));

        // The SAT prefix of the mode goes into PROP_MODE, leaving CW as MODE. Each tag carries its
        // value's length, e.g. SRX:1 for 7.
        qso = qso("SAT CW", "599", "12", "7");
        assertEquals("<STATION_CALLSIGN:6>LU1ABC<CALL:6>EA4XYZ<PROP_MODE:3>SAT<MODE:2>CW<BAND:2>2M<RST_SENT:3>599"
                + "<RST_RCVD:3>599<QSO_DATE:8>20261216<TIME_ON:4>1005<STX:2>12<SRX:1>7<EOR>\n", adif().generarQSO(qso));
    }

    private static ADIF adif() {
        return new ADIF(RuntimeEnvironment.getApplication());
    }

    /**
     * RST is used for both sent and received reports, and the date and time strings must keep
     * these formats.
     */
    static QSO qso(String modo, String rst, String serieEnviada, String serieRecibida) {
        QSO qso = new QSO();
        qso.setMi_sd("LU1ABC");
        qso.setCorresponsal("EA4XYZ");
        qso.setFecha("16/12/2026");
        qso.setHora("10:05:00");
        qso.setModo(modo);
        qso.setBanda("2M");
        qso.setFrecuencia("");
        qso.setRst_e(rst);
        qso.setRst_r(rst);
        qso.setComentarios("");
        qso.setNombre("");
        qso.setQTH("");
        qso.setSerie_enviada(serieEnviada);
        qso.setSerie_recibida(serieRecibida);
        return qso;
    }
}
