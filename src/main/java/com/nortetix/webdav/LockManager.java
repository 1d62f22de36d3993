package com.nortetix.webdav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Content;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton that provides a central locking facility.
 */
@SuppressWarnings({"JavaDoc"})
public class LockManager {
    /**
     * Singleton instance.
     */
    private static LockManager instance = new LockManager();
    /**
     * Use unique variable to lock the lock maps.
     */
    private final Object lockMaps = new Object();
    /**
     * Given a path, this returns the lock tokens.
     */
    private final HashMap<String, List<String>> lockTokensByPath = new HashMap<String, List<String>>();
    /**
     * This returns the Lock given a token.
     */
    private final HashMap<String, Lock> locksByToken = new HashMap<String, Lock>();
    // Timeouts are in milliseconds: 3 s when none is requested, capped at 300 s.
    private final static int MIN_TIMEOUT = 3000;
    private final static int MAX_TIMEOUT = 300000;
    // Daemon timer, so pending expirations do not keep the JVM alive.
    private final Timer removeOldLock = new Timer("Remove old lock", true);

    public static LockManager getInstance() {
        return instance;
    }

    public synchronized Lock lock(String path, LockType type, LockScope scope, Content owner, String depth, HttpServletRequest request) throws AlreadyLockedException {
        Lock newLock;
        synchronized (lockMaps) {
            try {
                // With a null token, checkLock only tests for conflicts and never throws
                // PreconditionFailedException.
                checkLock(path, null, scope, false);
            } catch (PreconditionFailedException e) {
                throw new RuntimeException(e); //shouldn't happen - no lock token was supplied
            }
            String requestedTimeoutString = request.getHeader("Timeout");

            newLock = new Lock(path, translateTimeoutRequest(requestedTimeoutString), type, scope, owner, depth);
            locksByToken.put(newLock.getToken(), newLock);

            List<String> lockList = lockTokensByPath.get(path);
            if (lockList == null) {
                lockList = new ArrayList<String>(1);
                lockTokensByPath.put(path, lockList);
            }
            lockList.add(newLock.getToken());
        }

        // Runs outside lockMaps; the task takes lockMaps itself when it fires.
        queueExpiration(newLock);

        return newLock;
    }

    // The task looks the lock up by token, so after a refresh it finds the newer, unexpired Lock
    // and leaves it in place.
    private void queueExpiration(final Lock whichLock) {
        TimerTask task = new TimerTask() {

            public void run() {
                synchronized (lockMaps) {
                    Lock tokenLock = locksByToken.get(whichLock.getToken());
                    if (tokenLock != null
                            && tokenLock.isExpired()) {
                        locksByToken.remove(tokenLock.getToken());

                        List<String> lockList = lockTokensByPath.get(tokenLock.getPath());
                        if (lockList != null) {
                            lockList.remove(tokenLock.getToken());
                            if (lockList.size() == 0) {
                                lockTokensByPath.remove(tokenLock.getPath());
                            }
                        }
                    }
                }
            }
        };

        // The extra 10 ms makes isExpired's strict comparison true when the task runs.
        removeOldLock.schedule(task, whichLock.getDuration() + 10);
    }

    // Examples: "Second-60" gives 60000. "Second-600" gives 600000, capped to 300000. "Infinite"
    // is capped to 300000. Null or any other value gives 3000. A non-numeric seconds value throws
    // NumberFormatException.
    private int translateTimeoutRequest(String requestedTimeoutString) {
        if (requestedTimeoutString == null) {
            return MIN_TIMEOUT;
        }
        int requestedTimeout;
        if (requestedTimeoutString.toLowerCase().startsWith("second-")) {
            requestedTimeout = (int) Math.min(Long.valueOf(requestedTimeoutString.substring("second-".length())) * 1000, MAX_TIMEOUT);
        } else {
            if (requestedTimeoutString.toLowerCase().equals("infinite")) {
                requestedTimeout = Integer.MAX_VALUE;
            } else requestedTimeout = MIN_TIMEOUT;
        }

        return Math.min(requestedTimeout, MAX_TIMEOUT);
    }

