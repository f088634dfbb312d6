/*
 * Callback contract for appending content into a caller-supplied StringBuffer.
 */
package com.torneno.sharepoint.webpart;

public interface XmlCellWriter {

    /**
     * Returns nothing, so implementations append to the given buffer.
     */
    void write(StringBuffer sb);

}
