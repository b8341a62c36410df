/*
 * Pairs an access key with a folder name. Equality, hashing and toString all go by the key alone,
 * so two sets with the same key but different folders count as equal.
 */
package jp.co.brivavia.collada.viewer;

/**
 * <p>選択肢アイテムクラス.</p>
 */
class AccessKeySet
{
	public final String accessKey;	// アクセスキー
	public final String folderName;	// フォルダ名

	public AccessKeySet(String _accessKey, String _folderName) {
		accessKey = _accessKey;
		folderName = _folderName;
	}
	
	@Override
	public int hashCode() {
		return accessKey.hashCode();
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		if ( accessKey != null && object instanceof AccessKeySet && accessKey.compareTo(((AccessKeySet)object).accessKey) == 0) {
			result = true;
		}
		return result;
	}
	
	@Override
	public String toString() {
		return accessKey;
	}
	
}
