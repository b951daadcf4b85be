/*
 * Returns constant build identifiers for the CoreServices artifact through static getters that
 * return literals, plus one summary string; no state is kept.
 */
package com.sap.smp.client.version.coreservices;

public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "CoreServices";
	}

	public static final String getVersion() {
		return "3.14.16";
	}

	public static final String getBuildTime() {
		return "2017-10-10 14:23";
	}

	public static final String getGitCommit() {
		return "f915170dba8152475461aa62b186fa92b8f806c0";
	}

	public static final String getGitBranch() {
		return "origin/rel-3.14";
	}
	
	public static final String getAllInfo() {
		// The literals here duplicate the getters' values rather than calling them, so the version
		// and commit must be changed in both places; only the last pair lacks a trailing space.
		StringBuilder s = new StringBuilder();
		s.append("[group: com.sap.smp.client.android] ");
		s.append("[artifact: CoreServices] ");
		s.append("[version: 3.14.16] ");
		s.append("[buildTime: 2017-10-10 14:23] ");
		s.append("[gitCommit: f915170dba8152475461aa62b186fa92b8f806c0] ");
		s.append("[gitBranch: origin/rel-3.14]");
		return s.toString();
	}
	
}
