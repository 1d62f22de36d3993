/*
 * Provides a shared install and uninstall routine for a servlet packaged as a war; a subclass
 * supplies the servlet name and may add mount points. runInstaller runs environment checks that
 * the user can cancel, then the deployment on a worker thread while a modal progress dialog blocks
 * the caller, then an empty post step. The worker and the calling thread share the finished,
 * restartFailed and workerException fields, which are read after the dialog closes to choose
 * between reporting cancellation, rethrowing a failure or warning about the restart.
 * Uninstallation deletes the deployed war and the servlet directory and removes the mounts.
 */
package com.nortetix.infrastructure;

import com.nortetix.exception.UserCanceledException;
import com.nortetix.io.IOUtils;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Default implementation of the installer class
 * Based on the extracted configuration known in a conventional FileMaker install directory
 * can provide default installation or uninstallation routines
 */
public abstract class DefaultInstaller extends AbstractInstaller {
    private static final Logger log = Logger.getLogger(DefaultInstaller.class.getName());
    private static final FileMakerInstallerUtils utils = new FileMakerInstallerUtils();

    /**
     * getClass() returns the runtime subclass, so the three HTML resources are looked up in the
     * subclass's package; they are read in full during construction, which is why the constructor
     * declares IOException.
     */
    private final String installInstructions = IOUtils.urlConnectionAsString(installUrl().openConnection());
    private final String successMessage = IOUtils.urlConnectionAsString(successUrl().openConnection());
    private final String uninstallMessage = IOUtils.urlConnectionAsString(uninstallUrl().openConnection());
    /**
     * The servlet name is the first entry; addMountPoint appends more without checking for
     * duplicates, and the whole list is written on install and removed on uninstall.
     */
    private final List<String> mountPoints = new LinkedList<String>();
    private final File installationWarFile;

    private boolean restartFailed;
    private boolean finished;
    private Exception workerException;

    public DefaultInstaller() throws IOException {
        // getServletName runs here before any subclass field initializer, so it sees subclass
        // fields at their default values. For a name "Foo" the mounts start as [Foo] and the war
        // is expected at Foo.war in the working directory.
        this.mountPoints.add(getServletName());
        log.info("Mount points: " + mountPoints);
        this.installationWarFile = new File(getServletName() + ".war");
    }

    private URL installUrl() { return getClass().getResource("InstallInstructions.html"); }
    private URL uninstallUrl() { return getClass().getResource("UninstallMessage.html"); }
    private URL successUrl() { return getClass().getResource("SuccessMessage.html"); }

    /**
     * Defines how to identify your servlet. The installation war is expected at "&lt;name&gt;.war",
     * and the name is also used as the servlet directory and as a mount point.
     * @return token identifier
     */
    protected abstract String getServletName();

    protected void addMountPoint(String mountPoint) {
        mountPoints.add(mountPoint);
    }

    public void checkConfiguration() throws Exception {
        // The returned file is discarded; the call is made so that any exception from locating the
        // JK file reaches the caller.
        utils.getJKFile();
    }

    public boolean isInstalled() throws FileMakerConfigurationException, IOException {
        return new File(utils.getWebApps(), getServletName()).exists() || utils.checkExistingMounts(mountPoints).isEmpty();
    }

