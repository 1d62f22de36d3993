/*
 * Tests DefaultInstaller through a small subclass against a fresh copy of the server tree from
 * stubs/fms for each test. copyServer copies the tree into a temp folder, keeps the paths of its
 * webapps folder and mount file, and sets fmsDir to the copy; clearServer removes the property
 * again. The tests check that uninstalling removes only the sample product's war, folder and mount
 * line, that the configuration check needs the mount file, and that a direct install is refused
 * and leaves the server untouched.
 */
package com.nortetix.infrastructure;

import com.nortetix.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs DefaultInstaller for a sample product against a copy of the FileMaker Server stand-in in
 * stubs/fms; its pages are the test resources beside this class.
 */
public class DefaultInstallerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File webApps;
    private File jkFile;

    /**
     * Minimal product: only the servlet name and title are given, both "Sample", which gives the
     * names of the war, folder and mount line the tests look for.
     */
    public static class SampleInstaller extends DefaultInstaller {
        public SampleInstaller() throws IOException {
        }

        @Override protected String getServletName() { return "Sample"; }

        @Override public String getProductTitle() { return "Sample"; }
    }

    @Before
    public void copyServer() throws Exception {
        File fms = tmp.newFolder("fms");
        // basedir, if set, roots the path to the tree; otherwise it is taken from the working
        // directory.
        IOUtils.copyDirectory(new File(System.getProperty("basedir", "."), "stubs/fms/server"), fms);
        File tomcat = new File(fms, "Web Publishing/publishing-engine/jwpc-tomcat");
        webApps = new File(tomcat, "webapps");
        jkFile = new File(tomcat, "conf/uriworkermap.properties");
        // Set before any installer is built so it finds the copied tree; cleared after each test
        // so later tests do not inherit it.
        System.setProperty("fmsDir", fms.getPath());
    }

    @After
    public void clearServer() {
        System.clearProperty("fmsDir");
    }

    @Test
    public void uninstallRemovesTheProductOnly() throws Exception {
        SampleInstaller installer = new SampleInstaller();
        assertFalse(installer.isInstalled());
        // What an install leaves: the mount, the war and the folder the engine unpacks it into.
        new FileMakerInstallerUtils().writeJKMounts(Arrays.asList("Sample"), true);
        // Copying the mount file as the war only gives the war some bytes; its content does not
        // matter here.
        IOUtils.copyFile(jkFile, new File(webApps, "Sample.war"));
        assertTrue(new File(webApps, "Sample/WEB-INF").mkdirs());
        assertTrue(installer.isInstalled());

        installer.runUninstaller();
        assertFalse(new File(webApps, "Sample.war").exists());
        assertFalse(new File(webApps, "Sample").exists());
        String jk = IOUtils.fileAsString(jkFile);
        assertFalse(jk, jk.contains("/Sample/*"));
        assertTrue(jk, jk.contains("/fmi/*=wpe_worker"));
        assertFalse(installer.isInstalled());
    }

    @Test
    public void checkConfigurationFailsWithoutTheJKFile() throws Exception {
        SampleInstaller installer = new SampleInstaller();
        installer.checkConfiguration();
        // Passes first with the file present; after deleting it the same call must throw, and the
        // empty catch is the passing path.
        assertTrue(jkFile.delete());
        try {
            installer.checkConfiguration();
            fail("no JK file");
        } catch (FileMakerConfigurationException expected) {
        }
    }

    @Test
    public void installIsRefusedUnlessStartedByThePlatformInstaller() throws Exception {
        String jkBefore = IOUtils.fileAsString(jkFile);
        try {
            new SampleInstaller().runInstaller();
            fail("started without the installer application");
        } catch (FileMakerConfigurationException expected) {
            // The message must name the installer application as the reason.
            assertTrue(expected.getMessage(), expected.getMessage().contains("installer application"));
        }
        // A refused install leaves the mount file unchanged and webapps with only the one entry it
        // held after the copy.
        assertEquals(jkBefore, IOUtils.fileAsString(jkFile));
        assertEquals(1, webApps.list().length);
    }
}
