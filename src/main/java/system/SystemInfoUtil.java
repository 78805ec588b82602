/*
 * Gathers JVM, OS, user, host and runtime details for printing or querying. Each get*Info method
 * returns one shared Hutool Singleton instance per class, created on first use, and printTo writes
 * them in a fixed order between dashed rules. The get*MxBean methods hand out the platform
 * management beans from ManagementFactory, and getPid reads the process id from the runtime bean's
 * name. The string constants re-export keys from SystemPropertyKeys, and the last helpers read
 * thread and memory figures from the live JVM.
 */
package system;

import cn.hutool.system.HostInfo;
import cn.hutool.system.JavaInfo;
import cn.hutool.system.JavaRuntimeInfo;
import cn.hutool.system.JavaSpecInfo;
import cn.hutool.system.JvmInfo;
import cn.hutool.system.JvmSpecInfo;
import cn.hutool.system.OsInfo;
import cn.hutool.system.RuntimeInfo;
import cn.hutool.system.UserInfo;

import cn.hutool.core.util.StrUtil;

import java.io.PrintWriter;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.List;

import cn.hutool.core.lang.Singleton;

import cn.hutool.core.util.SystemPropsUtil;

import cn.hutool.core.convert.Convert;

/**
 * Java相关信息工具类
 *
 */
public class SystemInfoUtil extends SystemPropsUtil {

    // ---------------------------------------------------------------- Base

    public static final String USER_NAME = SystemPropertyKeys.USER_NAME;
    /**
     * These hold property names such as "user.home" taken from SystemPropertyKeys, not the values
     * of those properties.
     */
    public static final String USER_HOME = SystemPropertyKeys.USER_HOME;
    public static final String USER_DIR = SystemPropertyKeys.USER_DIR;
    public static final String JAVA_SPEC_NAME = SystemPropertyKeys.JAVA_SPEC_NAME;
    public static final String JAVA_VERSION = SystemPropertyKeys.JAVA_VERSION;
    public static final String JAVA_SPEC_VERSION = SystemPropertyKeys.JAVA_SPEC_VERSION;
    public static final String JAVA_VENDOR = SystemPropertyKeys.JAVA_VENDOR;
    public static final String JAVA_SPEC_VENDOR = SystemPropertyKeys.JAVA_SPEC_VENDOR;
    public static final String JAVA_VENDOR_URL = SystemPropertyKeys.JAVA_VENDOR_URL;
    public static final String JAVA_HOME = SystemPropertyKeys.JAVA_HOME;
    public static final String JAVA_LIBRARY_PATH = SystemPropertyKeys.JAVA_LIBRARY_PATH;
    public static final String JAVA_IO_TMPDIR = SystemPropertyKeys.JAVA_IO_TMPDIR;
    public static final String JAVA_COMPILER = SystemPropertyKeys.JAVA_COMPILER;
    public static final String JAVA_EXT_DIRS = SystemPropertyKeys.JAVA_EXT_DIRS;
    public static final String JAVA_VM_NAME = SystemPropertyKeys.JAVA_VM_NAME;
    public static final String JAVA_VM_SPEC_NAME = SystemPropertyKeys.JAVA_VM_SPEC_NAME;
    public static final String JAVA_VM_VERSION = SystemPropertyKeys.JAVA_VM_VERSION;
    public static final String JAVA_VM_SPEC_VERSION = SystemPropertyKeys.JAVA_VM_SPEC_VERSION;
    public static final String JAVA_VM_VENDOR = SystemPropertyKeys.JAVA_VM_VENDOR;
    public static final String JAVA_VM_SPEC_VENDOR = SystemPropertyKeys.JAVA_VM_SPEC_VENDOR;
    public static final String JAVA_CLASS_VERSION = SystemPropertyKeys.JAVA_CLASS_VERSION;
    public static final String JAVA_CLASS_PATH = SystemPropertyKeys.JAVA_CLASS_PATH;
    public static final String OS_NAME = SystemPropertyKeys.OS_NAME;
    public static final String OS_ARCH = SystemPropertyKeys.OS_ARCH;
    public static final String OS_VERSION = SystemPropertyKeys.OS_VERSION;
    public static final String FILE_SEPARATOR = SystemPropertyKeys.FILE_SEPARATOR;
    public static final String PATH_SEPARATOR = SystemPropertyKeys.PATH_SEPARATOR;
    public static final String LINE_SEPARATOR = SystemPropertyKeys.LINE_SEPARATOR;

