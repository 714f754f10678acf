package de.ixreno.winplausi.ui.listeners;

import java.awt.event.MouseAdapter;

/**
 * Basis fuer MouseListener, alle Methoden sind leer und koennen einzeln ueberschrieben werden.
 */
public abstract class AbstractMouseListener extends MouseAdapter {

}
