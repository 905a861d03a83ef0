// Stand-in for Jira: the stand-in host's settings and data (stubs/jira-standin.properties).
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Settings extends Properties {
	private static final long serialVersionUID = 1L;

	public static Settings load(String path) throws IOException {
		Settings settings = new Settings();
		try (InputStream in = new FileInputStream(path)) {
			settings.load(in);
		}
		return settings;
	}

	/**
	 * The comma-separated values of a setting, trimmed; empty when it is not set.
	 */
	public List<String> list(String key) {
		List<String> values = new ArrayList<>();
		for (String value : getProperty(key, "").split(","))
			if (!value.isBlank())
				values.add(value.trim());
		return values;
	}

	/**
	 * Whether the user of user.<name>=<password>,<role> is a sysadmin or, unless only sysadmins count,
	 * an admin.
	 */
	public boolean isAdmin(String user, boolean sysadminOnly) {
		List<String> values = list("user." + user);
		String role = values.size() > 1 ? values.get(1) : "";
		return role.equals("sysadmin") || !sysadminOnly && role.equals("admin");
	}
}
