/*
 * Maps WebDAV request paths onto files under one root directory and carries out the read, MKCOL,
 * COPY, MOVE, DELETE and PUT operations on them with java.io.File. Every operation first passes
 * its path through getFile, which creates the root on demand and rejects paths that normalize to a
 * place outside it. getResource wraps an existing file as a directory or plain resource. The move
 * and copy path reuses getResource and delete to look up the source and to clear an existing
 * target. The autoCreateParentFolders flag decides whether MKCOL and PUT create missing ancestor
 * directories or fail with NoSuchParentException; it stays false until setAutoCreateParentFolders
 * is called.
 */
package com.nortetix.webdav.impl;

import com.nortetix.io.IOUtils;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchParentException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceExistsException;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.ResourceManagerCOPYorMOVE;
import com.nortetix.webdav.ResourceManagerDELETE;
import com.nortetix.webdav.ResourceManagerMKCOL;
import com.nortetix.webdav.ResourceManagerPUT;
import com.nortetix.webdav.UnsupportedMediaTypeException;
import com.nortetix.webdav.WebDAV;
import com.nortetix.webdav.WriteResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This {@link ResourceManager} manages a directory tree of files at some root on the server.
 */
public class FileResourceManager
        implements ResourceManager, ResourceManagerMKCOL, ResourceManagerCOPYorMOVE, ResourceManagerDELETE, ResourceManagerPUT {

    private static final Logger log = Logger.getLogger(FileResourceManager.class.getName());

    /**
     * Base directory that every request path is resolved against; getFile creates it with mkdirs
     * on first use if it is missing.
     */
    private File root;
    /**
     * When true, makeFolders and writeResource create missing ancestor directories; when false,
     * which is the default for a boolean field, a missing parent raises NoSuchParentException.
     */
    private boolean autoCreateParentFolders;

    public FileResourceManager(File root) {
        this.root = root;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    public Resource getResource(String path, String href, @Nullable HttpServletRequest request, @Nullable HttpServletResponse response, int depth) throws IOException, NoSuchResourceException, NeedLoginException
    {
        // Resolves the path within the root, so a path escaping the root fails here with
        // IOException before any existence check.
        final File file = getFile(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                // Directory hrefs are given a trailing slash, so "/docs" becomes "/docs/" while
                // "/docs/" is left as is; plain files keep their href unchanged.
                if(href.charAt(href.length() -1 ) != '/'){
                    href += "/";
                }

                final DirectoryFileResource resource = new DirectoryFileResource(file, href);
                if(resource != null) return resource;
            } else {
                final PlainFileResource resource = new PlainFileResource(file, href);
                if(resource != null) return resource;
            }
        }

        // Reached only when the file does not exist, so a missing path is reported by href rather
        // than returned as null.
        throw new NoSuchResourceException(href);
    }

    /**
     * {@inheritDoc}
     */
    public void getResources(Map<String, Resource> hrefs, HttpServletRequest request, HttpServletResponse response) throws IOException, ActionUnauthorizedException, NeedLoginException {
        throw new AbstractMethodError("This feature has not been implemented yet.");
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    public Collection<? extends String> getExtraDavOptions() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void createCollection(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, NoSuchParentException, ResourceExistsException, ActionUnauthorizedException, UnsupportedMediaTypeException {
        final File file = getFile(uri);

        // MKCOL never replaces anything: an existing file or directory at the path is refused.
        if (file.exists()) {
            throw new ResourceExistsException("Attempt to overwrite a collection resource at " + uri + " was refused");
        }

        // Reads a single byte of the body, so any byte at all makes the request fail before a
        // directory is created.
        if(request.getInputStream().read() != -1){
            throw new UnsupportedMediaTypeException("You cannot supply a request body when creating a new collection");
        }

        makeFolders(file);
    }

    /**
     * Depending on the value of {@link #setAutoCreateParentFolders(boolean)}, the file passed to this method will either have
     * its direct path or its complete tree created.
     *
     * @param file     the file that is a directory
     * @throws NoSuchParentException    there is no parent directory to create the given one
     * @throws ActionUnauthorizedException  the operation failed for another reason
     */
    private void makeFolders(File file)
            throws NoSuchParentException, ActionUnauthorizedException
    {
        // A path that is already a directory is left alone, so the method does nothing in that
        // case.
        if (!file.exists() || !file.isDirectory()) {
            // Example with only /root/a existing and file /root/a/b/c: with the flag on, mkdirs
            // creates b and c; with it off, the parent /root/a/b is missing and
            // NoSuchParentException is thrown.
            if (autoCreateParentFolders){
                if (!file.mkdirs()){
                    throw new ActionUnauthorizedException("Could not create directory "+file);
                }

            } else {
                if (!file.getParentFile().exists()){
                    throw new NoSuchParentException("No such parent path: "+file.getParentFile().getPath());
                }

                // mkdir creates only the last path element, which is why the parent check above
                // must run first.
                if (!file.mkdir()){
                    throw new ActionUnauthorizedException("Could not create directory "+file);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean moveTo(String sourceUri, String sourceHref, String targetUri, String targetHref, HttpServletRequest request, HttpServletResponse response, boolean overwrite) throws ActionUnauthorizedException, ResourceExistsException, IOException, NoSuchParentException, NoSuchResourceException, NeedLoginException {
        // Shares its logic with copyTo; passing false makes _moveOrCopy rename the file instead of
        // copying it.
        return _moveOrCopy(sourceUri, targetUri, targetHref, request, response, overwrite, false);
    }

    public boolean copyTo(String sourceUri,
                          String targetUri,
                          String targetHref,
                          HttpServletRequest request,
                          HttpServletResponse response,
                          int depth,
                          boolean overwrite) throws ActionUnauthorizedException, ResourceExistsException, NoSuchParentException, IOException, NeedLoginException, NoSuchResourceException
    {
        return _moveOrCopy(sourceUri, targetUri, targetHref, request, response, overwrite, true);
    }

    public void delete(Resource target, String uri, HttpServletRequest request, HttpServletResponse response) throws ActionUnauthorizedException, IOException {
        // The cast to FileResource is needed to reach the underlying file, so only resources built
        // by this manager are expected here.
        File file = ( (FileResource) target ).getFile();

        // Deleting something already gone counts as success and throws nothing.
        if(!file.exists()){
            return;
        }

        boolean didDelete;
        // File.delete cannot remove a non-empty directory, so directories go through
        // deleteRecursive to empty them first.
        if(file.isDirectory()){
            didDelete = deleteRecursive(file);
        } else {
            didDelete = file.delete();
        }

        if(!didDelete){
            throw new ActionUnauthorizedException("Could not delete the file at " + file.getAbsolutePath());
        }
    }

    /**
     * Deletes depth-first, children before their directory, and stops at the first child that
     * cannot be deleted, returning false; entries deleted before that failure stay deleted.
     */
    private boolean deleteRecursive(File fileToDelete) {
        if(fileToDelete.isDirectory()){
            File[] children = fileToDelete.listFiles();
            for (File child : children) {
                if (!deleteRecursive(child)){
                    return false;
                }
            }
        }

        boolean deleted = fileToDelete.delete();
        if(!deleted){
            // Only the entry that actually failed is logged, because enclosing directories return
            // early above without attempting their own delete.
            log.log(Level.WARNING, "Could not delete " + fileToDelete);
        }

        return deleted;
    }

    private boolean _moveOrCopy(String sourceUri,
                                String targetUri,
                                String targetHref,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                boolean overwrite,
                                boolean copy) throws IOException, ActionUnauthorizedException, NoSuchParentException, ResourceExistsException, NoSuchResourceException, NeedLoginException
    {
        // Looks the source up with depth 0 and the request URI as href, so a missing source ends
        // here with NoSuchResourceException.
        Resource oldLocation = getResource(sourceUri, request.getRequestURI(), request, response, 0);
        File moveFrom = ( (FileResource) oldLocation ).getFile();
        File moveTo = getFile(targetUri);

        // The destination's parent must already exist: neither move nor copy creates ancestors,
        // whatever the autoCreateParentFolders setting.
        if(!moveTo.getParentFile().exists()){
            throw new NoSuchParentException(targetUri);
        }

        boolean overwritten = false;
        // When overwrite is allowed, an existing target is deleted before the transfer, and the
        // returned flag lets the caller tell a replacement from a new resource.
        if (moveTo.exists()) {
            overwritten = true;
            if (!overwrite){
                throw new ResourceExistsException("Attempt to ovewrite a resource at " + targetUri + " was refused because the overwrite parameter was false");
            }

            Resource r = getResource(targetUri, targetHref, request, response, 1);
            delete(r, targetUri, request, response);
        }

        if (copy) {
            // IOException from the copy is reported as ActionUnauthorizedException, so copy and
            // move fail with the same exception type.
            try {
                if(moveFrom.isDirectory()){
                    IOUtils.copyDirectory(moveFrom, moveTo);
                } else {
                    IOUtils.copyFile(moveFrom, moveTo);
                }
            }
            catch (IOException e) {
                throw new ActionUnauthorizedException("Could not move "+moveFrom+" to "+moveTo);
            }
        }

        else {
            // renameTo reports failure only through its boolean result, which is turned into an
            // exception here.
            if(!moveFrom.renameTo(moveTo)){
                throw new ActionUnauthorizedException("Could not move "+moveFrom+" to "+moveTo);
            }
        }

        return overwritten;
    }

    /**
     * Get the real file abstraction for an URI path, resolved against the files root.  The root is created if it
     * does not exist yet.  Paths that would resolve to a location outside of the root are rejected.
     *
     * @param uri   the uri of the resource, passed along with the request
     * @return      a {@link File} abstraction for the given resource URI
     * @throws IOException  the root could not be created, or the uri resolves outside of the root
     */
    private File getFile(String uri) throws IOException {
        // Creating the root lazily lets the manager be built with a root that does not exist yet.
        if(!root.exists()){
            if(!root.mkdirs()){
                throw new IOException("Could not create WebDAV files root at "+root.getAbsolutePath());
            }

            log.info("Created new WebDAV files root at " + root.getAbsolutePath());
        }

        // "/" is mapped to the empty string so that the root URI resolves to the root directory
        // itself.
        if("/".equals(uri)){
            uri = "";
        }

        final File file = new File(root, uri);
        // Both paths are made absolute and normalized before comparing, so ".." segments are
        // collapsed: with root /data, the uri "../etc" resolves to /etc, which does not start with
        // /data and is refused. Path.startsWith compares whole elements, so /data2 is not treated
        // as inside /data.
        final java.nio.file.Path base = root.toPath().toAbsolutePath().normalize();
        final java.nio.file.Path resolved = file.toPath().toAbsolutePath().normalize();
        if (!resolved.startsWith(base)) {
            throw new IOException("Path is outside of the WebDAV files root: " + uri);
        }

        return file;
    }

    public WriteResult writeResource(String uri, InputStream in, HttpServletRequest request, HttpServletResponse response) throws ResourceExistsException, NoSuchParentException, IOException {
        File targetFile = getFile(uri);
        // PUT only writes plain files, so a directory at the target path is refused rather than
        // replaced.
        if (targetFile.isDirectory()){
            throw new ResourceExistsException("Attempt to overwrite a collection resource at "+uri+" was refused");
        }
        
        if (!targetFile.getParentFile().exists()) {
            if (autoCreateParentFolders){
                targetFile.getParentFile().mkdirs();
            } else {
                throw new NoSuchParentException("No such parent path: "+targetFile.getParentFile().getPath());
            }
        }

        // Must be read before the stream below is opened, because opening a FileOutputStream
        // creates the file and would make every write look like an overwrite.
        final boolean didOverwrite = targetFile.exists();

        FileOutputStream out = new FileOutputStream(targetFile);
        try {
            WebDAV.writeInputToOutput(in, out);
        } finally {
            in.close();
            out.close();
        }

        // The ETag is taken after the streams are closed, so it reflects the finished write.
        return new WriteResult(didOverwrite, eTagForFile(targetFile));
    }

    /**
     * Builds a quoted ETag from the modification time in milliseconds: a lastModified of 1234
     * gives "1234" with the quotes included, so the value changes whenever a rewrite changes the
     * timestamp.
     */
    private String eTagForFile(File theFile) {
        return '"' + String.valueOf(theFile.lastModified()) + '"';
    }


    @SuppressWarnings({"SameParameterValue"})
    public void setAutoCreateParentFolders(boolean autoCreateParentFolders) {
        this.autoCreateParentFolders = autoCreateParentFolders;
    }

    boolean isAutoCreateParentFolders() {
        return autoCreateParentFolders;
    }
}
