/*
 * Object output stream that, when the superclass constructor writes its header, calls reset()
 * instead, so output can follow existing serialized data.
 */
package com.pridalio.android.serial;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 스트림 헤더를 쓰는 대신 reset()만 호출하는 ObjectOutputStream
 */
public class ResettingObjectOutputStream extends ObjectOutputStream {

    public ResettingObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        reset();
    }
}
