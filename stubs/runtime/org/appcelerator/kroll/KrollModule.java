package org.appcelerator.kroll;

/**
 * Stand-in for Titanium's runtime: the Java side of a module.
 */
public class KrollModule extends KrollProxy {
}
