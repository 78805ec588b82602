/*
 * Hutool log factory for the org.tinylog API, registered under the same "TinyLog" name.
 * Construction fails without that Logger class, and both createLog overloads return a TinyLog2.
 */
package logging;

import cn.hutool.log.dialect.tinylog.TinyLog2;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

public class TinyLogV2Factory extends LogFactory {

    public TinyLogV2Factory() {
        super("TinyLog");
        checkLogExist(org.tinylog.Logger.class);
    }

    @Override
    public Log createLog(final String name) {
        return new TinyLog2(name);
    }

    @Override
    public Log createLog(final Class<?> clazz) {
        return new TinyLog2(clazz);
    }


}
