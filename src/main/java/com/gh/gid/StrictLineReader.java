/*
 * Reads raw bytes up to each '\n', drops one trailing '\r', and only then decodes them with the
 * given charset, so multi-byte characters are never split. For example, "ab\r\n" gives "ab". If
 * the stream ends before a '\n', the partial line is discarded and an EOFException is thrown.
 */
package com.gh.gid;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 按行读取，每行必须以 "\n" 结尾，否则抛出 EOFException
 */
class StrictLineReader implements Closeable {
    private final InputStream mIn;
    private final Charset mCharset;

    StrictLineReader(InputStream in, Charset charset) {
        // Buffering keeps the byte-by-byte read() in readLine from reaching the underlying stream
        // once per byte.
        mIn = new BufferedInputStream(in);
        mCharset = charset;
    }

    String readLine() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(80);
        int b;
        while ((b = mIn.read()) != '\n') {
            if (b == -1) {
                throw new EOFException();
            }
            out.write(b);
        }
        byte[] bytes = out.toByteArray();
        int length = bytes.length;
        // Only one trailing '\r' is removed; for example, "a\r\r\n" gives "a\r".
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length, mCharset);
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
