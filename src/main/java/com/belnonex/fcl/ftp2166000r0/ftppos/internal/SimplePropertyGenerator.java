/*
 * Builds each SimpleProperty with a fixed initial value, a name and a listener that sets which
 * writes are allowed. Some properties are read-only because their listener rejects everything,
 * others accept a fixed set of integers, and some accept any value. codePages feeds both the
 * CharacterSet check and the comma-joined CharacterSetList string, so the two stay aligned.
 * generateCharWidthList differs: it returns a plain string computed from the printer
 * configuration.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Encoding;

import java.util.List;
import java.util.ListIterator;

// SimpleProperty生成クラス
public final class SimplePropertyGenerator {

    /**
     * Read-only: the listener rejects every write, so setWithLog always throws and the value stays
     * 1.
     */
    @NonNull
    public static SimpleProperty<Integer> generateCapPowerReporting() {
        return new SimpleProperty<>(1,
                "CapPowerReporting",
                new SetSimplePropertyListener<Integer>() {
                    @Override
                    public boolean isValueUpdatingOk(@NonNull Integer value) {
                        return false;
                    }
                });
    }

    @NonNull
    public static SimpleProperty<String> generateDescription() {
        // Read-only text; every write is rejected.
        return new SimpleProperty<>("FTP2166000R0 FTP-POS (C) 2020 Example Devices Inc.",
                "Description",
                new SetSimplePropertyListener<String>() {
                    @Override
                    public boolean isValueUpdatingOk(@NonNull String value) {
                        return false;
                    }
                });

    }

    // CharacterSet
    static final private int[] codePages =
            {
                    126,
                    437,
                    932,
                    950,
                    998,
                    999
            };

    @NonNull
    static public SimpleProperty<Integer> generateVersion() {
        // Read-only number; every write is rejected.
        return new SimpleProperty<>(1014003,
                "Version",
                new SetSimplePropertyListener<Integer>() {
                    @Override
                    public boolean isValueUpdatingOk(@NonNull Integer value) {
                        return false;
                    }
                });
    }

    @NonNull
    static SimpleProperty<Integer> generateCharacterSet() {
        // Starts at 998, which is in codePages, so the initial value meets the same rule later
        // writes must.
        return new SimpleProperty<>(998,
                "CharacterSet", new SetSimplePropertyListener<Integer>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Integer value) {
                // Linear scan of codePages: 437 is accepted, while 850 is rejected because it is
                // not in the array.
                for (int codePage : codePages) {
                    if (value.intValue() == codePage) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @NonNull
    private static String joinCodePages() {
        // Commas go only between entries, giving "126,437,932,950,998,999" with no trailing
        // separator.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < codePages.length; ++i) {
            if (i > 0) {
                result.append(",");
            }
            result.append(codePages[i]);
        }
        return result.toString();
    }

    @NonNull
    static SimpleProperty<String> generateCharacterSetList() {
        // The string is rebuilt from codePages on each call, so editing the array changes this
        // list and the CharacterSet check together; the list itself is read-only.
        return new SimpleProperty<>(joinCodePages(),
                "CharacterSetList", new SetSimplePropertyListener<String>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull String value) {
                return false;
            }
        });
    }

    // MapModeは1のみ許可する
    @NonNull
    static SimpleProperty<Integer> generateMapMode() {
        return new SimpleProperty<>(1,
                "MapMode", new SetSimplePropertyListener<Integer>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Integer value) {
                return (value.intValue() == 1);
            }
        });
    }

    /*
     * 電源通知の有無をあらわす
     */
    @NonNull
    static SimpleProperty<Integer> generatePowerNotify() {
        return new SimpleProperty<>(0,
                "PowerNotify", new SetSimplePropertyListener<Integer>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Integer value) {
                // Only 0 and 1 are accepted, starting from 0.
                int v = value.intValue();
                return (v == 0 || v == 1);
            }
        });
    }

    /*
     * 非同期モードの有無
     */
    @NonNull
    static SimpleProperty<Boolean> generateAsyncMode() {
        // Every Boolean is accepted.
        return new SimpleProperty<>(false, // false:同期モード, true:非同期モード
                "AsyncMode",
                new SetSimplePropertyListener<Boolean>() {
                    @Override
                    public boolean isValueUpdatingOk(@NonNull Boolean value) {
                        return true;
                    }
                });
    }

    /*
     * 印字時の文字回転
     */
    @NonNull
    static SimpleProperty<Integer> generateRotateSpecial(final boolean allowSpecial) {
        return new SimpleProperty<>(1,
                "RotateSpecial", new SetSimplePropertyListener<Integer>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Integer value) {
                // 1 and 259 are always accepted, and 257 and 258 only when allowSpecial is true.
                // When allowSpecial is false, a value of 258 skips the return, falls through into
                // default and yields false.
                switch (value.intValue()) {
                    case 1:
                        // fall through
                    case 259:
                        return true;
                    case 257:
                        // fall through
                    case 258:
                        if (allowSpecial) {
                            return true;
                        }
                    default:
                        return false;
                }
            }
        });
    }

    @NonNull
    static SimpleProperty<String> generateCheckHealthText() {
        // Starts empty and accepts any string.
        return new SimpleProperty<>("",
                "CheckHealthText", new SetSimplePropertyListener<String>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull String value) {
                return true;
            }
        });
    }

    // ステートは1〜4のみ許可する
    @NonNull
    static SimpleProperty<Integer> generateState(final int initialValue) {
        // initialValue is stored as given; only later writes are limited to 1 through 4.
        return new SimpleProperty<>(initialValue,
                "State", new SetSimplePropertyListener<Integer>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Integer value) {
                // The Integer is unboxed for the switch; any value outside 1 to 4, such as 0 or 5,
                // is rejected.
                switch (value) {
                    case 1:
                        // fall through
                    case 2:
                        // fall through
                    case 3:
                        // fall through
                    case 4:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @NonNull
    static SimpleProperty<Encoding> generateQrEncoding() {
        // Starts at ShiftJis and accepts any Encoding.
        return new SimpleProperty<>(Encoding.ShiftJis,
                "QREncoding", new SetSimplePropertyListener<Encoding>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Encoding value) {
                return true;
            }
        });
    }

    @NonNull
    static SimpleProperty<BinaryConversion> generateBinaryConversion() {
        // Starts at None and accepts any BinaryConversion value.
        return new SimpleProperty<>(BinaryConversion.None,
                "BinaryConversion", new SetSimplePropertyListener<BinaryConversion>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull BinaryConversion value) {
                return true;
            }
        });
    }

    @NonNull
    static String generateCharWidthList(@NonNull PrinterConfiguration config) {
        StringBuilder result = new StringBuilder();
        // Produces one entry per capability size: the printing width in dots divided by that
        // size's width, using integer division. With 576 dots and sizes of width 12 and 24, the
        // list is walked backwards and gives "24,48"; an empty size list gives an empty string.
        List<Size> sizeList = config.getPrinterSpecification().getCapabilities().getSizes();
        int width = config.getPrintingWidth().toDots();
        // listIterator(size) starts past the last element, so hasPrevious and previous walk the
        // list from last to first.
        for (ListIterator<Size> it = sizeList.listIterator(sizeList.size()); it.hasPrevious(); ) {
            Size size = it.previous();
            // A comma goes before every entry except the first, which is detected by the builder
            // still being empty.
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(width / size.getWidth());
        }
        return result.toString();
    }

    @NonNull
    static SimpleProperty<Boolean> generateFreezeEvent() {
        // Starts false and accepts any Boolean.
        return new SimpleProperty<>(false,
                "FreezeEvent", new SetSimplePropertyListener<Boolean>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Boolean value) {
                return true;
            }
        });
    }
}
