/*
 * Carries why an item cannot be picked and how to show it, with form choosing a toast, a dialog or
 * no prompt.
 */
package com.dralaro.reader.matisse.internal.entity;

/**
 * 媒体不可选的原因及提示方式（toast、对话框或不提示）
 */
public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int DIALOG = 0x01;
    public static final int NONE = 0x02;

    /**
     * Defaults to TOAST, so the constructors that take no form show the message as a toast.
     */
    public int form = TOAST;
    public String title;
    public String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public IncapableCause(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public IncapableCause(int form, String title, String message) {
        this.form = form;
        this.title = title;
        this.message = message;
    }
}
