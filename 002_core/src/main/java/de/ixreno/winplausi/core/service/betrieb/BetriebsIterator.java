/*
 * Reads semicolon-separated lines from a stream or a file and groups consecutive lines into
 * Betrieb objects; a new Betrieb starts wherever the row number in the first field is 1. hasNext
 * and createNextBetrieb share a one-line lookahead: currentLine holds a line that has already been
 * read, and alreadyRead says it is not yet consumed. Each line of a group goes through
 * BetriebFactory.addRow. The finished Betrieb gets a BetriebsSchluessel built from rows 1, 2, 3,
 * 19 and 20 of column 2.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.exception.InvalidBetriebskennungException;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.springframework.util.StringUtils;

public class BetriebsIterator implements Iterator<Betrieb>, AutoCloseable {

    /**
     * Column part of the field names read for the key values, appended to four-digit row numbers.
     */
    private static final String COLUMN = "s" + Converter.getStringValue(2L, 2);

    private String currentLine;
    /**
     * True while currentLine holds a line that has been read from the reader but not yet consumed
     * by createNextBetrieb.
     */
    private boolean alreadyRead = false;

    private BufferedReader bufferedReader;

    private InputStream is;
    private InputStreamReader isr;

    /**
     * Keeps the raw stream and its reader so that close can release them; decoding uses
     * FileUtil.CHARSET.
     */
    public BetriebsIterator(final InputStream inputStream) {
        super();
    	is = inputStream;
    	isr = new InputStreamReader(inputStream, FileUtil.CHARSET);
        this.bufferedReader = new BufferedReader(isr);
    }

    /**
     * This constructor leaves is and isr null, which close tolerates.
     */
    public BetriebsIterator(final String filename) throws IOException {
        super();

        Path sourcePath = Paths.get(filename);
        this.bufferedReader = Files.newBufferedReader(sourcePath, FileUtil.CHARSET);
    }
 
    @Override
    public boolean hasNext() {
        try {
            // Reading ahead only once keeps repeated hasNext calls from skipping lines; the line
            // stays buffered until next consumes it.
            if (!alreadyRead) {
                currentLine = bufferedReader.readLine();
                alreadyRead = true;
            }
            return currentLine != null;
        } catch (final IOException exception) {
            throw new FileLoaderException("Next line can not be read.", exception);
        }
    }

    @Override
    public Betrieb next() {
        try {
            return createNextBetrieb();
        } catch (final IOException exception) {
            throw new FileLoaderException(exception);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Loops until the line after the current one starts a new Betrieb or the input ends; each
     * continue goes to the while(true) test and so processes another line.
     */
    private Betrieb createNextBetrieb() throws IOException, InvalidBetriebskennungException {
        Betrieb betrieb = new Betrieb();
        String line;
        do {
            line = null;
            // Consumes the lookahead line left by hasNext or nextLineIsNewBetrieb.
            if (alreadyRead) {
                line = currentLine;
                alreadyRead = false;
            } else {
                try {
                    line = bufferedReader.readLine();
                    // Only checks that the row number parses; a line that fails is logged and
                    // skipped without being added.
                    Converter.stringToInt(line.split(";")[0]);
                } catch(NumberFormatException e) {
                    System.err.println("NumberFormatException bei Converter.stringToInt(): " + line);
                    continue;
                }
            }

            if (StringUtils.hasText(line)) BetriebFactory.addRow(line, betrieb);
            try {
                // Reading the following line here also fills the lookahead, so the next Betrieb
                // starts with that line.
                if (! nextLineIsNewBetrieb()) {
                    continue;
                }
            } catch(NumberFormatException e) {
                System.err.println("NumberFormatException bei nextLineIsNewBetrieb(): " + currentLine);
                // Clearing the unparsable lookahead line makes the next pass consume an empty
                // line, for which addRow is not called.
                currentLine = "";
                continue;
            }
            // The key values come from column 2 of rows 1, 2 and 3, the same Buchstelle and
            // Betriebsnummer cells that BetriebFactory.addColumn formats on output.
            int buchstelle = betrieb.getAt("0001" + COLUMN).intValue();
            int betriebsnummer = betrieb.getAt("0002" + COLUMN).intValue();
            int land = betrieb.getAt("0003" + COLUMN).intValue();
            BetriebsSchluessel schluessel = BetriebsSchluessel.createWinSchluessel(betriebsnummer, buchstelle, land);
            int betriebsart = betrieb.getAt("0019" + COLUMN).intValue();
            int rechtsform = betrieb.getAt("0020" + COLUMN).intValue();

            schluessel.setBetriebsart(betriebsart);
            schluessel.setRechtsform(rechtsform);
            schluessel.setWaldBesitzArt(buchstelle);
            betrieb.setSchluessel(schluessel);
            break;
        } while(true);
        return betrieb;
    }

    private boolean nextLineIsNewBetrieb() throws IOException {
        currentLine = bufferedReader.readLine();
        alreadyRead = true;
        // End of input also counts as a boundary, so the last group is completed; a blank line
        // gets row index 0 and stays in the current group.
        return currentLine == null || getRowIndexForLine(currentLine) == 1;
    }

    private int getRowIndexForLine(final String line) {
        return (!StringUtils.hasText(line)) ? 0 : Converter.stringToInt(line.split(";")[0]);
    }

	/**
	 * As an AutoCloseable the iterator fits try-with-resources; close releases the stream, its
	 * reader and the buffered reader in that order.
	 */
	@Override
	public void close() throws Exception {
		// beim Oeffnen ueber den Dateinamen gibt es keinen eigenen Stream
		if (is != null) is.close();
		if (isr != null) isr.close();
		bufferedReader.close();
	}
 
}
