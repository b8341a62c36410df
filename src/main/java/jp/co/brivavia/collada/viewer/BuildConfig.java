package jp.co.brivavia.collada.viewer;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}
