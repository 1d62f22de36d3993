/*
 * Installs and removes the DocuBin web application on the web server's Tomcat. Installation checks
 * that DocuBin.war is in the working directory, registers the JK mount points, clears any earlier
 * DocuBin directory, copies the war into webapps and restarts the server. Uninstallation reverses
 * these steps. main opens an InstallerGUI around a new instance on the Swing event thread.
 */
package com.nortetix.docubin;

import com.nortetix.infrastructure.AbstractInstaller;
import com.nortetix.infrastructure.FileMakerConfigurationException;
import com.nortetix.infrastructure.FileMakerInstallerUtils;
import com.nortetix.infrastructure.InstallerGUI;
import com.nortetix.io.IOUtils;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DocuBinInstaller extends AbstractInstaller {
    private static final Logger log = Logger.getLogger(DocuBinInstaller.class.getName());
    private static final FileMakerInstallerUtils utils = new FileMakerInstallerUtils();
    /**
     * Both spellings of the mount name are written and removed together; Arrays.asList gives a
     * fixed-size list.
     */
    private static final List<String> mountPoints = Arrays.asList(new String[]{"DocuBin", "docubin"});
    /**
     * A relative path, resolved against the process working directory, so the installer must be
     * started from the folder that holds the war.
     */
    private static final File war = new File("DocuBin.war");

    /**
     * Each message is read in full from a resource beside this class during construction; the
     * IOException this can throw is why the constructor declares it.
     */
    private final String installInstructions = IOUtils.urlConnectionAsString(getClass().getResource("InstallInstructions.html").openConnection());
    private final String successMessage = IOUtils.urlConnectionAsString(getClass().getResource("SuccessMessage.html").openConnection());
    private final String uninstallMessage = IOUtils.urlConnectionAsString(getClass().getResource("UninstallMessage.html").openConnection());


    public DocuBinInstaller() throws IOException {
    }

    public boolean isInstalled() throws FileMakerConfigurationException, IOException {
        // True when a DocuBin directory already exists under webapps, or when checkExistingMounts
        // returns an empty list for the two mount names.
        return new File(utils.getWebApps(), "DocuBin").exists() || utils.checkExistingMounts(mountPoints).isEmpty();
    }

    public void runInstaller() throws FileMakerConfigurationException, IOException {
        if(!war.exists()) {
            throw new RuntimeException("Could not locate the "+war.getAbsolutePath()+" file. Installation cannot continue, please try re-downloading."
                    + "\nBe sure not to move any of the directory contents before running the installer.");
        }
        log.info("Writing DocuBin info to Tomcat config file at "+ utils.getJKFile());
        // The mounts are written before the old directory is removed and the war is copied.
        utils.writeJKMounts(mountPoints, true);
        deleteWebDir();
        // Now deploy
        log.log(Level.INFO, "Copying DocuBin to WebApps");
        utils.copyDirectory(war, new File(utils.getWebApps(), war.getName()));

        // A failed restart does not fail the install: it is logged, and the user is told to
        // restart the server themselves.
        try {
            utils.restartWebServer();
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not restart web server", e);
            Frame rootFrame = JOptionPane.getRootFrame();
            JOptionPane.showMessageDialog(rootFrame, "DocuBin was installed successfully, but the web server could not be restarted. "
                    + "You will need to restart it yourself, or restart the computer.");
        }
    }

    public void runUninstaller() throws FileMakerConfigurationException, IOException {
        if(isInstalled()) {
            log.log(Level.INFO, "Removing DocuBin Enterprise Integration...");
            File warFile = new File(utils.getWebApps(), war.getName());
            // The && short-circuits, so a war that is already gone counts as removed; a failed
            // deletion stops the uninstall before the mounts are removed.
            if(warFile.exists() && !IOUtils.deleteRecursive(warFile)) {
                throw new IOException("Can't delete the previous version at "+warFile.getAbsolutePath()+", "
                        + "please make sure you are logged in with an administrative account.");
            }
            deleteWebDir();
            utils.writeJKMounts(mountPoints, false);
            log.log(Level.INFO, "Done removing DocuBin.");
        }
    }

    /**
     * Removes the installation directory for the webapp developed from the war file.
     */
    private void deleteWebDir() throws FileMakerConfigurationException, IOException {
        if(isInstalled()) {
            File webDir = new File(utils.getWebApps(), "DocuBin");
            if(webDir.exists() && !IOUtils.deleteRecursive(webDir)) {
                throw new IOException("Can't delete "+webDir.getAbsolutePath()+". Try stopping the Web Publishing Engine during installation.");
            }
        }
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

    public String getProductTitle() {
        return "DocuBin Enterprise Integration";
    }

    public static void main(String...args) throws IOException {
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    new InstallerGUI(new DocuBinInstaller()).run();
                } catch (Throwable e) {
                    log.log(Level.SEVERE, "Installation failed: " + e, e);
                    JOptionPane.showMessageDialog(null, e.toString());
                }
            }
        };
        // main returns at once. Any Throwable, including a failure to read the HTML resources in
        // the constructor, is logged and shown in a dialog.
        EventQueue.invokeLater(runnable);
    }
}
