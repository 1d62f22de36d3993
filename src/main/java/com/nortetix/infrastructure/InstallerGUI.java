/*
 * Builds a Swing window around one AbstractInstaller and routes its Install, Uninstall and Quit
 * buttons to it. The constructor lays out an HTML page above the buttons and shows the installer's
 * instructions, and run then displays the window and makes the first installed check. Install and
 * Uninstall call the installer and swap the page for its success or uninstall HTML, or show an
 * error dialog when the call throws. After either one, isInstalled is asked again to decide
 * whether Uninstall is enabled.
 */
package com.nortetix.infrastructure;

import com.nortetix.exception.UserCanceledException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The installer window: shows the installer's instructions and offers Install, Uninstall and Quit.
 * Must be run on the event dispatch thread; the installer's actions run there too, so they may show
 * their own dialogs.
 */
public class InstallerGUI {
    private static final Logger log = Logger.getLogger(InstallerGUI.class.getName());

    private final AbstractInstaller installer;
    private final JFrame frame;
    /**
     * Renders the installer's HTML; each action replaces its whole text through showPage.
     */
    private final JEditorPane page = new JEditorPane();
    private final JButton installButton = new JButton("Install");
    private final JButton uninstallButton = new JButton("Uninstall");
    private final JButton quitButton = new JButton("Quit");

    /**
     * Builds the window but does not show it; Uninstall starts disabled because isInstalled is not
     * asked until run.
     */
    public InstallerGUI(AbstractInstaller installer) {
        this.installer = installer;
        frame = new JFrame(installer.getProductTitle());
        // Closing the window ends the JVM, as Quit does.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The content type is set before any text, so the first page is rendered as HTML and not
        // shown as raw markup.
        page.setContentType("text/html");
        page.setEditable(false);
        showPage(installer.getInstallInstructions());
        JScrollPane scrollPane = new JScrollPane(page);
        scrollPane.setPreferredSize(new Dimension(560, 380));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(installButton);
        buttons.add(uninstallButton);
        buttons.add(quitButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(scrollPane, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        frame.setContentPane(content);
        // Pressing Enter in the window triggers Install.
        frame.getRootPane().setDefaultButton(installButton);
        uninstallButton.setEnabled(false);

        installButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                install();
            }
        });
        uninstallButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                uninstall();
            }
        });
        quitButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                frame.dispose();
                System.exit(0);
            }
        });
    }

    /**
     * Shows the window, with Uninstall enabled when the product is already installed.
     */
    public void run() {
        // Packed before centering, so the centered position uses the window's final size.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // A failure of this first check is shown in a dialog, since nothing has been reported to
        // the user yet.
        updateUninstallButton(true);
    }

    private void install() {
        // Stays false on cancel or failure, so updateUninstallButton then only logs a failing
        // check instead of showing a second dialog.
        boolean succeeded = false;
        try {
            installer.runInstaller();
            showPage(installer.getSuccessMessage());
            succeeded = true;
        } catch (UserCanceledException e) {
            log.info("Installation canceled");
        } catch (Exception e) {
            showError("Installation failed", e);
        }
        updateUninstallButton(succeeded);
    }

    private void uninstall() {
        // There is no cancel case here, because runUninstaller does not declare
        // UserCanceledException.
        boolean succeeded = false;
        try {
            installer.runUninstaller();
            showPage(installer.getUninstallMessage());
            succeeded = true;
        } catch (Exception e) {
            showError("Uninstall failed", e);
        }
        updateUninstallButton(succeeded);
    }

    /**
     * A failed action may have left a partial install, so the button is updated after every action.
     * After a failure that was already shown, a failing check only disables the button.
     */
    private void updateUninstallButton(boolean showFailure) {
        // Stays false when the check throws, so a check that fails leaves Uninstall disabled.
        boolean installed = false;
        try {
            installed = installer.isInstalled();
        } catch (Exception e) {
            if (showFailure) {
                showError("Could not check the installation", e);
            } else {
                log.log(Level.WARNING, "Could not check the installation", e);
            }
        }
        uninstallButton.setEnabled(installed);
    }

    private void showPage(String html) {
        page.setText(html);
        // Moving the caret to the start scrolls a long new page back to its top.
        page.setCaretPosition(0);
    }

    private void showError(String title, Exception e) {
        log.log(Level.WARNING, title, e);
        // An exception without a message still shows some text, since toString gives at least its
        // class name.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
