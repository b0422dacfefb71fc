package org.appcelerator.kroll;

/**
 * Stand-in for Titanium's runtime: the base of a module's prototype.
 */
public abstract class KrollModulePrototype extends KrollProxyPrototype {
}
