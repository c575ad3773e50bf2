/*
 * Keeps one in-memory on/off flag, true at start, whose getter and setter both write the value to
 * the log.
 */
package autobuy

import com.torbedor.iReader.tools.LOG

object AutoBuySwitchHelper {
    //总开关
    private var autoBuySwitch = true
    private const val TAG = "AutoBuySwitchHelper"

    fun getAutoBuySwitch(): Boolean {
        LOG.E(TAG, "get - autoBuySwitch : $autoBuySwitch")
        return autoBuySwitch
    }


    fun setAutoBuySwitch(isOpen: Boolean) {
        autoBuySwitch = isOpen
        // Reading through the getter here logs a second line on each set.
        LOG.E(TAG, "set - autoBuySwitch : ${getAutoBuySwitch()}")
    }

}
