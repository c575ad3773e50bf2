/*
 * Detects Honor devices that report no EMUI version. It compares the build manufacturer with
 * HONOR, ignoring case, and reads the ro.build.version.emui system property through reflection. A
 * failure to read the property is logged and treated as an empty version.
 */
package device

import android.os.Build
import android.text.TextUtils
import com.torbedor.iReader.tools.LOG
import java.lang.reflect.Method

object HonorSystemProps {

    private const val SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties"
    private const val GET_METHOD = "get"
    private const val EMUI_VERSION_KEY = "ro.build.version.emui"

    private const val HONOR_MANUFACTURER = "HONOR"

    private val isHonor: Boolean
        get() = Build.MANUFACTURER.equals(HONOR_MANUFACTURER, ignoreCase = true)

    private val isHonorEmui: Boolean
        get() {
            // 版本号总是先读取，再判断厂商
            val emuiVersion = getEmuiVersion()
            return isHonor && !TextUtils.isEmpty(emuiVersion)
        }

    val isHonorNoEmui: Boolean
        get() = isHonor && !isHonorEmui
    /**
     * 获取emui版本号
     */
    fun getEmuiVersion(): String {
        return try {
            val systemProperties: Class<*> = Class.forName(SYSTEM_PROPERTIES_CLASS)
            val get: Method = systemProperties.getDeclaredMethod(GET_METHOD, String::class.java)
            // The get method is static, so the receiver argument is ignored; any reflection or
            // cast failure goes to the catch block and yields an empty string.
            get.invoke(systemProperties, EMUI_VERSION_KEY) as String
        } catch (throwable: Throwable) {
            LOG.e(throwable)
            ""
        }
    }
}
