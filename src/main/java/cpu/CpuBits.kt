/*
 * Answers CPU word size, pre-Android 9 and special-device questions, each cached in its own int
 * field where -1 means not yet computed.
 */
package cpu

import android.os.Build
import device.DeviceStatus
import kotlin.jvm.JvmStatic

object CpuBits {

    /**
     * Returns 64 or 32 for the first ABI mentioning arm64 or arm, in SUPPORTED_ABIS order; 0 when
     * none does, e.g. an x86-only device.
     */
    @JvmStatic
    fun detectBits(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (abi in Build.SUPPORTED_ABIS) {
                // arm64 is tested first because a name such as "arm64-v8a" also contains "arm".
                if (abi.contains("arm64")) return 64
                if (abi.contains("arm")) return 32
            }
        } else {
            val abi = Build.CPU_ABI
            if (abi.contains("arm64")) return 64
            if (abi.contains("arm")) return 32
        }
        return 0
    }

    /**
     * 是否为 32 位系统
     * */
    @JvmStatic
    fun is32Bit(): Boolean {
        // Computed once; a detected 0 is cached too, so later calls also return false.
        if (cachedCpuBits == -1) {
            cachedCpuBits = detectBits()
        }
        return cachedCpuBits == 32
    }

    private var cachedCpuBits = -1

    /**
     * 运行设备安卓版本小于了9 .0
     * */
    @JvmStatic
    fun isBeforeAndroid9(): Boolean {
        if (cachedLegacySdk == -1) {
            cachedLegacySdk = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 1 else 0
        }
        return cachedLegacySdk == 1
    }

    private var cachedLegacySdk = -1

    @JvmStatic
    fun isSpecialDevice(): Boolean {
        if (cachedSpecialFlag == -1) {
            cachedSpecialFlag = if (DeviceStatus.isSpecialModel() || DeviceStatus.isSpecialSystem()) 1 else 0
        }
        return cachedSpecialFlag == 1
    }

    private var cachedSpecialFlag = -1
}
