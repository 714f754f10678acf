/*
 * Splash screen contract: show, close and set two boolean flags, fsn and fis.
 */
package de.ixreno.winplausi.ui;

public interface WinPlausiSplashScreen {

	void showSplashScreen();

	void closeSplashScreen();

	void setDomainFlags(boolean fsn, boolean fis);
}
