/*
 * Base type for configuration files: subclasses must name the file and build its header.
 */
package edu.neu.mhealthformat.core.configuration;

import java.io.IOException;

public abstract class MHealthConfiguration {
    public abstract String getHeader() throws IOException;

    public abstract String getFileName();
}
