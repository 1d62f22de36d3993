package com.nortetix.docubin;

import com.nortetix.docubin.ws.AuthenticatedUser;
import com.nortetix.docubin.ws.DocuBin;
import com.nortetix.docubin.ws.WsmChildContent;
import com.nortetix.docubin.ws.WsmResult;
import com.nortetix.docubin.ws.WsmShortInfoChildren;
import com.nortetix.docubin.ws.WsmSuperContainerPath;
import com.nortetix.docubin.ws.WsmSystemInfo;
import com.nortetix.fmkit.types.InputStreamInfo;
import com.nortetix.io.IOUtils;
import com.nortetix.scribe.ModelFactory;
import com.nortetix.scribe.ScribeModel;
import com.nortetix.servlet.ServletUtil;
import com.nortetix.servlet.UnsupportedAuthenticationException;
import com.nortetix.shared.DebugTimer;
import com.nortetix.supercontainer.plugin.MetadataFlags;
import com.nortetix.supercontainer.plugin.SCPluginModel;
import com.nortetix.supercontainer.plugin.SCResourceInfo;
import com.nortetix.supercontainer.plugin.UnlicensedException;
import com.nortetix.util.TimedCollection;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.AlreadyLockedException;
import com.nortetix.webdav.BadRequestException;
import com.nortetix.webdav.Cache;
import com.nortetix.webdav.IllegalRequestException;
import com.nortetix.webdav.LockManager;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchParentException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.PlainResource;
import com.nortetix.webdav.PreconditionFailedException;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceExistsException;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.ResourceManagerCOPYorMOVE;
import com.nortetix.webdav.ResourceManagerDELETE;
import com.nortetix.webdav.ResourceManagerLOCK;
import com.nortetix.webdav.ResourceManagerMKCOL;
import com.nortetix.webdav.ResourceManagerPUT;
import com.nortetix.webdav.UnsupportedMethodException;
import com.nortetix.webdav.WebDAV;
import com.nortetix.webdav.WriteResult;
import com.nortetix.webdav.impl.FileResourceManager;
import javax.xml.datatype.DatatypeFactory;
import com.sun.xml.ws.server.UnsupportedMediaException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.soap.SOAPFaultException;

import org.jetbrains.annotations.NotNull;

/**
 * A ResourceManager acts as a filter between the server and a collection of resources that are associated with a path in
 * this filesystem.<br> 
 * This resource manager is based on a Docubin Web Service API; it is a keystone for providing WebDAV access to a Docubin database.
 * Allows reading, writing and locking of resources.
 */
