/*
 * Holds a station's print state: a letter-quality flag and PrintMetrics built from the station and
 * the printer configuration. The flag is a SimpleProperty named with the station code plus
 * LetterQuality and starts as false. Both fields are final and set once in the constructor.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

final class StationState {
    @NonNull
    final SimpleProperty<Boolean> letterQuality;
    @NonNull
    final PrintMetrics stationSettings;

    StationState(@NonNull Station station,
                 @NonNull PrinterConfiguration printerConfiguration) {
        letterQuality = createLetterQualityProperty(station);
        stationSettings = new PrintMetrics(station, printerConfiguration);
    }

    @NonNull
    private static SimpleProperty<Boolean> createLetterQualityProperty(@NonNull Station station) {
        String propertyName = station.getCode() + "LetterQuality";
        return new SimpleProperty<>(false, propertyName, new SetSimplePropertyListener<Boolean>() {
            // Returns true for every value, so this listener never rejects an update to the flag.
            @Override
            public boolean isValueUpdatingOk(@NonNull Boolean letterQuality) {
                return true;
            }
        });
    }
}
