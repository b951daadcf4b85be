/*
 * Returns fixed build identifiers for the Common artifact as string literals, one static getter
 * per field plus a combined summary; the class keeps no state.
 */
package com.sap.smp.client.version.common;

public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "Common";
	}

	public static final String getVersion() {
		return "3.14.0";
	}

	public static final String getBuildTime() {
		return "2016-10-18 15:50";
	}

	public static final String getGitCommit() {
		return "3fa17768480f898bb4f9c09021103cc3be15a5d8";
	}

	public static final String getGitBranch() {
		return "origin/rel-3.14";
	}
	
	public static final String getAllInfo() {
		// The values are literals repeated from the getters rather than calls to them, so editing
		// one getter leaves this string unchanged; the last pair has no trailing space.
		StringBuilder s = new StringBuilder();
		s.append("[group: com.sap.smp.client.android] ");
		s.append("[artifact: Common] ");
		s.append("[version: 3.14.0] ");
		s.append("[buildTime: 2016-10-18 15:50] ");
		s.append("[gitCommit: 3fa17768480f898bb4f9c09021103cc3be15a5d8] ");
		s.append("[gitBranch: origin/rel-3.14]");
		return s.toString();
	}
	
}