    /**
     * 格式化信息
     *
     * @param builder 可变字符串，store the result
     * @param name    名字
     * @param value   值
     */
    public static void appendInfo(StringBuilder builder, String name, Object value) {
        // name is appended as given, so it must carry its own separator. A null or empty value
        // becomes [n/a], so appendInfo(sb, "OS: ", null) adds "OS: [n/a]" and a newline.
        builder.append(name);
        builder.append(StrUtil.emptyToDefault(Convert.toStr(value), "[n/a]"));
        builder.append("\n");
    }

    /**
     * 打印系统信息到标准输出<br>
     * 包括：Java版本、Java厂商、Java主目录、操作系统名称等等
     */
    public static void printAll() {
        // A new PrintWriter wraps System.out on each call. printTo flushes it but does not close
        // it, so standard output stays open.
        printTo(new PrintWriter(System.out));
    }

    /**
     * 打印系统信息<br>
     * 包括：Java版本、Java厂商、Java主目录、操作系统名称等等
     *
     * @param writer {@link PrintWriter}
     */
    public static void printTo(PrintWriter writer) {
        // Output relies on each info object's toString. Nine sections appear in this order, each
        // followed by a dashed rule, with one rule before the first.
        writer.println("--------------");
        writer.println(getJvmSpecInfo());
        writer.println("--------------");
        writer.println(getJvmInfo());
        writer.println("--------------");
        writer.println(getJavaSpecInfo());
        writer.println("--------------");
        writer.println(getJavaInfo());
        writer.println("--------------");
        writer.println(getJavaRuntimeInfo());
        writer.println("--------------");
        writer.println(getOsInfo());
        writer.println("--------------");
        writer.println(getUserInfo());
        writer.println("--------------");
        writer.println(getHostInfo());
        writer.println("--------------");
        writer.println(getRuntimeInfo());
        writer.println("--------------");
        // The flush is needed because the writer is left open and may still hold buffered text.
        writer.flush();
    }

    /**
     * 获取当前进程ID<br>
     * 取自RuntimeMXBean名称中“@”之前的部分
     *
     * @return PID
     */
    public static long getPid() {
        // The runtime name is commonly pid@host, so "12345@myhost" splits to "12345" and gives
        // 12345. A name without a numeric prefix makes parseLong throw NumberFormatException.
        return Long.parseLong(getRuntimeMxBean().getName().split("@")[0]);
    }
    // ---------------------------------------------------------------- Getter for System Info

    /**
     * 获取系统运行时相关信息<br>
     *
     * @return {@link RuntimeInfo}
     */
    public static RuntimeInfo getRuntimeInfo() {
        // Singleton.get keeps one instance per class, so every call and printTo share the object
        // built on first use. The other info getters below work the same way.
        return Singleton.get(RuntimeInfo.class);
    }

    /**
     * 获取当前运行的JVM信息<br>
     *
     * @return {@link JvmInfo}
     */
    public static JvmInfo getJvmInfo() {
        return Singleton.get(JvmInfo.class);
    }

    /**
     * 获取JVM规范信息<br>
     *
     * @return {@link JvmSpecInfo}
     */
    public static JvmSpecInfo getJvmSpecInfo() {
        return Singleton.get(JvmSpecInfo.class);
    }

    /**
     * 获取Java运行时信息<br>
     *
     * @return {@link JavaRuntimeInfo}
     */
    public static JavaRuntimeInfo getJavaRuntimeInfo() {
        return Singleton.get(JavaRuntimeInfo.class);
    }

    /**
     * 获取Java规范信息<br>
     *
     * @return {@link JavaSpecInfo}
     */
    public static JavaSpecInfo getJavaSpecInfo() {
        return Singleton.get(JavaSpecInfo.class);
    }

    /**
     * 获取Java信息<br>
     *
     * @return {@link JavaInfo}
     */
    public static JavaInfo getJavaInfo() {
        return Singleton.get(JavaInfo.class);
    }

    /**
     * 获取当前使用的用户相关信息<br>
     *
     * @return {@link UserInfo}
     */
    public static UserInfo getUserInfo() {
        return Singleton.get(UserInfo.class);
    }

    /**
     * 获取操作系统相关信息<br>
     *
     * @return {@link OsInfo}
     */
    public static OsInfo getOsInfo() {
        return Singleton.get(OsInfo.class);
    }

    /**
     * 获取服务器（本机）相关信息<br>
     *
     * @return {@link HostInfo}
     */
    public static HostInfo getHostInfo() {
        return Singleton.get(HostInfo.class);
    }