    /**
     * Checks to see if the path can be modified.  This method is a quick method that determines if the path has no
     * locks and could be modified immediately.  This will automatically pull the lock token from the header if it
     * exists and compare it, allowing it to return successfully if the lock token exists and matches what was sent
     * in the If: header.
     *
     * @param path              The path to scan for locks.
     * @param isModification    true if we intend to modify the resource or create a new resource.  This will cause the
     *                          method to fail if the resource at this path is locked and no matching lock token
     *                          was sent.
     * @return The lock used to modify the resource, if one exists.  This returns null if the resource is not locked
     *         or an If: header was not sent in the request.
     * @throws PreconditionFailedException The supplied lock token did not match.
     * @throws AlreadyLockedException The path is already locked and cannot be modified at this time.
     */
    public Lock checkLock(String path, boolean isModification, HttpServletRequest request) throws PreconditionFailedException, AlreadyLockedException {
        return checkLock(path, request.getHeader("if"), null, isModification);
    }

    // Without a token, this only checks for conflicts with live locks. With a token, the token
    // must name an existing lock on exactly this path, and no other locks are checked. An expired
    // lock still matches until its timer task removes it.
    private Lock checkLock(String path, String lockToken, LockScope requestedScope, boolean isModification) throws PreconditionFailedException, AlreadyLockedException {
        lockToken = cleanupLockToken(lockToken);
        Lock lock;
        synchronized (lockMaps) {
            if (lockToken == null) {
                //ok so there is no lock given in this session
                //we should check to see if any locks exist for this path
                List<String> locks = lockTokensByPath.get(path);
                if (locks != null) {
                    //ok so locks exist for this path
                    //only shared locks may coexist with a requested shared lock
                    for (String eachLockToken : locks) {
                        Lock eachLock = locksByToken.get(eachLockToken);
                        if (!eachLock.isExpired()) {
                            if (isModification) {
                                throw new AlreadyLockedException();
                            }
                            // A shared request passes only if every live lock on the path is
                            // shared.
                            if (eachLock.getScope() != LockScope.shared || requestedScope != LockScope.shared) {
                                throw new AlreadyLockedException();
                            }
                        }
                    }
                }
                lock = null;
            } else {
                Lock potentialMatch = locksByToken.get(lockToken);
                if (potentialMatch == null) {
                    throw new PreconditionFailedException("The locktoken " + lockToken + " is not valid and does not match any lock on the server.");
                } else {
                    if (!potentialMatch.getPath().equals(path)) {
                        throw new PreconditionFailedException("The supplied lock token " + lockToken + " is associated with a different path (" + potentialMatch.getPath() + ") than the one requested in the lock (" + path + ")");
                    }
                    lock = potentialMatch;
                }
            }
        }
        return lock;
    }

    /**
     * Removes a lock by token.
     */
    public void unlock(String lockToken) throws PreconditionFailedException {
        synchronized (lockMaps) {
            lockToken = cleanupLockToken(lockToken);
            Lock lockByToken = locksByToken.remove(lockToken);
            if (lockByToken == null) {
                throw new PreconditionFailedException("No lock found matching token: " + lockToken);
            }

            List<String> lockList = lockTokensByPath.get(lockByToken.getPath());
            // Removes the path key once its last token is gone, so lockTokensByPath holds no empty
            // lists.
            if (lockList.remove(lockToken) && lockList.size() == 0) {
                lockTokensByPath.remove(lockByToken.getPath());
            }
        }
    }

