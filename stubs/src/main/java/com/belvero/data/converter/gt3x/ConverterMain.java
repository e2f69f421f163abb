package com.belvero.data.converter.gt3x;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the maker's GT3X converter, which is not served. It checks the arguments its
 * caller passes (input file, output folder, G_VALUE, WITH_TIMESTAMP, FLAT or NOT_FLAT, SPLIT or
 * NO_SPLIT) and says that GT3X decoding is not part of the stand-in; it writes nothing.
 */
public class ConverterMain {

    public static boolean _main(String[] args) {
        if (args.length != 6 || !"G_VALUE".equals(args[2]) || !"WITH_TIMESTAMP".equals(args[3])
                || !List.of("FLAT", "NOT_FLAT").contains(args[4])
                || !List.of("SPLIT", "NO_SPLIT").contains(args[5])) {
            System.err.println("Usage: INPUT_GT3X OUTPUT_FOLDER G_VALUE WITH_TIMESTAMP FLAT|NOT_FLAT SPLIT|NO_SPLIT, got "
                    + Arrays.toString(args));
            return false;
        }
        if (!new File(args[0]).isFile()) {
            System.err.println("GT3X file not found: " + args[0]);
            return false;
        }
        System.err.println("GT3X decoding is not part of the stand-in converter: " + args[0] + " was not converted");
        return false;
    }
}
