package system;

/**
 * Java系统参数的键（KEY）
 *
 */
public interface SystemPropertyKeys {
    /**
     * 用户的主目录<br>
     * Key: {@value}
     */
    String USER_HOME = "user.home";
    /**
     * 用户的当前工作目录<br>
     * Key: {@value}
     */
    String USER_DIR = "user.dir";
    /**
     * Java运行时环境规范名称<br>
     * Key: {@value}
     */
    String JAVA_SPEC_NAME = "java.specification.name";
    /**
     * Java的运行时环境版本<br>
     * Key: {@value}
     */
    String JAVA_VERSION = "java.version";
    /**
     * Java运行时环境规范版本<br>
     * Key: {@value}
     */
    String JAVA_SPEC_VERSION = "java.specification.version";
    /**
     * Java运行时环境供应商<br>
     * Key: {@value}
     */
    String JAVA_VENDOR = "java.vendor";
    /**
     * Key: {@value}
     */
    String JAVA_SPEC_VENDOR = "java.specification.vendor";
    /**
     * Java供应商的URL<br>
     * Key: {@value}
     */
    String JAVA_VENDOR_URL = "java.vendor.url";
    /**
     * Java的安装目录<br>
     * Key: {@value}
     */
    String JAVA_HOME = "java.home";
    /**
     * 加载库时搜索的路径列表<br>
     * Key: {@value}
     */
    String JAVA_LIBRARY_PATH = "java.library.path";
    /**
     * 默认的临时文件路径<br>
     * Key: {@value}
     */
    String JAVA_IO_TMPDIR = "java.io.tmpdir";
    /**
     * 要使用的JIT编译器的名称<br>
     * Key: {@value}
     */
    String JAVA_COMPILER = "java.compiler";
    /**
     * 一个或多个扩展目录的路径<br>
     * Key: {@value}
     */
    String JAVA_EXT_DIRS = "java.ext.dirs";
    /**
     * Java虚拟机实现名称<br>
     * Key: {@value}
     */
    String JAVA_VM_NAME = "java.vm.name";
    /**
     * Java虚拟机实现规范名称<br>
     * Key: {@value}
     */
    String JAVA_VM_SPEC_NAME = "java.vm.specification.name";
    /**
     * Java虚拟机实现版本<br>
     * Key: {@value}
     */
    String JAVA_VM_VERSION = "java.vm.version";
    /**
     * Java虚拟机实现规范版本<br>
     * Key: {@value}
     */
    String JAVA_VM_SPEC_VERSION = "java.vm.specification.version";
    /**
     * Java虚拟机实现供应商<br>
     * Key: {@value}
     */
    String JAVA_VM_VENDOR = "java.vm.vendor";
    /**
     * Java虚拟机实现规范供应商<br>
     * Key: {@value}
     */
    String JAVA_VM_SPEC_VENDOR = "java.vm.specification.vendor";
    /**
     * Java类格式版本号<br>
     * Key: {@value}
     */
    String JAVA_CLASS_VERSION = "java.class.version";
    /**
     * Java类路径<br>
     * Key: {@value}
     */
    String JAVA_CLASS_PATH = "java.class.path";
    /**
     * 操作系统的名称<br>
     * Key: {@value}
     */
    String OS_NAME = "os.name";
    /**
     * 操作系统的架构(x86、amd64或ppc等)<br>
     * Key: {@value}
     */
    String OS_ARCH = "os.arch";
    /**
     * 操作系统的版本<br>
     * Key: {@value}
     */
    String OS_VERSION = "os.version";
    /**
     * 文件分隔符(在unix系统中是“/”)<br>
     * Key: {@value}
     */
    String FILE_SEPARATOR = "file.separator";
    /**
     * 路径分隔符(在unix系统中是“:”)<br>
     * Key: {@value}
     */
    String PATH_SEPARATOR = "path.separator";
    /**
     * 行分隔符(在unix系统中是换行符)<br>
     * Key: {@value}
     */
    String LINE_SEPARATOR = "line.separator";
    /**
     * 用户的账户名称<br>
     * Key: {@value}
     */
    String USER_NAME = "user.name";

}
