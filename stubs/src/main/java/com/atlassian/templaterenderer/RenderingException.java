// Stand-in for Jira's API (template renderer): a template that failed to render.
package com.atlassian.templaterenderer;

public class RenderingException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RenderingException(Throwable cause) {
		super(cause);
	}
}
