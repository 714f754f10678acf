/*
 * Displays a text file read-only in a monospaced editor pane inside a scroll pane, with an Ok
 * button that closes the window. init sizes the frame to half the screen and adds the editor and
 * button row. Each showTextFile call swaps in a fresh editor and scroll pane, loads the file
 * through a file URL, titles the window with the file name and shows it; a load failure produces
 * an information message instead.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.ui.ShowTextFileWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.springframework.beans.factory.InitializingBean;

public class ShowTextFileWindowImpl extends AbstractWindow implements ShowTextFileWindow,
        InitializingBean {
    /**
     * Both are replaced with new instances on every showTextFile call.
     */
    private JEditorPane editor;
    private JScrollPane scroller;
    private Font font = WinPlausiConstants.Ui.FONT_MONOSPACED;
    private MessageDialogService messageDialogService;

    public ShowTextFileWindowImpl() {
        setWindow(new JFrame());
    }

    @Override
    protected void init() {
        super.init();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the screen in each direction, e.g. 1920x1080 becomes 960x540.
        dim.setSize(dim.getWidth() / 2, dim.getHeight() / 2);
        getWindow().setPreferredSize(dim);
        getWindow().setLayout(new BorderLayout());
        initScrollableEditor();
        getWindow().add(createButtonPane(), BorderLayout.SOUTH);
        getWindow().pack();
    }

    private void initScrollableEditor() {
        this.editor = new JEditorPane();
        this.editor.setEditable(false);
        this.editor.setFont(font);
        this.scroller = new JScrollPane(this.editor);
        getWindow().remove(this.scroller);
        getWindow().add(this.scroller, BorderLayout.CENTER);
    }

    private JPanel createButtonPane() {
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttonPane.add(okButton);
        return buttonPane;
    }

    @Override
    public void showTextFile(String path) {
        try {
            // The previous scroll pane is removed so only the newly built one occupies the center
            // region.
            getWindow().remove(this.scroller);
            this.editor = new JEditorPane();
            this.editor.setFont(font);
            this.editor.setEditable(false);
            // Loads the file as a file URL; if it cannot be read, an IOException goes to the catch
            // below and the window is not shown.
            this.editor.setPage("file:///" + path);
            // The title is the part after the last separator, e.g. with separator "\" the path
            // C:\stats\a.txt gives "a.txt"; with no separator lastIndexOf gives -1, so the whole
            // path is used.
            getWindow().setTitle(path.substring(path.lastIndexOf(FileUtil.FILE_SEPARATOR) + 1));
            this.scroller = new JScrollPane(this.editor);
            getWindow().add(this.scroller, BorderLayout.CENTER);
            getWindow().setVisible(true);
            getWindow().pack();
        } catch (IOException e) {
            // Any read failure, including a missing file, is reported as no statistics being found
            // for the chosen business.
            messageDialogService.showPlainMessage("Information",
                    "Für den gewählten Betrieb konnte keine Statistik gefunden werden.");
        }
    }

    @Override
    public void setMessageDialogService(MessageDialogService messageDialogService) {
        this.messageDialogService = messageDialogService;
    }
}
