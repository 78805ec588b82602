/*
 * Lists the text encodings for chapters, each tied to a Java Charset; UTF-8 is the only one
 * defined.
 */
package com.dralaro.read.readengine.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 章节文本的编码
 */
public enum TextEncoding {
    UTF8(StandardCharsets.UTF_8);

    private final Charset charset;

    TextEncoding(Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }
}
