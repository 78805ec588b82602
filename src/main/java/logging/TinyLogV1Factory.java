package logging;

import cn.hutool.log.dialect.tinylog.TinyLog;

import log.Log2;
import log.LogFactory3;

public class TinyLogV1Factory extends LogFactory3 {

    public TinyLogV1Factory() {
        super("TinyLog");
        // Checks the tinylog 1 package org.pmw.tinylog, under the same "TinyLog" name as the V2
        // factory.
        checkLogExist(org.pmw.tinylog.Logger.class);
    }

    @Override
    public Log2 createLog(final String name) {
        return new TinyLog(name);
    }

    @Override
    public Log2 createLog(final Class<?> clazz) {
        return new TinyLog(clazz);
    }

}
