package org.appcelerator.kroll;

/**
 * Stand-in for Titanium's runtime: a module's entry point, which the host creates and bootstraps.
 */
public interface KrollExternalModule {
	void bootstrap();
}
