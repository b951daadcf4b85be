/*
 * Returns constant build identifiers for the DataVaultLib artifact through static getters that
 * return literals, plus one summary string; no state is kept.
 */
package com.sap.smp.client.version.datavaultlib;

public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "DataVaultLib";
	}

	public static final String getVersion() {
		return "3.14.0-sap-04";
	}

	public static final String getBuildTime() {
		return "2016-09-14 08:00";
	}

	public static final String getGitCommit() {
		return "0e0d2d9e3350553327a17f1f036f42cacc35ccc4";
	}

	public static final String getGitBranch() {
		return "origin/rel-3.14";
	}
	
	public static final String getAllInfo() {
		// The pairs repeat the getters' literals, including the suffixed version string, instead
		// of calling them, so both places need the same edit; the final pair has no trailing
		// space.
		StringBuilder s = new StringBuilder();
		s.append("[group: com.sap.smp.client.android] ");
		s.append("[artifact: DataVaultLib] ");
		s.append("[version: 3.14.0-sap-04] ");
		s.append("[buildTime: 2016-09-14 08:00] ");
		s.append("[gitCommit: 0e0d2d9e3350553327a17f1f036f42cacc35ccc4] ");
		s.append("[gitBranch: origin/rel-3.14]");
		return s.toString();
	}
	
}
