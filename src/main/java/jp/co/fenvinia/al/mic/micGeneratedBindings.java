/*
 * Registers each Java proxy class name with the Rhino prototype class that builds its JavaScript
 * binding, for the module object and the Record proxy.
 */
package jp.co.fenvinia.al.mic;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class micGeneratedBindings
{
	public static void init() {
		KrollBindings.addExternalBinding("jp.co.fenvinia.al.mic.MicModule", jp.co.fenvinia.al.mic.MicModulePrototype.class);
		KrollBindings.addExternalBinding("jp.co.fenvinia.al.mic.RecordProxy", jp.co.fenvinia.al.mic.RecordProxyPrototype.class);
	}
}
