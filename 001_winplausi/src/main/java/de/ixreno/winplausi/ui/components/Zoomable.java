/*
 * Contract for components that zoom in when given true and out when given false.
 */
package de.ixreno.winplausi.ui.components;

public interface Zoomable {
	public void zoom(boolean zoomIn);
}
