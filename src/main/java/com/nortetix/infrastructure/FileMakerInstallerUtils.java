package com.nortetix.infrastructure;

import com.nortetix.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Locates the Tomcat of a FileMaker Server's Web Publishing Engine, deploys into it and edits the
 * JK mounts of its web server connector. The server folder is the system property fmsDir when set,
 * else the usual install folder on this system; it is looked up on every call.
 */
public class FileMakerInstallerUtils {
    private static final Logger log = Logger.getLogger(FileMakerInstallerUtils.class.getName());

    private File getFmsDir() {
        String fmsDir = System.getProperty("fmsDir");
        if (fmsDir != null) {
            return new File(fmsDir);
        }
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Mac")) {
            return new File("/Library/FileMaker Server");
        } else if (osName.startsWith("Windows")) {
            return new File("C:\\Program Files\\FileMaker\\FileMaker Server");
        } else {
            return new File("/opt/FileMaker/FileMaker Server");
        }
    }

    public File getTomcatDir() throws FileMakerConfigurationException {
        File tomcatDir = new File(getFmsDir(), "Web Publishing/publishing-engine/jwpc-tomcat");
        if (!tomcatDir.isDirectory()) {
            throw new FileMakerConfigurationException("Could not find the FileMaker Server Web Publishing Engine at " + tomcatDir.getAbsolutePath()
                    + ".\nMake sure FileMaker Server is installed, or set the fmsDir system property to its folder.");
        }
        return tomcatDir;
    }

    public File getWebApps() throws FileMakerConfigurationException {
        return new File(getTomcatDir(), "webapps");
    }

    /**
     * @return the JK mount file of the web server connector, one "/path/*=worker" mapping a line
     */
    public File getJKFile() throws FileMakerConfigurationException {
        File jkFile = new File(getTomcatDir(), "conf/uriworkermap.properties");
        if (!jkFile.isFile()) {
            throw new FileMakerConfigurationException("Could not find the web server connector configuration at " + jkFile.getAbsolutePath()
                    + ".\nMake sure the FileMaker Server Web Publishing Engine is installed and enabled.");
        }
        return jkFile;
    }

    /**
     * @return the mount points that the JK file does not map yet; empty when all are in place
     */
    public List<String> checkExistingMounts(List<String> mountPoints) throws FileMakerConfigurationException, IOException {
        List<String> mapped = new ArrayList<String>();
        for (String line : readJKText().split("\r?\n")) {
            String pattern = mappingPart(line, 0);
            if (pattern != null) {
                mapped.add(pattern);
            }
        }
        List<String> missing = new ArrayList<String>();
        for (String mountPoint : mountPoints) {
            if (!mapped.contains(mountPattern(mountPoint))) {
                missing.add(mountPoint);
            }
        }
        return missing;
    }

    /**
     * Adds a mapping for each mount point not mapped yet, to the worker the existing mappings use, or
     * when add is false removes the mappings of the mount points. All other lines stay as they are.
     */
    public void writeJKMounts(List<String> mountPoints, boolean add) throws FileMakerConfigurationException, IOException {
        String text = readJKText();
        String eol = text.contains("\r\n") ? "\r\n" : "\n";
        List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n")));
        if (add) {
            String worker = null;
            for (int i = 0; i < lines.size() && worker == null; i++) {
                worker = mappingPart(lines.get(i), 1);
            }
            List<String> missing = checkExistingMounts(mountPoints);
            if (!missing.isEmpty() && worker == null) {
                throw new FileMakerConfigurationException("No existing mapping found in " + getJKFile().getAbsolutePath() + " to take the worker name from.");
            }
            for (String mountPoint : missing) {
                lines.add(mountPattern(mountPoint) + "=" + worker);
            }
        } else {
            List<String> patterns = new ArrayList<String>();
            for (String mountPoint : mountPoints) {
                patterns.add(mountPattern(mountPoint));
            }
            List<String> kept = new ArrayList<String>();
            for (String line : lines) {
                if (!patterns.contains(mappingPart(line, 0))) {
                    kept.add(line);
                }
            }
            lines = kept;
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append(eol);
        }
        Files.write(getJKFile().toPath(), out.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The file is read and written as bytes, so characters outside ASCII stay as they were.
     */
    private String readJKText() throws FileMakerConfigurationException, IOException {
        return new String(Files.readAllBytes(getJKFile().toPath()), StandardCharsets.ISO_8859_1);
    }

    private static String mountPattern(String mountPoint) {
        return "/" + mountPoint + "/*";
    }

    /**
     * @return the trimmed pattern (index 0) or worker (index 1) of a mapping line, null for a comment,
     * blank or other line
     */
    private static String mappingPart(String line, int index) {
        String trimmed = line.trim();
        int equals = trimmed.indexOf('=');
        if (trimmed.startsWith("#") || equals < 0) {
            return null;
        }
        return (index == 0 ? trimmed.substring(0, equals) : trimmed.substring(equals + 1)).trim();
    }

    /**
     * Copies a file or a whole folder tree.
     */
    public void copyDirectory(File from, File to) throws IOException {
        IOUtils.copyDirectory(from, to);
    }

    /**
     * Restarts the Web Publishing Engine with FileMaker Server's command line tool, which must be on
     * the PATH.
     *
     * @throws IOException when the tool cannot be run or reports a failure
     */
    public void restartWebServer() throws IOException {
        log.info("Restarting the Web Publishing Engine");
        Process process = new ProcessBuilder("fmsadmin", "restart", "wpe", "-y").redirectErrorStream(true).start();
        // Nothing is typed in, so a prompt ends instead of waiting.
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            IOUtils.writeInputToOutput(in, output, 8192);
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException("Interrupted while restarting the Web Publishing Engine", e);
        }
        log.info("fmsadmin: " + output.toString().trim());
        if (exitCode != 0) {
            throw new IOException("fmsadmin restart wpe failed with exit code " + exitCode + ": " + output.toString().trim());
        }
    }
}
