// Stand-in for the obfuscated callback interface b.a.a.a_2 of an unidentified HTTP-DNS library
// (not served by any registry), as used by com.quavatro.meelivevideo.utilitys.FastServerSelector.
package b.a.a;

import java.util.List;

public interface a_2 {
    void onStartTask();

    void onSuccess(List result);

    void onFailed(int error, String reason);
}
