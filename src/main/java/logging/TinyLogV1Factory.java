/*
 * Hutool log factory for the org.pmw.tinylog API. Construction fails if that Logger class can't be
 * loaded, and both createLog overloads wrap the name or class in a TinyLog.
 */
package logging;

import cn.hutool.log.dialect.tinylog.TinyLog;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

public class TinyLogV1Factory extends LogFactory {

    public TinyLogV1Factory() {
        super("TinyLog");
        checkLogExist(org.pmw.tinylog.Logger.class);
    }

    @Override
    public Log createLog(final String name) {
        return new TinyLog(name);
    }

    @Override
    public Log createLog(final Class<?> clazz) {
        return new TinyLog(clazz);
    }

}
