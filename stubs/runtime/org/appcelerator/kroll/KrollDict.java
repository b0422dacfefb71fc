package org.appcelerator.kroll;

import java.util.HashMap;

/**
 * Stand-in for Titanium's runtime: the properties of a script object, by name.
 */
public class KrollDict extends HashMap<String, Object> {
}
