package de.ixreno.winplausi.core.util;

/**
 * Beendet die Anwendung.
 */
public final class WinPlausiCloser {
    
    /**
     * Kapselt die Verwendung der Methode des Systems.
     * 
     * @param code
     */
    public static void exit(final int code) {
        // This stops the whole JVM, so no code after this call runs.
        System.exit(code);
    }
    
    private WinPlausiCloser(){};

}
