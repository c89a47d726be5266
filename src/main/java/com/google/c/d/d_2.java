/*
 * Checked I/O exception that carries only a message supplied by the caller.
 */
package com.google.c.d;

import java.io.IOException;

public final class d_2 extends IOException {

    private static final long serialVersionUID = 1L;

    public d_2(String message) {
        super(message);
    }
}
