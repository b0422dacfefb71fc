package org.appcelerator.kroll;

/**
 * Stand-in for Titanium's runtime: the Java proxy behind a script object.
 */
public interface KrollProxySupport {
}
