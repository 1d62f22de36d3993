package com.nortetix.webdav;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Caches resources per URI. Each entry expires a fixed time after it is created and holds one
 * resource per user key. A null resource marks the URI as missing for every user.
 */
public abstract class Cache {

    private final static Logger log = Logger.getLogger(Cache.class.getName());

    /**
     * uriCacheCount is only the initial capacity. Entries are not evicted; an expired entry stays
     * until invalidate or putResource replaces it.
     */
    private Map<String, CacheEntry> cache;
    private int defaultExpirationMilliseconds;

    public final static Resource NO_SUCH_RESOURCE = new NoSuchResource();

    /**
     * This request attribute will be set true if the response came from a cache hit.
     */
    public static final String CACHE_HEADER = "x-360WebDav-Cached";

    public Cache(int uriCacheCount, int defaultExpirationMilliseconds) {
        this.defaultExpirationMilliseconds = defaultExpirationMilliseconds;
        cache = new HashMap<String, CacheEntry>(uriCacheCount);
    }

    public synchronized void invalidate(String uri, boolean invalidateParent) {
        cache.remove(uri);
        if (invalidateParent) {
            // Also drops the cached entry for the parent path.
            cache.remove(WebDAV.getParentForPath(uri));
        }
    }

    /**
     * Note: the return value may be Cache.NO_SUCH_RESOURCE
     */
    public synchronized Resource getResource(String uri, HttpServletRequest request, HttpServletResponse response) {
        CacheEntry cacheEntry = cache.get(uri);
        // Expired entries count as misses but are left in the map.
        if (cacheEntry == null || cacheEntry.isExpired()) return null;

        String userKey = getUserIdentifier(request);

        Resource result = cacheEntry.getResourceForUser(userKey);

        if (result != null) {
            log.fine("Got a cache hit on " + uri);
            request.setAttribute(CACHE_HEADER, Boolean.TRUE);
            response.addHeader("x-360WebDAV-Cached", uri);

        }
        return result;
    }

    public synchronized void putResource(String uri, HttpServletRequest request, Resource resource) {
        CacheEntry cacheEntry = cache.get(uri);

        if (cacheEntry == null || cacheEntry.isExpired()) {
            // The expiry is fixed here; later puts into a live entry do not extend it.
            cacheEntry = new CacheEntry(System.currentTimeMillis() + getCacheValidDuration(uri));
            cache.put(uri, cacheEntry);
        }

        // Once set, this flag hides every per-user resource until the entry expires.
        if (resource == null)
            cacheEntry.setNoSuchResource(true);
        else {
            String userKey = getUserIdentifier(request);
            cacheEntry.putResourceForUser(resource, userKey);
        }

    }

    protected int getCacheValidDuration(String uri) {
        return defaultExpirationMilliseconds;
    }

    /**
     * Override this to implement a per-user cache - that is, a cache where one user a) does not see the resources
     * another user requested and b) does not overwrite the resource that another user requested.
     * <p/>
     * Note: this must be overriden to pull the authentication information out of the headers and create a string
     * representing that user.  For example, you could return the authentication header from a basic authentication
     * scheme.
     */
    protected abstract String getUserIdentifier(HttpServletRequest request);

    /**
     * Returns the authentication header for a generic user identification scheme.
     */
    protected final String getAuthHeader(HttpServletRequest request) {
        // Null when no Authorization header was sent; HashMap accepts that null key, so all such
        // requests share one slot.
        return request.getHeader("Authorization");
    }

    private static class CacheEntry {
        private final long expirationDate;
        private final Map<String, Resource> resourcesByUser;
        private boolean noSuchResource = false;

        private CacheEntry(long expirationDate) {
            this.expirationDate = expirationDate;
            resourcesByUser = new HashMap<String, Resource>();
        }

        public boolean isExpired() {
            // An entry with a zero duration is expired as soon as it is created.
            return System.currentTimeMillis() >= expirationDate;
        }

        public Resource getResourceForUser(String key) {
            if (noSuchResource) return NO_SUCH_RESOURCE;
            return resourcesByUser.get(key);
        }

        public void putResourceForUser(Resource resource, String userKey) {
            resourcesByUser.put(userKey, resource);
        }

        public void setNoSuchResource(boolean noSuchResource) {
            this.noSuchResource = noSuchResource;
        }
    }

    /**
     * Represents a non-existent resource.  This is for internal use only.
     */
    public static final class NoSuchResource implements Resource {

        private NoSuchResource() {
        }

        public long lastModified() {
            return 0;
        }

        public String getDisplayName() {
            return "NoSuchResource";
        }

        public String getHref() {
            return "/";
        }

        public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) {
        }

        /**
        @todo this is a Bad Hack. Needs a correct implementation
        */
        public Collection<? extends Report> getReports() {
            return null;
        }

        public void setProperty(boolean write, QName property, Element value, String language) throws ActionUnauthorizedException, IllegalRequestException, IOException {
            throw new AbstractMethodError("This feature has not been implemented yet.");
        }

        public void removeProperty(boolean write, QName property) throws ActionUnauthorizedException, IllegalRequestException, IOException {
            throw new AbstractMethodError("This feature has not been implemented yet.");
        }

        /**
         * @noinspection ReturnOfNull
         * @Todo Fix ret null
         */
        @Nullable
        public Date getLastModified() {
            return null;
        }

    }
}
