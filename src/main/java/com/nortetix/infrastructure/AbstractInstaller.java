package com.nortetix.infrastructure;

import com.nortetix.exception.UserCanceledException;

import java.io.IOException;

/**
 * An installer that InstallerGUI can run: it tells whether its product is installed, installs and
 * uninstalls it, and supplies the HTML pages and the title that the window shows.
 */
public abstract class AbstractInstaller {

    public abstract boolean isInstalled() throws FileMakerConfigurationException, IOException;

    /**
     * @throws UserCanceledException if the user chooses not to proceed
     */
    public abstract void runInstaller() throws FileMakerConfigurationException, IOException, UserCanceledException;

    public abstract void runUninstaller() throws FileMakerConfigurationException, IOException;

    /**
     * @return HTML shown when the installer opens
     */
    public abstract String getInstallInstructions();

    /**
     * @return HTML shown after a successful install
     */
    public abstract String getSuccessMessage();

    /**
     * @return HTML shown after a successful uninstall
     */
    public abstract String getUninstallMessage();

    public abstract String getProductTitle();
}
