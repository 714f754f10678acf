/*
 * A second entry point that builds the Spring context and session, then starts the GUI when the
 * profile "gui" is active and batch mode otherwise. Unlike WinPlausi.main, it neither redirects
 * standard output nor parses the options first, so the command line alone never forces batch mode.
 */
package de.ixreno.winplausi;

import de.ixreno.winplausi.core.model.WinPlausiSession;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class WinPlausiNeu {

    private static String cmdLineFile;
    private static ApplicationContext context;
    private static WinPlausiGui application;
    private static WinPlausiSession session;

    public static WinPlausiSession getSession() {
	return session;
    }

    /**
     * Program an den Start bringen!
     *
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {

	context = new ClassPathXmlApplicationContext("classpath:app-config.xml");
	session = context.getBean(WinPlausiSession.class);

	if (hasGuiProfile()) {
	    Locale.setDefault(Locale.GERMAN);
	    application = new WinPlausiGui(session, context);
	    application.startGui(args);
	} else {
	    new WinPlausiBatch().execute(args);
	}
    }

    private static boolean hasGuiProfile() {
	List<String> profiles = Arrays.asList(context.getEnvironment().getActiveProfiles());
	return profiles.contains("gui");
    }

    /**
     * Returns this class's own field, unlike WinPlausi.getCmdLineFile, which reads the field of
     * WinPlausiGui.
     */
    public static String getCmdLineFile() {
	return cmdLineFile;
    }

    /**
     * Liefert den Bean-Container.
     *
     * @return den Springcontext als ApplicationContext
     */
    public static ApplicationContext getContext() {
	return context;
    }

}
