/*
 * Common base for the application's Swing frames. It holds the JFrame that each subclass creates
 * in its constructor, the session and a message service, and it provides close, enable and
 * disable. Once Spring has injected the properties, afterPropertiesSet queues init on the Event
 * Dispatch Thread. init applies the Windows Classic look and feel when it is installed, sets the
 * window icon and starts the auto save for the session. close stops the auto save and disposes the
 * frame. Setting a session also updates a static type that is shared by all windows and read
 * through getTyp.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.SaveTimeUtil;
import de.ixreno.winplausi.core.enums.TypEnum;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.WinPlausiWindow;
import de.ixreno.winplausi.ui.listeners.AbstractWindowListener;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.ImageUtil;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractWindow extends AbstractWindowListener implements InitializingBean, WinPlausiWindow {
    protected WinPlausiSession session;

    /**
     * Spring calls this after injection, so init runs later on the Event Dispatch Thread, where
     * the subclasses' overridden init can safely build their Swing components.
     */
    @Override
    public void afterPropertiesSet() {
        // Initialisierung im Event Dispatch Thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * setzt die fuer WinPlausi gueltige Einstellung des Look and Feel und das Icon
     */
    protected void init() {
        // Setzt das Look and Feel auf "Windows Classic", sofern es installiert ist
        try {
            String selectedLookAndFeel = "Windows Classic";
            // The look and feel is matched by its display name. If none matches, the current look
            // and feel stays in place.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (selectedLookAndFeel.equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
            // Set icon for window
            window.setIconImage(ImageUtil.getResourceAsImage("/images/bml.png"));
        } catch (IllegalAccessException iae) {
            messageDialogService.showError("Fehler", "Ein Systemfehler ist aufgetreten");
        } catch (ClassNotFoundException cnfe) {
            messageDialogService.showError("Fehler", "Das eingestellte Look and Feel konnte nicht gefunden werden");
        } catch (InstantiationException ie) {
            messageDialogService.showError("Fehler", "Das eingestellte Look and Feel konnte nicht initialisiert werden");
        } catch (UnsupportedLookAndFeelException ulfe) {
            messageDialogService.showError("Fehler", "Das eingestellte Look and Feel wird nicht unterstützt");
        } catch (NullPointerException npe) {
            // alle Funktionen werden ausgefuehrt
            System.err.println(npe.getMessage());
            // A NullPointerException, for example from a missing icon, is only printed, so the
            // auto save below still starts.
            npe.printStackTrace();
        }

        // start autoSave
        new SaveTimeUtil().start(session);
    }

    /**
     * Das gespeicherte Fenster wird zurückgegeben
     * 
     * @return JFrame
     */
    @Override
    public JFrame getWindow() {
        return window;
    }

    /**
     * Setzt das Fenster
     * 
     * @param window Fenster
     */
    public void setWindow(JFrame window) {
        this.window = window;
    }

    /**
     * Static, so the last session set on any window decides the value for every window. It is FIS
     * until a session is set.
     */
    private static TypEnum typ = TypEnum.FIS;

    public static TypEnum getTyp() {
        return typ;
    }

    public void setSession(WinPlausiSession session) {
        // The type is derived from the session's type text before the session is stored. A null
        // session fails here and leaves the old session in place.
        typ = TypEnum.getForText(session.getSessionType());
        this.session = session;
    }

    public WinPlausiSession getSession() {
        return session;
    }

    private MessageDialogService messageDialogService;

    /**
     * speichert das JFrame fuer WinPlausi, was durch die abgeleiteten Klassen initialisiert wird
     */
    private JFrame window;

    /**
     * Methode schliesst das Fenster
     */
    @Override
    public void close() {
        // stop autoSave
        new SaveTimeUtil().stop();
        // The auto save is stopped before the frame is disposed, so no save runs for a closed
        // window.
        window.dispose();
    }

    @Override
    public void disable() {
        window.setEnabled(false);
    }

    @Override
    public void enable() {
        window.setEnabled(true);
    }

    public void setMessageDialogService(MessageDialogService messageDialogService) {
        this.messageDialogService = messageDialogService;
    }
}
