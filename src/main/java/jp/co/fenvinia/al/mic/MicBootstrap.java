/*
 * Hands the Kroll runtime's bootstrap call for this external module straight to a native
 * initialization routine.
 */
package jp.co.fenvinia.al.mic;

import org.appcelerator.kroll.KrollExternalModule;

public class MicBootstrap implements KrollExternalModule {
    /**
     * モジュールの初期化処理
     */
    public void bootstrap() {
        nativeBootstrap();
    }

    /** Native側のモジュール初期化処理 */
    private native void nativeBootstrap();
}