    public String getInstallInstructions() {
        return installInstructions;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getUninstallMessage() {
        return uninstallMessage;
    }

    public File getInstallationWarFile() { return installationWarFile; }

    /**
     * Runs the pre-install checks, the installation itself and the post-install step.
     *
     * @throws UserCanceledException if the user chooses not to proceed
     */
    public final void runInstaller() throws FileMakerConfigurationException, IOException, UserCanceledException {
        // A check failure or cancellation in preInstallUI throws before installNoUI changes
        // anything on disk.
        preInstallUI();
        installNoUI();
        postInstallUI();
    }

    /**
     * Can replace or extend these behaviours to suite your needs.
     */
    protected void preInstallUI() throws FileMakerConfigurationException, IOException, UserCanceledException {
        // Any system name not starting with Mac takes the Windows branch; where /Windows does not
        // exist canWrite returns false, so the check fails there too.
        if (System.getProperty("os.name").startsWith("Mac")) {
            if (!new File("/System").canWrite()) {
                throw new FileMakerConfigurationException("You must run this application using the Mac installer application, not by double-clicking on the installer.jar file");
            }
        } else {
            if (!new File("/Windows").canWrite()) {
                throw new FileMakerConfigurationException("You must run this application using the Windows installer application, not by double-clicking on the installer.jar file");
            }
        }

        try {
            // The stream is opened and closed at once, so only reachability is tested; any
            // IOException, such as a refused connection, leads to the prompt.
            new URL("http://127.0.0.1").openStream().close();
        } catch (IOException e) {
            String message = "<html>There is no Web Server running on this computer. "
                    + "Verify that a Web Server is installed and running by testing the URL http://127.0.0.1. "
                    + "<br>MirrorSync will not be able to work correctly until this is fixed. Would you like to proceed with installation anyway?</html>";
            int choice = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), message,
                    "Web Server is not running", JOptionPane.OK_CANCEL_OPTION);
            // Only Cancel aborts; OK, or closing the dialog, which returns CLOSED_OPTION,
            // continues the installation.
            if (choice == JOptionPane.CANCEL_OPTION) {
                throw new UserCanceledException();
            }
        }
    }

    /**
     * Copies the logging configuration, writes the JK mounts, deploys the war and restarts the web server
     * on a worker thread, while a progress dialog with a Cancel button is shown.
     */
    protected void installNoUI() throws FileMakerConfigurationException, IOException {
        final Frame rootFrame = JOptionPane.getRootFrame();
        final JDialog progressDialog = dialogForMessage(rootFrame, "This may take a moment, you'll see a message here when the install is complete.",
                "Installing " + getProductTitle());

        final Runnable installTask = new Runnable() {
            @Override public void run() {
                try {
                    final File confDir = new File(utils.getTomcatDir(), "conf");
                    final File loggingPropertiesFile = new File(confDir, "logging.properties");
                    // An existing logging.properties in Tomcat's conf directory is kept. When it
                    // is absent it is copied from the working directory, and a missing source
                    // stops the install.
                    if(!loggingPropertiesFile.exists()) {
                        File srcFile = new File("logging.properties");
                        if (!srcFile.exists()) {
                            throw new IOException("Could not copy logging.properties file because it is missing from the installer data directory.");
                        }
                        log.info("Logging setup: Copying " + srcFile.getAbsolutePath() + " to " + loggingPropertiesFile.getAbsolutePath());
                        IOUtils.copyFile(srcFile, loggingPropertiesFile);
                    } else {
                        log.info("Logging properties file already exists at " + loggingPropertiesFile);
                    }

                    log.info("Writing " + getProductTitle() + " info to Tomcat config file at " + utils.getJKFile());
                    utils.writeJKMounts(mountPoints, true);
                    // Runs after the mounts are written and before the copy, so the new war does
                    // not land beside a previously unpacked servlet directory.
                    deleteServletDir();

                    // Now deploy
                    log.log(Level.INFO, "Copying " + getProductTitle() + " to WebApps");
                    final File destination = new File(utils.getWebApps(), installationWarFile.getName());
                    utils.copyDirectory(installationWarFile, destination);

                    try {
                        // A restart failure only sets restartFailed; the outer catch is not
                        // reached, so the install still counts as successful.
                        utils.restartWebServer();
                    } catch (IOException e) {
                        log.log(Level.WARNING, "Could not restart web server", e);
                        restartFailed = true;
                    }
                } catch(Exception e) {
                    workerException = e;
                } finally {
                    // Set in finally, so success and failure both mark the work done before the
                    // dialog is hidden. Hiding goes through invokeLater because Swing components
                    // are handled on the event thread.
                    finished = true;
                    SwingUtilities.invokeLater(new Runnable() { @Override public void run() { progressDialog.setVisible(false); } });
                }
            }
        };
        Thread workerThread = new Thread(installTask);
        workerThread.start();
        // The dialog is modal, so this call blocks until the worker hides it or the user presses
        // Cancel. If finished is still false afterwards, Cancel closed the dialog while the worker
        // was running.
        progressDialog.setVisible(true);
        if (!finished) {
            workerThread.interrupt();
            throw new RuntimeException("Installation was cancelled. Your "+getProductTitle()+" installation may be in a corrupt state, either complete the install or uninstall " + getProductTitle() + ".");
        } else if (workerException != null) {
            // The declared checked exception types are rethrown unchanged; anything else is
            // wrapped in a RuntimeException.
            if (workerException instanceof FileMakerConfigurationException) {
                throw (FileMakerConfigurationException) workerException;

            } else if (workerException instanceof IOException) {
                throw (IOException) workerException;
            } else {
                throw new RuntimeException(workerException);
            }
        } else if(restartFailed) {
            JOptionPane.showMessageDialog(rootFrame,
                    getProductTitle() + " was installed successfully, but the web server could not be restarted. " +
                            "You will need to restart it yourself, or restart the computer.");
        }
    }

    /**
     * Post-installation step; currently does nothing.
     */
    private void postInstallUI() {
    }

    /**
     * Removes the deployed war, the servlet directory and the JK mounts, if the product is installed.
     */
    public void runUninstaller() throws FileMakerConfigurationException, IOException {
        if(isInstalled()) {
            log.log(Level.INFO, "Removing " + getProductTitle() + "...");
            File warFile = new File(utils.getWebApps(), installationWarFile.getName());
            // A war that is already missing counts as removed; a failed deletion stops the
            // uninstall before the servlet directory or the mounts are touched.
            if(warFile.exists() && !IOUtils.deleteRecursive(warFile)) {
                throw new IOException("Can't delete the previous version at "+warFile.getAbsolutePath()+", "
                           + "please make sure you are logged in with an administrative account.");
            }
            deleteServletDir();
            utils.writeJKMounts(mountPoints, false);
            log.log(Level.INFO, "Done removing " + getProductTitle() + ".");
        }
    }

    /**
     * Removes the installation directory for the servlet
      */
    private void deleteServletDir() throws FileMakerConfigurationException, IOException {
        if(isInstalled()) {
            File webDir = new File(utils.getWebApps(), getServletName());
            if(webDir.exists() && !IOUtils.deleteRecursive(webDir)) {
                throw new IOException("Can't delete " + webDir.getAbsolutePath() + ". Try stopping the Web Publishing Engine during installation.");
            }
        }
    }

    /**
     * Creates a dialog showing a message and an indeterminate progress bar, with only a Cancel button.
     */
    private static JDialog dialogForMessage(Component parentComponent, String dialogMessage, String dialogTitle) {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JComponent[] message = {new JLabel(dialogMessage), progressBar};

        //Display only a cancel button.
        Object[] options = {"Cancel"};
        // Because an options array is supplied, its single Cancel button replaces the yes/no
        // buttons, and choosing it closes the dialog; the label and the indeterminate bar are
        // stacked as the message.
        JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null, options);
        return pane.createDialog(parentComponent, dialogTitle);
    }
}
