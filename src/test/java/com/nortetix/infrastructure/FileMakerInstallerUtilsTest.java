/*
 * Checks how FileMakerInstallerUtils reads and edits the mount file of a temporary server tree
 * named by fmsDir. The test writes a file with CRLF endings, a comment, a blank line, a spaced
 * mount and a longer mount for Ab. It then adds mounts twice and removes them, comparing the whole
 * file each time; clearServer removes fmsDir after the test.
 */
package com.nortetix.infrastructure;

import com.nortetix.io.IOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class FileMakerInstallerUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearServer() {
        System.clearProperty("fmsDir");
    }

    @Test
    public void jkMountsUseTheExistingWorkerAndKeepOtherLines() throws Exception {
        File fms = tmp.newFolder("fms");
        File conf = new File(fms, "Web Publishing/publishing-engine/jwpc-tomcat/conf");
        assertEquals(true, conf.mkdirs());
        File jkFile = new File(conf, "uriworkermap.properties");
        String original = "# mounts\r\n\r\n/fmi/* = engine\r\n/Ab/*/more=engine\r\n";
        Files.write(jkFile.toPath(), original.getBytes(StandardCharsets.ISO_8859_1));
        System.setProperty("fmsDir", fms.getPath());
        FileMakerInstallerUtils utils = new FileMakerInstallerUtils();

        // Neither name is mounted yet, so both come back; Ab and ab count as different names.
        assertEquals(Arrays.asList("Ab", "ab"), utils.checkExistingMounts(Arrays.asList("Ab", "ab")));
        utils.writeJKMounts(Arrays.asList("Ab"), true);
        // Writing Ab twice adds it only once, and new lines use the worker "engine" from the file
        // with its CRLF endings.
        utils.writeJKMounts(Arrays.asList("Ab", "ab"), true);
        assertEquals(original + "/Ab/*=engine\r\n/ab/*=engine\r\n", IOUtils.fileAsString(jkFile));
        // Only names without a mount come back: ab is mounted now, cd is not.
        assertEquals(Collections.singletonList("cd"), utils.checkExistingMounts(Arrays.asList("ab", "cd")));

        // Removing both mounts gives back the exact original text, comment, blank line and other
        // mounts included.
        utils.writeJKMounts(Arrays.asList("Ab", "ab"), false);
        assertEquals(original, IOUtils.fileAsString(jkFile));
    }
}
