package com.nortetix.infrastructure;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Makes the current request and response available to any code on the same thread, and registers
 * each web application's ServletContext under its display name.
 */
public class ServletEnvironmentFilter implements Filter {

	private static ThreadLocal<ServletRequest> requestField = new ThreadLocal<ServletRequest>();
	private static ThreadLocal<ServletResponse> responseField = new ThreadLocal<ServletResponse>();
	private static ThreadLocal<ServletContext> initialContext =new ThreadLocal<ServletContext>();
	/**
	 * Shared by every instance of this filter loaded by the same class loader. All access goes
	 * through synchronized blocks.
	 */
	private static final Map<String, ServletContext> contexts=new HashMap<String,ServletContext>();
	private String contextName;
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		// Set only on the thread that runs init, so other threads get null from initialContext.
		initialContext.set(config.getServletContext());
		contextName=config.getServletContext().getServletContextName();
		synchronized(contexts){
			contexts.put(contextName,config.getServletContext());
		}
	}

	@Override
	public void destroy() {
		synchronized(contexts){
			contexts.remove(contextName);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Set before the chain runs so code further down can read them, and cleared once it
		// returns, so a pooled thread keeps no finished request.
		requestField.set(request);
		responseField.set(response);
		try {
			chain.doFilter(request,response);
		} finally {
			requestField.remove();
			responseField.remove();
		}
	}

	public static ServletRequest getRequest(){
		return requestField.get();
	}
	
	public static ServletResponse getResponse(){
		return responseField.get();
	}
	
	public static ServletContext getContext(){
		if(getRequest()==null){
			return initialContext.get();
		} else if (getRequest() instanceof HttpServletRequest) {
			String path=((HttpServletRequest)getRequest()).getContextPath();
			// Strips the leading slash, e.g. "/shop" becomes "shop"; the root context's path is
			// empty. This result must equal the display name registered in init for the lookup to
			// succeed.
			if(path.startsWith("/")){
				path=path.substring(1);
			}
			return getContext(path);
		} else {
			throw new IllegalStateException("Cannot auto-detect the context name for anything but an HttpServletRequest. Please try again and specify the name of the context.");
		}
	} 
	
	public static ServletContext getContext(String contextName){
		ServletContext result;
		synchronized (contexts) {
			result=contexts.get(contextName);
			if(result==null){
				// Throws for any unknown name rather than returning null.
				throw new IllegalArgumentException("No such context running with name ("+contextName+"); available names are "+contexts.keySet());
			}
		}
		return result;
	}
}
