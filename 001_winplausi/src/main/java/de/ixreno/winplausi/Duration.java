package de.ixreno.winplausi;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Measures elapsed time against a fixed limit. The clock starts on the first isExceeded call, not
 * at construction.
 */
public class Duration {
    private Instant start = null;
    private int limit;
    private ChronoUnit unit;

    public Duration(int limit, ChronoUnit unit) {
	this.limit = limit;
	this.unit = unit;
    }

    /**
     * Setzt die Zeitmessung zurück
     */
    public void reset() {
	this.start = null;
    }

    /**
     * Gibt zurück, ob der Timeout überschritten wurde
     *
     * @return true, wenn die Zeit abgelaufen ist.
     */
    public boolean isExceeded() {
	// After construction or reset, the first call only starts the clock and returns false.
	if (start == null) {
	    start = Instant.now();
	} else if (unit.between(start, Instant.now()) >= limit) {
	    return true;
	}
	return false;
    }
}
