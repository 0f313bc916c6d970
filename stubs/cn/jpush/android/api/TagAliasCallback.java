// Stand-in for the JPush client's TagAliasCallback (see README.md): the result of
// JPushInterface.setAlias, 0 for success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
