/*
 * Tests DocuBinInstaller against a copy of the server folder tree kept in stubs/fms, reached
 * through the fmsDir system property that copyServer sets and clearServer removes. Install runs
 * through main in a child JVM whose working folder is the one that may hold DocuBin.war, with
 * stubs/fms first on PATH; its exit code is returned and its output kept in childOutput for
 * failure messages. Uninstall and isInstalled run in the test's own JVM on the same copied tree.
 * The tests then check the war in webapps and the worker mappings in uriworkermap.properties.
 */
package com.nortetix.docubin;

import com.nortetix.infrastructure.FileMakerConfigurationException;
import com.nortetix.io.IOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
 * Runs the installer's jobs against a copy of the FileMaker Server stand-in in stubs/fms. The
 * installer finds DocuBin.war in its working folder, so Install runs in a child JVM started there.
 */
public class DocuBinInstallerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolved against the basedir system property when it is set, else against the current
     * folder.
     */
    private static final File standIn = new File(System.getProperty("basedir", "."), "stubs/fms");
    private File fms;
    private File webApps;
    private File jkFile;
    private String childOutput;

    @Before
    public void copyServer() throws Exception {
        fms = tmp.newFolder("fms");
        IOUtils.copyDirectory(new File(standIn, "server"), fms);
        File tomcat = new File(fms, "Web Publishing/publishing-engine/jwpc-tomcat");
        webApps = new File(tomcat, "webapps");
        jkFile = new File(tomcat, "conf/uriworkermap.properties");
        // Each test works on its own copy, so installs and uninstalls leave stubs/fms itself
        // unchanged.
        System.setProperty("fmsDir", fms.getPath());
    }

    @After
    public void clearServer() {
        System.clearProperty("fmsDir");
    }

    /**
     * What the Install button runs, in a child JVM; its exception, if any, ends up in childOutput.
     */
    public static void main(String[] args) throws Exception {
        new DocuBinInstaller().runInstaller();
    }

    private int installFrom(File folder) throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The child gets this JVM's class path, runs headless and gets fmsDir on its command line,
        // because system properties set here do not pass to a new process.
        ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-DfmsDir=" + fms.getPath(),
                "-cp", System.getProperty("java.class.path"), DocuBinInstallerTest.class.getName());
        builder.directory(folder).redirectErrorStream(true);
        // Putting stubs/fms first on PATH makes commands the installer launches by name resolve
        // there before the system's own.
        builder.environment().put("PATH", standIn.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        // Error output is merged into this stream, and reading all of it before waitFor keeps the
        // child from blocking on a full pipe.
        childOutput = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    private int installFromDownload() throws Exception {
        File download = tmp.newFolder("download");
        // The war holds only the text war, so the deployed copy can be checked by content.
        Files.write(new File(download, "DocuBin.war").toPath(), "war".getBytes(StandardCharsets.UTF_8));
        return installFrom(download);
    }

    @Test
    public void installDeploysTheWarAndMapsBothSpellings() throws Exception {
        assertEquals(childOutput, 0, installFromDownload());
        assertEquals("war", IOUtils.fileAsString(new File(webApps, "DocuBin.war")));
        String jk = IOUtils.fileAsString(jkFile);
        // Both spellings of the context path must map to wpe_worker, each on a line ending in a
        // newline.
        assertTrue(jk, jk.contains("/DocuBin/*=wpe_worker\n") && jk.contains("/docubin/*=wpe_worker\n"));
        assertTrue(new DocuBinInstaller().isInstalled());
    }

    @Test
    public void uninstallRemovesTheWarAndItsMappingsOnly() throws Exception {
        assertEquals(childOutput, 0, installFromDownload());
        // The web publishing engine unpacks the war into this folder.
        assertTrue(new File(webApps, "DocuBin/WEB-INF").mkdirs());
        DocuBinInstaller installer = new DocuBinInstaller();
        installer.runUninstaller();
        assertFalse(new File(webApps, "DocuBin.war").exists());
        assertFalse(new File(webApps, "DocuBin").exists());
        String jk = IOUtils.fileAsString(jkFile);
        assertFalse(jk, jk.contains("/DocuBin/*") || jk.contains("/docubin/*"));
        assertTrue(jk, jk.contains("/fmi/*=wpe_worker"));
        assertFalse(installer.isInstalled());
    }

    @Test
    public void installWithoutTheWarOrTheServerChangesNothing() throws Exception {
        String jkBefore = IOUtils.fileAsString(jkFile);
        // From a folder without DocuBin.war the child exits with 1 and reports the missing file.
        assertEquals(1, installFrom(tmp.newFolder("elsewhere")));
        assertTrue(childOutput, childOutput.contains("Could not locate the ") && childOutput.contains("DocuBin.war file"));
        assertEquals(jkBefore, IOUtils.fileAsString(jkFile));
        // webapps still holds only the one entry it had after the copy.
        assertEquals(1, webApps.list().length);

        // With fmsDir pointing at an empty folder, isInstalled throws
        // FileMakerConfigurationException instead of answering false.
        System.setProperty("fmsDir", tmp.newFolder("noServer").getPath());
        try {
            new DocuBinInstaller().isInstalled();
            fail("no server");
        } catch (FileMakerConfigurationException expected) {
        }
    }
}
