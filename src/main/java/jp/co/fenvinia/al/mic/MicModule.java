/*
 * Java side of the module object: an empty app-creation hook, and a test method that returns a
 * fixed message with the caller's option appended.
 */
package jp.co.fenvinia.al.mic;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class MicModule extends KrollModule {
	
	private static final String LCAT = "MicModule";
	private static final boolean DBG = TiConfig.LOGD;


	/**
	 * アプリ作成時の初期化処理
	 * （ここでは何もしない）
	 * @param app	TiApplication
	 */
    @SuppressWarnings("unused")
    public static void onAppCreate(TiApplication app)
    {
    }
    
    /**
     * オプション表示テスト
     * 
     * @param opt オプション
     * @return	JavaScript側へ戻すString
     */ 
    public String GetTestString(String opt) {
        // Plain string concatenation, so a null opt is appended as the text "null".
        return "モジュールテストメッセージ " + opt;
    }
    
}
