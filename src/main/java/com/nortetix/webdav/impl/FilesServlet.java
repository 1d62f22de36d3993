/*
 * Serves a directory tree over WebDAV. init builds a FileResourceManager rooted at the
 * documentRoot init parameter and wraps it in a WebDAV handler, and service hands each request to
 * that handler. The manager keeps its default of not creating missing parent folders.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.WebDAV;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starting point for a simple file based WebDAV server
 */
public class FilesServlet extends HttpServlet {

    private WebDAV webdav;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // documentRoot must be set in the servlet configuration, since the File constructor
        // rejects a null path.
        final File root = new File(config.getInitParameter("documentRoot"));

        final FileResourceManager manager = new FileResourceManager(root);

        webdav = new WebDAV(manager) {
            @Override
            protected void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) throws ActionUnauthorizedException, IOException {
                throw new AbstractMethodError("This feature has not been implemented yet.");
            }
        };
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // Close the connection after every request
            response.setHeader("Connection", "close");
            webdav.service(request, response, getServletContext());
        } catch (Exception e) {
            // Any exception from the handler is wrapped in a ServletException naming the HTTP
            // method and request URI, so the container sees a single failure type.
            throw new ServletException("Failed to "+request.getMethod() +" on "+request.getRequestURI(), e);
        }
    }
    
}