public class DocuBinResourceManager implements ResourceManager,
        ResourceManagerCOPYorMOVE, ResourceManagerDELETE,
        ResourceManagerMKCOL, ResourceManagerPUT, ResourceManagerLOCK {

    // -------------------------------------------- Constants and Variables

    private static final Logger log =  Logger.getLogger(DocuBinResourceManager.class.getName());
    private final DocuBin webService;
    private final DocuBinServlet docuBinServlet;
    private final FileResourceManager fileCache;

    /**
     * Paths that are reported as nonexistent for a short amount of time.
     */
    private final Collection<String> temporaryInvisibleFiles;

    /**
     * Paths that are kept in the local file cache instead of in DocuBin.
     */
    private static final Set<String> extraLocalFiles = Collections.synchronizedSet(new HashSet<String>());

    private SCPluginModel superContainer;

    private final Cache cache;

    // --------------------------------------------------------- Construction

	public DocuBinResourceManager(final File root, final DocuBin webService,
			final DocuBinServlet docuBinServlet) {
		super();

		this.fileCache = new FileResourceManager(root);
		fileCache.setAutoCreateParentFolders(true);
		this.webService = webService;
		this.docuBinServlet = docuBinServlet;
		this.temporaryInvisibleFiles = new TimedCollection<String>(Collections.synchronizedSet(new HashSet<String>()), 10 * 1000L) {
            @Override
            public void onTrigger(final String uri) {
                remove(uri);
            }
        };
        final int cacheDuration = 10 * 1000;
        cache = new Cache(200, cacheDuration) {
            @Override
            protected String getUserIdentifier(final HttpServletRequest request) {
                return getAuthHeader(request);
            }
        };
	}

    FileResourceManager getFileCache() {
        return fileCache;
    }

    // --------------------------------------------------------- Lock Methods

    @Override
    public Collection<? extends String> getExtraDavOptions() {
        return null;
    }


	public void lock(final String uri, String href, final String owner, 
			final LockManager.LockScope scope, final int depth,
			final HttpServletRequest request, final HttpServletResponse response) 
	throws AlreadyLockedException, NeedLoginException, IOException, 
	ActionUnauthorizedException, NoSuchResourceException {

		/**
		 * If the resource doesn't exist yet, an empty placeholder is written to the local file cache.
		 */
		boolean writeBogusFile = false;

		try {
			@SuppressWarnings("unused")
			final Resource fakeLockOldFile = getResource(uri, href, request, response, 0);
		} catch (final NoSuchResourceException nsre) {
			writeBogusFile = true;

			// NOP
		}

		if (writeBogusFile) {
			// Try to write a file quietly.
			try {
				fileCache.writeResource(uri, new ByteArrayInputStream(new byte[0]), request, response);

				extraLocalFiles.add(uri);

			} catch (final Exception ignore) {
				// NOP
			}		
		}

	}

	public void unlock(final String uri, final String href, final HttpServletRequest request, 
			final HttpServletResponse response) {
	}

	// ------------------------------------------- ResourceManager Methods


	/**
	 * 
	 * @param deleteTarget
	 * @param uri
	 * @param request
	 * @param response
	 * @throws ActionUnauthorizedException If the current user doesn't have the right to do this.
	 * @throws IOException
	 * @throws NeedLoginException If the user is not logged in.
	 * @throws NoSuchResourceException If the resource does not exist.
	 */
	public void delete(final Resource deleteTarget, final String uri, final HttpServletRequest request, 
			final HttpServletResponse response) 
	throws ActionUnauthorizedException, IOException, NoSuchResourceException, NeedLoginException {

		if (deleteTarget instanceof DocuBinResource) {
			log.config("DocuBinWS: markDeleted " + uri);
			webService.markDeleted(uri, getUser(request));
				
			if (deleteTarget instanceof DocuBinFile) {
				// Delete a URL:
				final String scPath = ((DocuBinFile) deleteTarget).getSuperContainerPath();
				try {
					getSuperContainer(request).delete(scPath);

				} catch (final Exception e) {
					log.log(Level.WARNING, "Document " + uri + " was successfully deleted from DocuBin, but the corresponding URL " + scPath + " could not be deleted from SuperContainer: " + e.toString(), e);
				}
			}
		}

		try {
			final Resource cacheTarget = fileCache.getResource(uri, request.getRequestURI(), request, response, 1);

			removeFromFileCache(fileCache, cacheTarget, uri, request, response);			

		} catch (final Exception e) {
			log.log(Level.FINER, "Could not delete file from file cache: ", e);
		}			

		cache.invalidate(WebDAV.getParentForPath(uri), false);
		// Resources with this uri are deleted; mark as such.
		cache.putResource(uri, request, Cache.NO_SUCH_RESOURCE);
	}

	public void getResources(final Map<String, Resource> hrefs,final HttpServletRequest request, final HttpServletResponse response)
	throws IOException, ActionUnauthorizedException, NeedLoginException {
		throw new AbstractMethodError("This feature has not been implemented yet.");
	}

	@NotNull public Resource getResource(String uri, String href, final HttpServletRequest request,
			final HttpServletResponse response, final int depth) 
	throws IOException, ActionUnauthorizedException, NeedLoginException, 
	NoSuchResourceException {	

        href = href.replaceAll(" ", "%20");

		// A blank path on the server is presented as the root.
		if (uri .length() == 0) {
			uri = "/";
		}

		// This is the basic technique of invisibility - always act like these documents never existed.
		if (temporaryInvisibleFiles.contains(uri)) {
			throw new NoSuchResourceException(href);
		}

		// Certain files and directories are reserved for use by the operating system.
		// They should never be written to the Docubin server.
		if (isResourceVisible(uri, true)) {
				
			try {
				try {		

					Resource result = cache.getResource(uri, request, response);
					if (result == Cache.NO_SUCH_RESOURCE) {
						throw new NoSuchResourceException(href);
					}

					if (result == null) {
						log.config(Thread.currentThread().getName() + ": STEP2 - Getting depth-1 for " + uri);
	                    DebugTimer dt = new DebugTimer("DocuBinWS: getItemAndChildrenShortInfo " + uri);
						final WsmShortInfoChildren infoWithChildren = webService.getItemAndChildrenShortInfo(uri, getUser(request));
	                    dt.stop();
						long modStamp = 0;
						if (infoWithChildren.getDateModified() != null) {
							modStamp = infoWithChildren.getDateModified().toGregorianCalendar().getTimeInMillis();
						}

						// Type 0 is a folder
						if (infoWithChildren.getType().shortValue() == 0) {
							final DocuBinFolder folder = new DocuBinFolder(this, uri, href, modStamp, fileCache);

							folder.getChildren(request, infoWithChildren);

							try {
								cache.putResource(uri, request, folder.clone());
								result = folder;
							} catch (final CloneNotSupportedException e) {
								throw new RuntimeException(e);
							}

						} else {
							long childSize = 0;
							if (infoWithChildren.getFileSize() != null) {
								childSize = infoWithChildren.getFileSize().longValue();
							}
							result = new DocuBinFile(this, uri, href, modStamp, childSize, infoWithChildren.getSuperContainerPath());
							cache.putResource(uri, request, result);
						}
					}

					if (result != null) {
						return result;
					}

				} catch (final SOAPFaultException e) {
					final String message = e.getMessage();
					if (message.contains("database denied") || e.getMessage().contains("not authorized")) {

						throw new NeedLoginException(docuBinServlet.getRealm());

					} else if (e.getMessage().contains("Error 401.")) {

					    cache.putResource(uri, request, Cache.NO_SUCH_RESOURCE);
						
						throw new NoSuchResourceException(href);

					} else if (e.getMessage().contains("Error 200.")) {

						throw new ActionUnauthorizedException(e.getMessage());

					} else {
						throw e;
					}

				} catch (final UnsupportedMediaException e) {

					final IOException ioe = new IOException("It does not appear that Web Services Manager is running on the DocuBin server. Please contact ExampleCorp for deployment help. Error message: " + e);
					ioe.initCause(e);
					throw ioe;

				}
			} catch (final NoSuchResourceException e) {

			    if (uri.endsWith("/")) {
			        // A missing collection is not looked up in the local file cache.
			        throw new NoSuchResourceException(href);
			    }

				final Resource resource = fileCache.getResource(uri, href, request, response, depth); // if the file cache throws the exception, let it go.

				extraLocalFiles.add(uri);

				if (resource != null) {
					return resource;
				}
			}

		} else {

			final Resource resource = fileCache.getResource(uri, href, request, response, depth); // if the file cache throws the exception, let it go.

			if (resource != null) {
				return resource;
			}

		}

		throw new IllegalStateException("It should be impossible to leave the DocuBinResourceManager.getResource method without a result or a thrown exception.");
	}

	public void createCollection(String uri, final HttpServletRequest request, final HttpServletResponse response)
	throws	IOException, NoSuchParentException, ResourceExistsException, ActionUnauthorizedException, 
    NeedLoginException {

        if (isResourceVisible(uri, true)) {

            try {
                final String parentPath = WebDAV.getParentForPath(uri);
                final String fileName = WebDAV.getFilename(uri);

                DebugTimer dt = new DebugTimer("DocuBinWS: getItemAndChildrenShortInfo " + uri);
                WsmShortInfoChildren infoWithChildren = null;
                try {
                    infoWithChildren = webService.getItemAndChildrenShortInfo(parentPath, getUser(request));
                } catch (final SOAPFaultException e) {
                    if (e.getMessage().contains("Error 401")) {
                        // Error 401 means the parent path doesn't exist.
                        throw new NoSuchParentException("No parent path at location " + parentPath);
                    }
                    throw e;
                }
                dt.stop();

                if (infoWithChildren == null) {
                    throw new NoSuchParentException("No such parent path: " + parentPath);
                }

                String newName = fileName;
                if (newName.endsWith("/")) {
                    newName = newName.substring(0, newName.length() - 1);
                }

                for (final WsmChildContent childContent : infoWithChildren.getWsmChildContent()) {
                    String childName = childContent.getName();
                    if (childName.endsWith("/")) {
                        childName = childName.substring(0, childName.length() - 1);
                    }

                    if (newName.equals(childName)) {
                        throw new ResourceExistsException("You cannot create a collection over an existing resource: " + uri);
                    }
                }

                log.config("DocuBinWS: makeFolder " + uri);
                webService.makeFolder(uri, getUser(request));

                // Invalidate this URI and everything underneath it.
                cache.invalidate(uri, true);

            } catch (final UnsupportedMediaException e) {

                final IOException ioe = new IOException("It does not appear that Web Services Manager is running on the DocuBin server. Please contact ExampleCorp for deployment help. Error message: " + e);
                ioe.initCause(e);
                throw ioe;

            } catch (final SOAPFaultException e) {
                if (e.getMessage().contains("database denied")) {

                    throw new NeedLoginException(docuBinServlet.getRealm());

                } else {

                    throw e;
                }
            }

        }

        try {
            fileCache.createCollection(uri, request, response);

        } catch (final Exception ignore) {
            // NOP
        }
	}

	public WriteResult writeResource(final String uri, final InputStream stream, final HttpServletRequest request, 
			final HttpServletResponse response) 
	throws IllegalRequestException, NoSuchParentException, IOException,ActionUnauthorizedException, NeedLoginException {
		return writeResource(uri, stream, new Date(System.currentTimeMillis()), request, response, request.getContentLength());
	}

	/**
	 * @param uri_ The full path on the DocuBin server including filename. 
	 * @param stream_
	 * @param modStamp
	 * @param request
	 * @param response
	 * @param resourceSize 
	 * @return A <code>WriteResult<code> flag set indicating whether we created or updated a resource.
	 * @throws com.nortetix.webdav.IllegalRequestException
	 * @throws IOException
	 * @throws com.nortetix.webdav.ActionUnauthorizedException 
	 * @throws NeedLoginException If the user is not logged in.
	 */
	public WriteResult writeResource(final String uri_, final InputStream stream_, final Date modStamp, final HttpServletRequest request, 
			final HttpServletResponse response, final long resourceSize) 
	throws IllegalRequestException, IOException, ActionUnauthorizedException, NeedLoginException {

		String uri = uri_;
		InputStream stream = stream_;

		boolean writeToDocubin = true;

		// Zero-length files are kept locally only.
		if (resourceSize == 0) {
			writeToDocubin = false;
			extraLocalFiles.add(uri);			

		} else if (!isResourceVisible(uri, false)) {
			writeToDocubin = false;

		} else if (!uri.contains(".")) {

			final ExcelExaminationResult examinationResult = isExcelFile(uri, stream);

			stream = examinationResult.replacementStream;
			if (examinationResult.isExcelFile) {
				writeToDocubin = false;
				extraLocalFiles.add(uri);
			}
		}

		if (writeToDocubin) {

			try {
				// Create a place in DocuBin for the file to go
                log.config("DocuBinWS: willUpload " + uri);
				final WsmSuperContainerPath scPathInfo = webService.willUpload(uri, getUser(request));
				// Create a temporary copy of the file locally to determine the file size
				final int mark = uri.lastIndexOf('.');
				String suffix;
				if (mark == -1 || mark < uri.lastIndexOf('/')) {
					suffix = null;
				} else {
					suffix = uri.substring(mark);
				}
				File tempFile;
				try {

					tempFile = File.createTempFile("DocuBin", suffix);

				} catch (final IOException e) {

					final IOException ioe = new IOException("Couldn't create temp file in directory " + System.getProperty("java.io.tmpdir") + " for suffix " + suffix + "; error message: " + e.toString());
					ioe.initCause(e);
					throw ioe;
				}

				final FileOutputStream tempOut = new FileOutputStream(tempFile);
				try {
					IOUtils.writeInputToOutput(stream, tempOut, 8192);
				} finally {
					tempOut.close();
				}

				final long length = tempFile.length();

				final FileInputStream tempIn = new FileInputStream(tempFile);

				try {
					if (length <= 1) { // Some programs like to make a 1-charcter file and later overwrite it.
						// There's no content for DocuBin WS, so this is basically a temporary bookkeeping file containing no more than one character. 
						// Keep it locally only.
						log.config(Thread.currentThread().getName() + ": STEP1 - Writing 0-length PUT to file cache");
						return fileCache.writeResource(uri, tempIn, request, response);
					}

					// Upload (put) the file to SuperContainer
					final String name = WebDAV.getFilename(uri);
					final String scPath = scPathInfo.getSuperContainerPath();
					getSuperContainer(request).setResource(scPath, name, tempIn, length, false, null, null);

					// Update any metadata flags in the shared-object for SuperContainer to get
					final MetadataFlags metadataFlags = new MetadataFlags();
					metadataFlags.setPageCount(true);
					metadataFlags.setDimension(true);

					// Then get resource information back
					final SCResourceInfo newInfo = getSuperContainer(request).getResourceInfo(scPath, metadataFlags);

					// Get text contents of the file
					String textContents = null;
					if (length > 0) {
						try {
							final ScribeModel scribeModel = ModelFactory.modelForInput(
									new InputStreamInfo(tempFile), new Properties(), false);
							final Reader textReader = scribeModel.getText();
							try {
								textContents = textReader == null ? null : IOUtils.readerAsString(textReader, new StringBuffer(1024)).toString();
							} finally {
								if (textReader != null) {
									textReader.close();
								}
							}

						} catch (final Throwable e) {
							// Text extraction failures are only logged.
							log.log(Level.WARNING, "Could not extract text from " + uri, e);
						}
					}

					// Get the size of the resulting file in SC
					final long size = newInfo.getContentLength();

					// Get pageCount, height, and width information (not for every filetype of course)
					final int pageCount = newInfo.getPageCount() == null ? 0 : newInfo.getPageCount();

					final BigDecimal height = newInfo.getHeight() == null ? null : new BigDecimal(newInfo.getHeight());
					final BigDecimal width = newInfo.getWidth() == null ? null : new BigDecimal(newInfo.getWidth());

					// Fill out the bookkeeping in DocuBin WS
	                log.config("DocuBinWS: didUpload " + uri);

					final GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(modStamp);
					final WsmResult uploadResult = webService.didUpload(uri, BigDecimal.valueOf(size), textContents, BigDecimal.valueOf(pageCount), height, width, scPath, 
							DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(cal), getUser(request));

					final boolean didOverwrite = uploadResult.getResult().intValue() == 1;

					cache.invalidate(uri, true);

					final DocuBinFile newResource = new DocuBinFile(this, uri, request.getRequestURI(), System.currentTimeMillis(), length, scPath);
					cache.putResource(uri, request, newResource);				

					// Drop any local copy now that DocuBin has the file
					try {
						log.config(Thread.currentThread().getName() + ": STEP3 - Removing file from file cache after PUT");
						removeFromFileCache(fileCache, fileCache.getResource(uri, request.getRequestURI(), request, response, 1), uri, request, response);

					} catch (final Exception ignore) {
						// NOP
					}

					// The ETag is based on the temp file's modification time
					final String newEtag = "\"" + tempFile.lastModified() + '"';

					return new WriteResult(didOverwrite, newEtag);

				} catch (final UnlicensedException e) {

					throw new ActionUnauthorizedException(e.getMessage(), e);

				} finally {
					tempIn.close();

					// Delete the temp file
					tempFile.delete();
				}

			} catch (final UnsupportedMediaException e) {

				final IOException ioe = new IOException("It does not appear that Web Services Manager is running on the DocuBin server. Please contact ExampleCorp for deployment help. Error message: " + e);
				ioe.initCause(e);
				throw ioe;

			} catch (final SOAPFaultException e) {

				if (e.getMessage().contains("database denied")) {

					throw new NeedLoginException(docuBinServlet.getRealm());

				} else if (e.getMessage().contains("You do not have permission")) {

					throw new IllegalRequestException(e.getMessage());

				} else {

					throw e;
				}
			}
		}

		return fileCache.writeResource(uri, stream, request, response);
	}


	private void removeFromFileCache(FileResourceManager cache, Resource target, String uri,
			HttpServletRequest request, HttpServletResponse response) throws IOException, 
			ActionUnauthorizedException {
		cache.delete(target, uri, request, response);
		extraLocalFiles.remove(uri);		
	}

	// -------------------------------- ResourceManagerCOPYorMOVE Methods

	/**
	 * Moves a resource within DocuBin, within the local file cache, or between the two.
	 */
	public boolean moveTo(final String sourceUri, final String sourceHref, String targetUri, final String targetHref, final HttpServletRequest request, 
			final HttpServletResponse response, final boolean overwrite) 
					throws ActionUnauthorizedException, IOException, IllegalRequestException, NoSuchParentException, NeedLoginException, NoSuchResourceException, 
					BadRequestException, PreconditionFailedException, AlreadyLockedException {

		boolean isSourceLocal = !isResourceVisible(sourceUri, true);
		final boolean isTargetLocal = !isResourceVisible(targetUri, true);

		try {

			temporaryInvisibleFiles.remove(targetUri);

			boolean result;

			if (isSourceLocal && isTargetLocal) {
				result = fileCache.moveTo(sourceUri, sourceHref, targetUri, targetHref, request, response, overwrite);
			} else if (isSourceLocal) {
				final WriteResult writeResult = moveBetweenManagers(sourceUri, sourceHref, targetUri, request, response, fileCache, this, false, overwrite);

				result = writeResult.didOverwrite();
			} else if (isTargetLocal) {
				boolean copy = false;

				final boolean isTargetWordTempFile = isOfficeTempFile(targetUri, targetUri.split("/"));
				if (isTargetWordTempFile) {
					copy = true;
				}
				final WriteResult writeResult = moveBetweenManagers(sourceUri, sourceHref, targetUri, request, response, this, fileCache, copy, overwrite);

				if (copy) {
					temporaryInvisibleFiles.add(sourceUri);
				}

				result = writeResult.didOverwrite();
			} else {
                log.config("DocuBinWS: move " + sourceUri + " to " + targetUri);
				final WsmResult move = webService.moveItem(sourceUri, targetUri, overwrite ? BigDecimal.ONE : BigDecimal.ZERO, getUser(request));

				final BigDecimal moveResult = move.getResult();

				try {
					fileCache.moveTo(sourceUri, sourceHref, targetUri, targetHref, request, response, overwrite);
				} catch (final Exception ignore) {
					// NOP
				}

				result = moveResult.shortValue() == 1;
			}

			// Moved resources don't really exist at the old location, but make sure they do exist at the new one.
			cache.putResource(sourceUri, request, null);
			cache.invalidate(targetUri, true);

			return result;
		} catch (final SOAPFaultException e) {
			if (e.getMessage().contains("database denied")) {

				throw new NeedLoginException(docuBinServlet.getRealm());

			} else if (e.getMessage().contains("Error 401")) {

				throw new NoSuchResourceException(sourceHref);
				
			} else {

				throw e;
			}
		} catch (final UnsupportedMediaException e) {
			final IOException ioe = new IOException("It does not appear that Web Services Manager is running on the DocuBin server. Please contact ExampleCorp for deployment help. Error message: " + e);
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * COPY is not supported.
	 */
	public boolean copyTo(final String sourceUri, final String targetUri, final String targetHref, final HttpServletRequest request,
            final HttpServletResponse response, final int depth, final boolean overwrite) 
    throws ActionUnauthorizedException, ResourceExistsException, NoSuchParentException, IOException, 
    NeedLoginException, UnsupportedMethodException {

		throw new UnsupportedMethodException("COPY is not implemented in " + getClass().getName());
	}

	private WriteResult moveBetweenManagers(final String sourceUri, final String sourceHref, final String targetUri, 
            final HttpServletRequest request, final HttpServletResponse response, 
            final ResourceManagerDELETE from, final ResourceManagerPUT to, final boolean copy, final boolean overwrite) 
    throws IOException, ActionUnauthorizedException, IllegalRequestException, 
    NoSuchParentException, NeedLoginException, NoSuchResourceException, BadRequestException, 
    PreconditionFailedException, AlreadyLockedException {

		final Resource sourceFile = from.getResource(sourceUri, request.getRequestURI(), request, response, 0);
		if (!(sourceFile instanceof PlainResource)) {
			throw new ActionUnauthorizedException("You cannot move a directory between managers");
		}

		if (!overwrite) {
			try {

				to.getResource(targetUri, request.getRequestURI(), request, response, 0);

				throw new ResourceExistsException("Attempt to ovewrite a resource at " + targetUri + " was refused because the overwrite parameter was false");

			} catch (final NoSuchResourceException nsre) {
				// NOP - that's a good thing, in this case.
			}
		}

		final InputStream stream = ((PlainResource) sourceFile).getInputStream(request);
		final long length = ((PlainResource) sourceFile).getSize();

		WriteResult result;
		try {

			if (to instanceof DocuBinResourceManager) {
				result = ((DocuBinResourceManager) to).writeResource(targetUri, stream, sourceFile.getLastModified(), request, response, length);

			} else {

				result = to.writeResource(targetUri, stream, request, response);
			}
		} finally {
			stream.close();
		}

		if (!copy) {
			if (from == fileCache) {

				removeFromFileCache(fileCache, from.getResource(sourceUri, sourceHref, request, response, 1),
						sourceUri, request, response);

			} else {

			    from.delete(from.getResource(sourceUri, sourceHref, request, response, 1), sourceUri, request, response);
			}
		}

		return result;
	}

    /**
     * Checks whether the given path should be stored in DocuBin. Hidden files and folders (names starting with a
     * dot), certain system files, Office temp files and, optionally, paths kept in the local file cache are not.
     *
     * @param uri The path of the resource.
     * @param checkExtraLocalFiles True if paths kept in the local file cache should return false.
     * @return True if we can safely fetch it from docubin, otherwise false.
     */
	public static boolean isResourceVisible(final String uri, final boolean checkExtraLocalFiles) {

		final String[] pathComponents = uri.split("/");

		// Standard rule: some files are better off left undisturbed.
		boolean isVisible = true;
		for (String component : pathComponents) {
			if (component.startsWith(".")) {
				isVisible = false;
				break;
			}
		}

		if (isVisible && pathComponents.length > 0) {
			final String filename = pathComponents[pathComponents.length - 1];
			if ("mach_kernel".equals(filename) ||
                "autoexec.bat".equals(filename) ||
                "Backups.backupdb".equals(filename)) {
				// System files stay local.
				isVisible = false;
			}
			if ("desktop.ini".equals(filename)) {
                isVisible = false;
            }
		}
		
		if (checkExtraLocalFiles) {
	    	if (extraLocalFiles.contains(uri)) {
	    		isVisible = false;
	    	}
		}

		if (isVisible) {
			isVisible = !isOfficeTempFile(uri, pathComponents);
		}

		return isVisible;
	}


	boolean isTemporarilyInvisible(final String uri) {
		return temporaryInvisibleFiles.contains(uri);
	}


	private static boolean isOfficeTempFile(final String uri, final String[] pathComponents) {

		String filename = uri;
		if (pathComponents.length > 0) {
			filename = pathComponents[pathComponents.length - 1];
		}

		// Word documents frequently make temp files like this.
		if (filename.startsWith("Word Work File") || filename.startsWith("MCF-Word Work File")) {
			if (filename.endsWith(".tmp")) {
				return true;
			}
		}

		// Excel temp files
		if (filename.startsWith("~")) {
			if (filename.endsWith(".xlsx")) {
				return true;
			}
		}
		
		return false;
	}

	class ExcelExaminationResult {

		boolean isExcelFile;
		InputStream replacementStream;
	}

	/**
	 * Checks whether the stream starts with a zip entry named [Content_Types].xml, as Excel files do. The returned
	 * result holds a stream that is reset to the start of the data.
	 */
	private ExcelExaminationResult isExcelFile(final String path, final InputStream rawStream) throws IOException {

		final ExcelExaminationResult result = new ExcelExaminationResult();

		InputStream inputStream = rawStream;
		if (!rawStream.markSupported()) {
			inputStream = new BufferedInputStream(rawStream, 8 * 1024);
		}
		inputStream.mark(4 * 1024);

		final ZipInputStream zis = new ZipInputStream(inputStream);
		try {
			final ZipEntry zipEntry = zis.getNextEntry();
			result.isExcelFile = (zipEntry != null) && (zipEntry.getName().equals("[Content_Types].xml"));

		} catch (final IOException e) {
			log.log(Level.WARNING, "Could not determine whether contents of " + path + " are an excel file; assuming false");
			result.isExcelFile = false;
		}
		inputStream.reset();

		result.replacementStream = inputStream;

		return result;
	}

	SCPluginModel getSuperContainer(final HttpServletRequest request) throws IOException, NeedLoginException, ActionUnauthorizedException {

		if (superContainer == null) {
			try {
                DebugTimer dt = new DebugTimer("DocuBinWS: getSystemInfo");
				final WsmSystemInfo systemInfo = webService.getSystemInfo(getUser(request));
                dt.stop();
				superContainer = docuBinServlet.getSuperContainer(systemInfo);
			} catch (final SOAPFaultException e) {
				if (e.getMessage().contains("database denied")) {

					throw new NeedLoginException(docuBinServlet.getRealm());
				}
				throw e;
			} catch (final UnsupportedMediaException e) {
				final IOException ioe = new IOException("It does not appear that Web Services Manager is running on the DocuBin server. Please contact ExampleCorp for deployment help. Error message: " + e);
				ioe.initCause(e);
				throw ioe;
			}
		}

		return superContainer;
	}

	DocuBin getWebService() {
		return webService;
	}

	/**
	 * @param request An HTTP request that has authentication credentials attached to it.
	 * @return User credential information for the DocuBin Web Service API
	 */
	AuthenticatedUser getUser(final HttpServletRequest request) throws ActionUnauthorizedException {
		try {

			final ServletUtil.Credentials credentials = ServletUtil.credentialsForRequest(request, null, null);
			final AuthenticatedUser user = new AuthenticatedUser();
			user.setUsername(credentials.getUsername());
			user.setPassword(credentials.getPassword());

			return user;

		} catch (final UnsupportedAuthenticationException e) {
			throw new ActionUnauthorizedException("Could not get user name: " + e.toString(), e);
		}
	}
}