    /**
     * 获取运行时管理接口（RuntimeMXBean）<br>
     * {@link ManagementFactory#getRuntimeMXBean()}
     *
     * @return RuntimeMXBean
     */
    public static RuntimeMXBean getRuntimeMxBean() {
        // Returns the JVM's platform runtime bean, whose name getPid parses.
        return ManagementFactory.getRuntimeMXBean();
    }

    /**
     * 获取类加载管理接口<br>
     * {@link ManagementFactory#getClassLoadingMXBean()}
     *
     * @return ClassLoadingMXBean
     */
    public static ClassLoadingMXBean getClassLoadingMxBean() {
        // Gives the loaded, total loaded and unloaded class counts for the whole JVM.
        return ManagementFactory.getClassLoadingMXBean();
    }

    /**
     * 获得提供有关编译系统的信息的JIT编译器的管理接口<br>
     * {@link ManagementFactory#getCompilationMXBean}
     *
     * @return CompilationMXBean
     */
    public static CompilationMXBean getCompilationMxBean() {
        // ManagementFactory returns null here when the JVM has no compilation system, so callers
        // must check before use.
        return ManagementFactory.getCompilationMXBean();
    }

    /**
     * 返回Java虚拟机正在执行的操作系统的管理接口<br>
     * {@link ManagementFactory#getOperatingSystemMXBean}
     *
     * @return OperatingSystemMXBean
     */
    public static OperatingSystemMXBean getOsMxBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    /**
     * 获取线程管理接口<br>
     * {@link ManagementFactory#getThreadMXBean}
     *
     * @return ThreadMXBean
     */
    public static ThreadMXBean getThreadMxBean() {
        // Covers all live threads in the JVM, with counts such as peak and daemon threads.
        return ManagementFactory.getThreadMXBean();
    }

    /**
     * 获取垃圾回收接口<br>
     * {@link ManagementFactory#getGarbageCollectorMXBeans}
     *
     * @return List
     */
    public static List<GarbageCollectorMXBean> getGarbageCollectorMxBeans() {
        // One bean per garbage collector in use, each with its collection count and time.
        return ManagementFactory.getGarbageCollectorMXBeans();
    }

    /**
     * 返回Java虚拟机的内存系统接口<br>
     * {@link ManagementFactory#getMemoryMXBean}
     *
     * @return MemoryMXBean
     */
    public static MemoryMXBean getMemoryMxBean() {
        // Reports heap and non-heap memory usage separately.
        return ManagementFactory.getMemoryMXBean();
    }

    /**
     * 返回Java虚拟机中的{@link MemoryManagerMXBean}接口列表<br>
     * {@link java.lang.management.MemoryManagerMXBean}
     *
     * @return List
     */
    public static List<MemoryManagerMXBean> getMemoryManagerMxBeans() {
        return ManagementFactory.getMemoryManagerMXBeans();
    }

    /**
     * 返回Java虚拟机中的{@link MemoryPoolMXBean}接口列表<br>
     * {@link java.lang.management.MemoryPoolMXBean}
     *
     * @return List
     */
    public static List<MemoryPoolMXBean> getMemoryPoolMxBeans() {
        // One bean per memory pool, such as each heap generation. The set of pools depends on the
        // collector in use.
        return ManagementFactory.getMemoryPoolMXBeans();
    }

    // ---------------------------------------------------------------- function methods for SystemRuntime Info

    /**
     * 获取当前线程数
     *
     * @return int 线程数int类型
     */
    public static int activeThreadCount() {
        // Walks up from the current thread's group to the group with no parent, then counts all
        // live threads there, including those in subgroups. For a thread in main under system, the
        // count is taken at system.
        ThreadGroup parentThread;
        // 向上找到根线程组
        for (parentThread = Thread.currentThread().getThreadGroup(); parentThread.getParent() != null; parentThread = parentThread.getParent()) {
            // Empty body: the loop header does all the work of stepping to the parent.
            ;
        }
        // activeCount is an estimate, since threads can start or end while they are being counted.
        return parentThread.activeCount();
    }

    /**
     * 获取最大可用内存
     *
     * @return long 内存数值long类型
     */
    public static long maxMemory() {
        // The value is in bytes, and it is Long.MAX_VALUE when the JVM has no inherent limit.
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * 获取总内存
     *
     * @return long 内存数值long类型
     */
    public static long totalMemory() {
        // Value is in bytes. It can grow over time, up to maxMemory().
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * 获取剩余内存
     *
     * @return long 内存数值long类型
     */
    public static long freeMemory() {
        // Value is in bytes. It is the free part of totalMemory(), not of maxMemory().
        return Runtime.getRuntime().freeMemory();
    }
}