    /**
     * @return The inner lock token taken from the "if" header, which wraps it as "(&lt;token&gt;)" or
     *         "&lt;token&gt;".  Returns null if no token was given.
     */
    @Nullable
    private String cleanupLockToken(String lockToken) {
        if (lockToken == null) return null; //abort - we don't need to evaluate the token
        // Finds the first "(<...>)" anywhere in the If header. For example, "</a>
        // (<opaquelocktoken:x>)" gives "opaquelocktoken:x". Otherwise a single "<...>" is
        // stripped, and any other string is returned unchanged.
        Pattern p = Pattern.compile("\\(\\<([^>]+)\\>\\)");
        Matcher matcher = p.matcher(lockToken);
        if (matcher.find()) {
            lockToken = matcher.group(1);
        } else if (lockToken.startsWith("<") && lockToken.endsWith(">")) {
            lockToken = lockToken.substring(1, lockToken.length() - 1);
        }
        return lockToken;
    }

    /**
     * Refreshes a lock.
     */

    @Nullable
    public Lock refresh(String path, HttpServletRequest request) throws PreconditionFailedException, AlreadyLockedException {
        Lock refreshedLock;
        synchronized (lockMaps) {
            Lock lock = checkLock(path, false, request); //ensure not blocked
            if (lock == null) {
                throw new PreconditionFailedException("A lock refresh needs the lock token in an If header");
            }
            String requestedTimeoutString = request.getHeader("Timeout");
            // withDuration builds a new Lock, so whenLocked restarts at the refresh time. The
            // token is unchanged, so lockTokensByPath needs no update.
            refreshedLock = lock.withDuration(translateTimeoutRequest(requestedTimeoutString));
            locksByToken.put(refreshedLock.getToken(), refreshedLock);
            queueExpiration(refreshedLock);
        }
        return refreshedLock;
    }

    /**
     * Removes all locks.
     */
    public void reset() {
        // Timer tasks already queued stay scheduled but find no lock and do nothing.
        synchronized (lockMaps) {
            lockTokensByPath.clear();
            locksByToken.clear();
        }
    }

    // May include expired locks whose timer task has not run yet.
    public List<Lock> getLocksForPath(String path) {
        synchronized (lockMaps) {
            List<String> lockList = lockTokensByPath.get(path);
            List<Lock> result;
            if (lockList == null) {
                result = Collections.emptyList();
            } else {
                result = new ArrayList<Lock>(lockList.size());
                for (String token : lockList) {
                    result.add(locksByToken.get(token));
                }
            }
            return result;
        }
    }

    // Immutable; a refresh replaces the instance stored under the same token.
    public static final class Lock {
        private final String path;
        private final int duration;
        private final String token;
        private final LockType type;
        private final LockScope scope;
        private final Content owner;
        private final String depth;
        private final long whenLocked = System.currentTimeMillis();

        private Lock(String path, int duration, LockType type, LockScope scope, Content owner, String depth) {
            // Tokens are "opaquelocktoken:" followed by a random UUID.
            this(path, duration, type, scope, owner, depth, "opaquelocktoken:" + UUID.randomUUID());
        }

        public Lock(String path, int duration, LockType type, LockScope scope, Content owner, String depth, String token) {
            this.path = path;
            this.duration = duration;
            this.type = type;
            this.scope = scope;
            this.token = token;
            if (owner != null) {
                // Stores a detached copy, so the lock does not keep the request's document.
                this.owner = ((Content) owner.clone()).detach();
            } else {
                this.owner = null;
            }
            this.depth = depth;
        }

        public long getDuration() {
            return duration;
        }

        public String getToken() {
            return token;
        }

        public String getDepth() {
            return depth;
        }

        public LockType getType() {
            return type;
        }

        public LockScope getScope() {
            return scope;
        }

        public Content getOwner() {
            return owner;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > whenLocked + duration;
        }

        public Lock withDuration(int duration) {
            return new Lock(path, duration, type, scope, owner, depth, token);
        }

        public String getPath() {
            return path;
        }

        public String toString() {
            return token + " - " + path;
        }
    }

    @SuppressWarnings({"JavaDoc"})
    public enum LockType {
        write
    }
    @SuppressWarnings({"JavaDoc"})
    public enum LockScope {
        exclusive, shared
    }

}
