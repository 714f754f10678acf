/*
 * Opens the named file from the file system through Spring's FileSystemResource and hands its
 * stream to a BetriebsIterator, which yields one Betrieb per group of lines.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;

import java.io.IOException;
import java.util.Iterator;

import org.springframework.core.io.FileSystemResource;

/**
 * Liest die Betriebe aus einer Datei.
 */
public class BetriebFileService {

    /**
     * Dateiname
     */
    private final String filename;

    public BetriebFileService(final String filename) {
        super();
        this.filename = filename;
    }
 
    public Iterator<Betrieb> getBetriebIterator() throws IOException {
        return new BetriebsIterator(new FileSystemResource(filename).getInputStream());
    }
 
}
