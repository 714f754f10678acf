package de.ixreno.winplausi.ui.listeners;

import java.awt.event.WindowAdapter;

/**
 * Basis fuer WindowListener, alle Methoden sind leer und koennen einzeln ueberschrieben werden.
 */
public abstract class AbstractWindowListener extends WindowAdapter {

}
