package de.ixreno.winplausi.ui.util.protocol.inputstream;

import de.ixreno.winplausi.ui.impl.PlausiResultBarImpl;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler fuer das Protokoll "inputstream://": liefert den Ergebnis-Stream der PlausiResultBar
 * (wird ueber die Property java.protocol.handler.pkgs gefunden).
 */
public class Handler extends URLStreamHandler {

	/**
	 * The protocol name is the last part of the package name, so the class must keep the name
	 * Handler in this package.
	 */
	@Override
	protected URLConnection openConnection(URL url) {
		return new URLConnection(url) {
			@Override
			public void connect() {
				// There is nothing to open, so connect only marks the connection.
				connected = true;
			}

			@Override
			public InputStream getInputStream() {
				// Each call returns whatever stream PlausiResultBarImpl holds at that moment.
				return PlausiResultBarImpl.getStream();
			}
		};
	}

}
