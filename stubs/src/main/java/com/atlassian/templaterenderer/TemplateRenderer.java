// Stand-in for Jira's API (template renderer): Velocity over the classpath.
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateRenderer {
	private final VelocityEngine engine = new VelocityEngine();

	public TemplateRenderer() {
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.init();
	}

	/**
	 * Renders with only the given map as context; Atlassian's renderer also adds items from
	 * template-context-item plugin modules.
	 */
	public void render(String templateName, Map<String, Object> context, Writer writer) throws RenderingException, IOException {
		try {
			engine.getTemplate(templateName, "UTF-8").merge(new VelocityContext(context), writer);
		} catch (VelocityException e) {
			throw new RenderingException(e);
		}
	}
}
