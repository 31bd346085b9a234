// Stand-in for Matisse's IncapableCause (com.zhihu.matisse).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}
