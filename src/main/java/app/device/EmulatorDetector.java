/*
 * Holds two device paths in a static array and checks whether the reported CPU ABI names an x86
 * processor, reading the system property through a non-public Build method reached by reflection.
 */
package app.device;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class EmulatorDetector {
    public static String[] qemuPaths;

    public EmulatorDetector() {
    }

    public static boolean isX86Cpu() {
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            String cpu = (String)getString.invoke(new Build(), "ro.product.cpu.abi");
            Log.i("Jni", "CPU: " + cpu);
            // Any failure lands in the catch and yields false, including a missing method or a
            // null property value.
            return cpu.contains("x86");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static {
        qemuPaths = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe"};
    }
}
